package org.pelsano.cmcs.security.auth;

/**
 * Carries one authentication request from a DSI to its AuthEventListener: the listener fills in
 * the user and password to retry with. The event also counts the retries of the current
 * operation, which DSI resets at the start of each operation.
 */
public class AuthEvent
{
	/**
	 * The number of times one operation is tried before a 401 is given up on.
	 */
	public static final int MAX_RETRIES = 3;

	private String mUser = null;
	private String mPassword = null;
	private int mRetryCount = 0;

	public AuthEvent()
	{
	}

	public String getUser()
	{
		return mUser;
	}

	public void setUser(String user)
	{
		mUser = user;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		mPassword = password;
	}

	public int getRetryCount()
	{
		return mRetryCount;
	}

	public void incrementRetryCount()
	{
		mRetryCount++;
	}

	/**
	 * Starts a new operation: the retry count goes back to 0. The user and password stay, so a
	 * later operation can use what the listener gave before.
	 */
	public void reset()
	{
		mRetryCount = 0;
	}
}
