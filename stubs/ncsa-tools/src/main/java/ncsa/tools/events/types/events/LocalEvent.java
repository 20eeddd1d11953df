/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.events.types.events;

import java.util.Date;

/**
 * An event raised inside this program. The key names the session (script run) that raised it, and
 * the topic is what event supports and filters select on.
 */
public class LocalEvent {

	private String key;

	private String topic;

	private Date time = new Date();

	public LocalEvent(String key, String topic) {
		this.key = key;
		this.topic = topic;
	}

	public String getKey() {
		return key;
	}

	public String getTopic() {
		return topic;
	}

	/**
	 * Severity of the event; plain events have 0.
	 */
	public int getLevel() {
		return 0;
	}

	public String toString() {
		return time + " [" + topic + "] " + key;
	}
}
