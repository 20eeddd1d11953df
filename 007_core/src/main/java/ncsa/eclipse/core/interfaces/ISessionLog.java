package ncsa.eclipse.core.interfaces;

import java.util.List;

import ncsa.eclipse.core.listeners.SessionLogListener;

import org.apache.log4j.spi.LoggingEvent;

/**
 * This interface defines a simple API for a basic Logging Framework.
 */
public interface ISessionLog {
	public void addSessionLogListener(SessionLogListener listener);

	public void removeSessionLogListener(SessionLogListener listener);

	/**
	 * Adds an event to the log. Both getters below return the stored messages, one as an array and
	 * one as a raw list.
	 */
	void appendMessage(LoggingEvent event);

	public LoggingEvent[] getMessageArray();

	public List getMessages();

	void clearAllEntries();
}
