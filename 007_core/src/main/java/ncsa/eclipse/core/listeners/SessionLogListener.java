/*
 * Callbacks for a log4j event being added and for a clear.
 */
package ncsa.eclipse.core.listeners;

import org.apache.log4j.spi.LoggingEvent;

public interface SessionLogListener {
	void messageAdded(LoggingEvent event);

	void cleared();
}
