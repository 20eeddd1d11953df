/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events.types.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A local event that carries named payload properties. Subclasses keep their values in
 * payloadProperties, keyed by the property name.
 */
public class EventEvent extends LocalEvent {

	protected Map<String, Object> payloadProperties = new LinkedHashMap<String, Object>();

	/**
	 * @param sessionId the session the event belongs to, its key
	 * @param action the topic of the event
	 */
	public EventEvent(String sessionId, String action) {
		super(sessionId, action);
	}

	public String toString() {
		return super.toString() + " " + payloadProperties.values();
	}
}
