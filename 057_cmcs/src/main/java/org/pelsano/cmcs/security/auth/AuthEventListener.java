package org.pelsano.cmcs.security.auth;

/**
 * Handles an HTTP 401 for a DSI: it puts the user and password to retry with into the event.
 */
public interface AuthEventListener
{
	/**
	 * @param event the request; on success it holds the user and password to use
	 * @return true if the event now holds credentials to retry with, false to give up
	 */
	public boolean authEventRequest(AuthEvent event);
}
