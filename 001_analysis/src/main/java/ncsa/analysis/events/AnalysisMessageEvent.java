package ncsa.analysis.events;

import java.io.PrintWriter;
import java.io.StringWriter;

import ncsa.tools.common.types.Property;
import ncsa.tools.elf.core.ElfPlatform;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.events.exceptions.EventHandlingException;
import ncsa.tools.events.types.events.EventEvent;

/**
 * Event holding a message, an event type and an optional payload, each stored as a string Property
 * in payloadProperties.
 */
public class AnalysisMessageEvent extends EventEvent {

	/**
	 * Numeric event types, stored as their decimal text under "event-type".
	 */
	public static final int TYPE_ERROR   = 0;
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_INFO    = 2;
	
	public static final String ERROR   = "ERROR";
	public static final String WARNING = "WARNING";
	public static final String INFO    = "INFO";
	
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_EVENT_TYPE = "event-type";
	private static final String TAG_PAYLOAD = "payload";
	
	public AnalysisMessageEvent(String sessionId, String action, int eventType, String message) {
		super(sessionId, action);
		setEventType(eventType);
		setMessage(message);
	}
	
	/**
	 * Always 0, whatever event type was set.
	 */
	@Override
	public int getLevel() {
		return 0;
	}

	public String getPayload() {
		Property p = (Property) payloadProperties.get(TAG_PAYLOAD);
		return p == null ? null : p.getValue();
	}
	
	/**
	 * A null payload is ignored, so any payload already set stays in place.
	 */
	public void setPayload(String payload) {
		if(payload == null) return;
		payloadProperties.put(TAG_PAYLOAD, new Property(TAG_PAYLOAD, payload));
	}
	
	public String getMessage() {
		Property p = (Property) payloadProperties.get(TAG_MESSAGE);
		return p == null ? null : p.getValue();
	}
	
	public void setMessage(String message) {
		payloadProperties.put(TAG_MESSAGE, new Property(TAG_MESSAGE, message));
	}
	
	public int getEventType() {
		Property p = (Property) payloadProperties.get(TAG_EVENT_TYPE);
		return p == null ? (Integer) null : Integer.parseInt(p.getValue());
	}
	
	/**
	 * Stored as text, e.g. 1 becomes "1"; getEventType parses it back.
	 */
	public void setEventType(int level) {
		payloadProperties.put(TAG_EVENT_TYPE, new Property(TAG_EVENT_TYPE, Integer.toString(level)));
	}

	/**
	 * Record an "information" event
	 * 
	 * @param id the session id
	 * @param msg the event message
	 * @param payload the payload
	 */
	public static void info(String id, String msg, String payload) {
		processEvent(id, TYPE_INFO, msg, payload);
	}
	
	/**
	 * Record a warning message
	 * 
	 * @param id the session id
	 * @param msg the message
	 */
	public static void warning(String id, String msg) {
		processEvent(id, TYPE_WARNING, msg, null);
	}
	
	/**
	 * Record an error message
	 * 
	 * @param id the session id
	 * @param msg the message
	 * @param t the throwable
	 */
	public static void error(String id, String msg, Throwable t) {
		// Payload stays null without a throwable; otherwise it holds the full stack trace text.
		String payload = null;
		if(t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			payload = sw.toString();
		}
		processEvent(id, TYPE_ERROR, msg, payload);
	}
	
	/**
	 * Do the dirty work and fire the event
	 * 
	 * @param id the session id
	 * @param level the level of the event 
	 * @param msg the message
	 * @param payload the payload
	 */
	public static void processEvent(String id, int level, String msg, String payload) {
		// A null session id is replaced by a fixed placeholder before the event is built.
		if(id == null) id = "null:/NULL_ID";
		AnalysisMessageEvent e = new AnalysisMessageEvent(id, "MAEVIZ", level, msg);
		e.setPayload(payload);

		// Without an event manager nothing is fired; an EventHandlingException ends the call
		// without reaching the caller.
		ElfEventSupport es = ElfPlatform.getInstance().getEventManager();
		if(es != null) {
			try {
				es.handleEvent(e);
			} catch (EventHandlingException e1) {}
		}
	}
}
