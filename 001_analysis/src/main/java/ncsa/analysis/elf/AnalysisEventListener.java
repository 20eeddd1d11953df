package ncsa.analysis.elf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ncsa.tools.events.LocalEventListener;
import ncsa.tools.events.types.events.LocalEvent;

/**
 * Collects the events a use case's runs raise (see ElfScriptExecutable, which registers it with
 * the platform's event support while a run lasts), in the order they came. The list may be read
 * while a run adds to it.
 */
public class AnalysisEventListener implements LocalEventListener {

	private List<LocalEvent> events = new CopyOnWriteArrayList<LocalEvent>();

	public void eventOccurred(LocalEvent event) {
		events.add(event);
	}

	/**
	 * @return the live list of events
	 */
	public List<LocalEvent> getEvents() {
		return events;
	}
}
