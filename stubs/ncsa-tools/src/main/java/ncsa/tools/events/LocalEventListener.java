/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events;

import ncsa.tools.events.types.events.LocalEvent;

/**
 * Receives the events an event support delivers to it (see ElfEventSupport.addConsumer).
 */
public interface LocalEventListener {

	public void eventOccurred(LocalEvent event);
}
