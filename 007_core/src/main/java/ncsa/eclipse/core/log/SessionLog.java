/*
 * Keeps an ordered in-memory list of log4j events and notifies registered listeners synchronously,
 * in registration order, after each append or clear.
 */
package ncsa.eclipse.core.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ncsa.eclipse.core.interfaces.ISessionLog;
import ncsa.eclipse.core.listeners.SessionLogListener;

import org.apache.log4j.spi.LoggingEvent;

public class SessionLog implements ISessionLog {
	
	private List listeners = new ArrayList();
	private List messages = new ArrayList();
	
	public SessionLog() {
		super();
		initialize();
	}
	
	public void addSessionLogListener(SessionLogListener listener) {
		// Registering the same listener twice, compared by equals, keeps one entry, so it is
		// notified only once per event.
		if (!listeners.contains(listener )) {
			listeners.add(listener);
		}
	}
	
	public void removeSessionLogListener(SessionLogListener listener) {
		listeners.remove(listener);
	}
	
	public void appendMessage(LoggingEvent message) {
		messages.add(message);
		fireMessageAdded(message);
	}
	
	public LoggingEvent[] getMessageArray() {
		// Returns a snapshot array, so later appends do not show up in it, unlike the live list
		// that getMessages returns.
		return (LoggingEvent[])messages.toArray(new LoggingEvent[messages.size()]);
	}
	
	public List getMessages() {
		return messages;
	}
	
	public void clearAllEntries() {
		// The list is emptied before notifying, so listeners that read the log inside cleared()
		// see it empty.
		messages.clear();
		fireCleared();
	}
	
	
	private void initialize() {
	}

	private void fireMessageAdded(LoggingEvent msg) {
		// A callback that adds or removes listeners changes this list mid-loop, and the iterator
		// then throws.
		for (Iterator listenIter = listeners.iterator(); listenIter.hasNext(); ) {
			SessionLogListener listener = (SessionLogListener)listenIter.next();
			listener.messageAdded(msg);
		}		
	}
	
	private void fireCleared() {
		for (Iterator listenIter = listeners.iterator(); listenIter.hasNext(); ) {
			SessionLogListener listener = (SessionLogListener)listenIter.next();
			listener.cleared();
		}
	}
}
