/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events.types.filters;

import ncsa.tools.events.types.events.LocalEvent;

/**
 * Selects local events by topic. A filter without a topic accepts every event.
 */
public class LocalEventFilter {

	private String topic;

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public boolean accepts(LocalEvent event) {
		return topic == null || topic.equals(event.getTopic());
	}
}
