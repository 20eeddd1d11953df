package org.pelsano.cmcs.security.auth;

/**
 * An AuthEventListener that answers every request with the user and password it was built with.
 */
public class ExplicitAuthListener implements AuthEventListener
{
	private String mUser;
	private String mPassword;

	public ExplicitAuthListener(String user, String password)
	{
		mUser = user;
		mPassword = password;
	}

	public boolean authEventRequest(AuthEvent event)
	{
		// Without a user there is nothing to retry with.
		if(mUser == null)
		{
			return false;
		}
		event.setUser(mUser);
		event.setPassword(mPassword);
		return true;
	}
}
