package org.pelsano.cmcs.dsmgmt.dsi;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps DSI instances for reuse. A connection is handed out for one URL and one user, and is given
 * back with release; a later request of the same user gets it again, pointed at its own URL.
 */
public class DSIPool
{
	private static DSIPool mInstance = null;

	/* idle DSI instances (a Vector each) keyed by user and password */
	private Hashtable mIdle = new Hashtable();

	/* the key of each DSI handed out and not released yet */
	private Hashtable mInUse = new Hashtable();

	protected DSIPool()
	{
	}

	public static synchronized DSIPool getDSIPool()
	{
		if(mInstance == null)
		{
			mInstance = new DSIPool();
		}
		return mInstance;
	}

	/**
	 * @param url the URL the DSI is to work on
	 * @param user the user to connect as, or null for none
	 * @param password the user's password
	 */
	public synchronized DSI getConnection(String url, String user, String password)
	{
		String key = makeKey(user, password);
		DSI dsi = null;
		Vector idle = (Vector) mIdle.get(key);
		if(idle != null && idle.size() > 0)
		{
			dsi = (DSI) idle.remove(idle.size() - 1);
			dsi.setURL(url);
		}
		else if(user == null)
		{
			dsi = new DSI(url);
		}
		else
		{
			dsi = new DSI(url, user, password);
		}
		mInUse.put(dsi, key);
		return dsi;
	}

	/**
	 * Gives a DSI back to the pool. A DSI the pool did not hand out is left alone.
	 */
	public synchronized void release(DSI dsi)
	{
		if(dsi == null)
		{
			return;
		}
		String key = (String) mInUse.remove(dsi);
		if(key != null)
		{
			Vector idle = (Vector) mIdle.get(key);
			if(idle == null)
			{
				idle = new Vector();
				mIdle.put(key, idle);
			}
			idle.add(dsi);
		}
	}

	private String makeKey(String user, String password)
	{
		if(user == null)
		{
			return "";
		}
		return user + "\n" + (password == null ? "" : password);
	}
}
