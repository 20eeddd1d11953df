package ncsa.eclipse.core.appenders;

import ncsa.eclipse.core.interfaces.ISessionLog;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender that blasts the messages it receives to a session logger.
 */
public class SessionLogAppender extends AppenderSkeleton
{
	//the session logger
	private ISessionLog log;
	
	/**
	 * Constructs the appender with a session logger.
	 * 
	 * @param log the session logger.
	 */
	public SessionLogAppender(ISessionLog log)
	{
		this.log=log;
	}
	
	/**
	 * The session logger stays unset here, so setSessionLog must be called before any event
	 * arrives, because append uses it directly.
	 */
	public SessionLogAppender()
	{
		
	}
	/**
	 * Appends the event to the log.
	 * @param evt the evt.
	 */
	@Override protected void append(LoggingEvent evt)
	{
		log.appendMessage(evt);
	}
	
	/**
	 * Returning false tells log4j no layout is needed, and the raw event goes to the session
	 * logger unformatted.
	 */
	public boolean requiresLayout()
	{
		return false;
	}
	
	public void close() {}

	public void setSessionLog(ISessionLog log)
	{
		this.log=log;
	}
}
