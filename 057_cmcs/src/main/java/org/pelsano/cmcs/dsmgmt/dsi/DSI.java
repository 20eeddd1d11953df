package org.pelsano.cmcs.dsmgmt.dsi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.Ace;
import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.PropPatchMethod;
import org.apache.webdav.lib.methods.SearchMethod;
import org.apache.webdav.lib.properties.AclProperty;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.dsmgmt.util.ResourceList;
import org.pelsano.cmcs.security.auth.AuthEvent;
import org.pelsano.cmcs.security.auth.AuthEventListener;
import org.pelsano.cmcs.security.auth.ExplicitAuthListener;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;
import org.pelsano.cmcs.util.UrlUtils;

/**
 * The DSI (data service interface) class is the primary connection
 * and sending code to the data services.  It is based on WebDAV and
 * uses the Jakarta Slide client library. 
 * 
 * When error conditions are encountered DSI will throw a StatusException.
 * All checked exceptions are interpreted and wrapped a StatusException.
 * 
 */
public class DSI
{
	/*
	 * This class defines constants for the three depth values defined by WebDAV
	 * PROPFIND and REPORT calls. They should be passed as the values for the
	 * "depth" parameter in URL requests.
	 * 
	 * If DEPTH_0, return only the properties for the resource itself. If
	 * DEPTH_1, return properties for the resource and its immediate children. If
	 * the result is a collection, this will return the resource and its
	 * immediate children If the result is not a collection, this will return
	 * only the resource itself.
	 */
	public static final int DEPTH_0 = 0;
	public static final int DEPTH_1 = 1;
	public static final int DEPTH_INFINITY = Integer.MAX_VALUE;

    // Some extra status codes reserved for DSI internal use.
    public static final int IOEX_CODE = 600;        // IO error
    public static final int UNK_CODE = 601;         // Unknown error
    public static final int ILLARG_CODE = 602;      // Illegal argument


	/*
	 * Stores the Java Logger instance.
	 */
	private Logger mLogger = null;
	

	/*
	 * Stores the Slide WebdavResource instance for this DSI instance's connection so we
	 * know which resources it is attached to.
	 */
	private WebdavResource mWebdavResource = null;
	
	private String mServer = "";

	private String mPath = "";

	private String mQuery = "";

	
	/*
	 * Stores the reference to the AuthEventListener instance.
	 */
	private AuthEventListener mAuthListener = null;


	/*
	 * Stores a reference to an AuthEvent instance.  DSI gets called in a lot
	 * off different places and sometime the usernames and passwords are remembered
	 * sometimes not.
	 */
	private AuthEvent mAE = new AuthEvent();

	/**
	 * Builds a DSI instance that is configured to work with the URL passed in
	 * as the parameter. This URL must not contain a username and password (use
	 * the other constructor).
	 * 
	 * @param url
	 *            the URL of the data service we will be using.
	 */
	public DSI(String url)
	{
		mLogger = LoggerUtils.getLogger(this);
		mLogger.finer("DSI constructor " + url);
		setURL(url);
	}

	
	/**
	 * Builds a DSI instance that is configured to work with the URL passed in
	 * as the parameter. The DSI instance will also use the passed in AuthEventListener
	 * instance for handling the authentication. 
	 * 
	 * @param url
	 *            the URL of the data service we will be using.
	 * @param l the AuthEventListener instance for handing
	 *        authentication on the DSI instance operations.
	 */
	public DSI(String url, AuthEventListener l)
	{
		mLogger = LoggerUtils.getLogger(this);
		mLogger.finer("DSI constructor " + url);
		setAuthListener(l);
		setURL(url);
	}
	
	/**
	 * Builds a DSI instance that is configured to work with the URL passed in
	 * as the parameter. The DSI instance will also use the passed in username
	 * and password info.
	 * 
	 * @param url
	 *            the URL of the data service we will be using.
	 * @param user username string
	 * @param password the password string for the specified user
	 */
	public DSI(String url, String user, String password)
	{
		mLogger = LoggerUtils.getLogger(this);
		mLogger.finer("DSI constructor " + url);
		setAuthListener(new ExplicitAuthListener(user, password));
		setURL(url);
		// User info is set after setURL because setURL creates the resource. If setURL failed and
		// left it null, the credentials are held only by the listener.
		if(mWebdavResource != null)
		{
			// put the credentials into the url's user info
			HttpURL httpurl = mWebdavResource.getHttpURL();
			try
			{
				httpurl.setUserinfo(user,password);
			} catch(Exception e)
			{
				mLogger.severe(LoggerUtils.getStackTrace(e));
			}
		}
	}
	

	/**
	 * Sets the AuthEventListener instance for this DSI isntance.
	 * The AuthEventListener is for trying to handle HTTP 401 errors.
	 * If an AuthEventListener is set on a DSI instance then each of the
	 * other methods of DSI will try a couple of times to handle the 
	 * authentication errors before returning a StatusException.
	 * 
	 * @param l the implementation of the AuthEventListener that will
	 *        handle our authentication events
	 */
	public void setAuthListener(AuthEventListener l)
	{
		mAuthListener = l;
	}

	
	/**
	 * Simple getter method for the URL associated with this DSI instance.  
	 */	
	public String getURL()
	{
		// The query string is not part of the returned URL.
		return mServer + mPath;
	}

	public String getServer()
	{
		return mServer;
	}

	public String getPath()
	{
		return mPath;
	}


	
	/**
	 * Sets the URL of the data service that this DSI instance is connecting to and
	 * creates the Jakarta Slide connection for that URL.  If the new URL references
	 * a different server than the previous URL (or if there is no WebdavResource
	 * instance yet) this method will create a new WebdavResource
	 * instance usable for the connection, if not it will reset the
	 * path on the existing WebdavResource instance.
	 * 
	 * @param newUrl the URL of the data service we are connecting to.
	 * 
	 */
	public void setURL(String newUrl)
	{
		mLogger.entering("DSI","setURL", newUrl);
		boolean serverChange = (mWebdavResource == null);
		try
		{
			String prevServer = mServer;
			parseUrl(newUrl);
			// A different scheme, host or port counts as a server change. A server change replaces
			// the whole WebdavResource, and with it the HTTP session and any user info set on the
			// old one. A path-only change keeps the session.
			serverChange = (serverChange | ! prevServer.equals(mServer));
			if(serverChange)  //we need to rebuild the webdav resource
			{
				HttpURL httpURL = null;
				String url = mServer + mPath;
				if(mQuery.length() > 0)
					url += "?" + mQuery;
				if(mServer.startsWith("https"))
				{
					mLogger.info("***Using HTTPS");
					httpURL = new HttpsURL(url);
				}
				else
				{
					httpURL = new HttpURL(url);
				}
				// This is a static setting that applies to every WebdavResource. It is set before
				// construction so that creating the resource does not send a request of its own.
				WebdavResource.setDefaultAction(WebdavResource.NOACTION);
				mLogger.fine("creating new webdav resource");
				mWebdavResource = new WebdavResource(httpURL);
				mLogger.fine("mWebdavResource = " + mWebdavResource);
			}
			else  //just update the path, this is faster than destroying and recreating the instance
			{
				mWebdavResource.setPath(mPath);
			}			
		}
		catch (Exception ex)
		{
			// Failures are logged, not thrown. parseUrl has already updated mServer and mPath by
			// then, and mWebdavResource keeps its previous value, which is null on first use.
			mLogger.severe("OhOh - exception in setURL(): " + ex.getMessage());
			mLogger.severe(LoggerUtils.getStackTrace(ex));
		}
		mLogger.exiting("DSI", "setURL");
	}

	public String moveTo(String path)
	{
		String newpath;

		if (path.startsWith("/"))
		{
			newpath = normalize(path);
		}
		else if (path.equals(".."))
		{
			// ".." is resolved by appending "/../" so that normalize strips the last segment:
			// "/a/b" becomes "/a/". The return value is mPath after any change.
			newpath = normalize(mPath + "/../");
		}
		else
		{
			newpath = normalize(mPath + "/" + path);
		}
		if (newpath != null)
		{
			setURL(mServer + newpath);

		}
		return mPath;
	}
	
/*
*  Technically, if you've recieved a HTTP 401 then you can throw a StatusException
*  if the auth listener does not handle the exception. If the AuthEventListener 
*  is null then you can throw the exception to inform the owning process what happened.
*  If the AuthEventListener tries to handle the request and fails then you should throw
*  a StatusException.
*  If the AuthEventListener handles the request then you should have set the username
*  and password on the provided mWebdavResource instance and return true from inside this method.
*/
	
		
	/**
	 * If the status code is an HTTP error code 401 and we have an AuthEventListener
	 * instance set then we will try to call the AuthEventListener to handle this exception.
	 * If the AuthEventListener successfully handles this condition then we will return 
	 * true so that the code that called this method knows to retry.
	 * 
	 * @param status the HTTP status code.
	 * @throws StatusException if the status is a 401 and our AuthEventListener is missing,
	 *   out of retries or not able to handle the 401 condition.
	 * @return true if the AuthEventListenr handled the 401 condition and the calling method
	 *     should retry, false if the status was not a 401.
	 */
	protected boolean check401Retry(int status) throws StatusException
	{
		// Every retry loop calls this after each request. It returns false for any status other
		// than 401, so a 404 or 500 passes through for the caller's own status check. For a 401 it
		// returns true only when the listener accepted the event. ret is set before setUserinfo,
		// so a retry is still requested if storing the new credentials fails. A listener that
		// declines causes an immediate StatusException(401). With no listener, or with mAE's retry
		// count at MAX_RETRIES, it throws using the resource's status code and message.
		boolean ret = false;
		mLogger.entering("DSI","check401Retry" + status);
		if(status == HttpStatus.SC_UNAUTHORIZED)
		{
			if ((status == HttpStatus.SC_UNAUTHORIZED) && (mAuthListener != null) && (mAE.getRetryCount() < AuthEvent.MAX_RETRIES))
			{
				mAE.incrementRetryCount();
				if(mAuthListener.authEventRequest(mAE))
				{
					// it was handled, and mAE has been updated with the revised username and password.
					//
					HttpURL httpurl = mWebdavResource.getHttpURL();
					try
					{
						ret = true;
						httpurl.setUserinfo(mAE.getUser(),mAE.getPassword());
					} catch(Exception e)
					{
						mLogger.severe(LoggerUtils.getStackTrace(e));
					}
				}
				else
				{
					throw new StatusException(HttpStatus.SC_UNAUTHORIZED, "because");
				}
			}
			if(!ret) // no listener or no retries left
			{
				if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				{
					throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
				}
				throw new StatusException(mWebdavResource.getStatusCode(),mWebdavResource.getStatusMessage());
			}
		}
		mLogger.exiting("DSI", "check401Retry");
		return ret;
	}


	/**
	 * This method should be used by all other methods to look at the
	 * specific data type of the exception that occurred and throw a StatusException
	 * to the caller of the method.
	 * 
	 * 
	 * TODO: Probably should understand more Exception types and types of HTTP errors.
	 * @param ex The exception that has occurred.
	 * @throws StatusException The exception to be thrown to the caller.
	 */
	protected void handleExceptions(Exception ex) throws StatusException
	{
		// This returns normally in one case only: an HttpException with reason 401 that the
		// listener handled with new credentials. The caller's loop then makes another attempt.
		// Every other path throws, so callers can put this as the last statement of a catch block.
		mLogger.entering("DSI","handleExceptions");

		// check401Retry throws inside the callers' try blocks: its StatusException goes on as it is.
		if(ex instanceof StatusException)
		{
			throw (StatusException) ex;
		}
		if(ex instanceof HttpException)
		{
			HttpException he = (HttpException) ex;
			mLogger.info("****HttpException " + he.getReasonCode() + " " + he.getMessage());
			if((he.getReasonCode() == HttpStatus.SC_UNAUTHORIZED) && (mAuthListener != null) && (mAE.getRetryCount() < AuthEvent.MAX_RETRIES))
			{
				mAE.incrementRetryCount();
				if(mAuthListener.authEventRequest(mAE))
				{
					// it was handled, and mAE has been updated with the revised username and password.
					//
					HttpURL httpurl = mWebdavResource.getHttpURL();
					try
					{
						httpurl.setUserinfo(mAE.getUser(),mAE.getPassword());
					} catch(Exception e)
					{
						mLogger.severe(LoggerUtils.getStackTrace(e));
					}
					mLogger.exiting("DSI", "handleExceptions");
					return;
				}
				if(he.getReasonCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR)
				{
					throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
				}
				throw new StatusException(he.getReasonCode(), he.getMessage());
			}
			
			// A non-401 HttpException, or a 401 with no listener or no retries left, is reported
			// with the resource's last status code rather than the exception's reason code.
			int status = mWebdavResource.getStatusCode();
			if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			{
				throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
			}
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
        else if(ex instanceof IOException)
        {
            IOException iox = (IOException) ex;
			mLogger.info("IOException " + iox.getMessage() + " " + getPath());
            mLogger.severe(LoggerUtils.getStackTrace(ex));
            // IO failures map to IOEX_CODE and anything else to UNK_CODE, keeping the cause in
            // both.
            throw new StatusException(IOEX_CODE, iox);
        }
		else
		{
			mLogger.info("Unknown exception " + ex.getMessage() + " " + ex.getClass().toString() + " " + getPath());
			mLogger.severe(LoggerUtils.getStackTrace(ex));
            throw new StatusException(UNK_CODE, ex);
		}

	}

	/**
	 * If the status code is a specific HTTP error code that apache.util.URI does not handle well,
	 * then we will fix the URI and try again.  Some server always append / while others never
	 * append /.  
	 * 
	 * @return true if the defect was fixed and you should retry the call.
	 */
	protected boolean threeZeroOneHack() throws StatusException
	{
		boolean ret = false;
		int status = mWebdavResource.getStatusCode();
		// A 301 is taken to mean the path needs a trailing slash, and a 400 that it must lose one.
		// mPath changes only after setPath succeeds, so the two stay in step. True means the
		// caller should resend.
		if(status == HttpStatus.SC_MOVED_PERMANENTLY) //we didn't have a / append it if it does not exist
		{
			if(! mPath.endsWith("/"))
			{
				try
				{
					mWebdavResource.setPath(mPath + "/");
					mPath += "/";
					ret =  true;
				}
				catch(Exception ex)
				{
					mLogger.severe("Unable to add trailing / to: " + mPath);
				}
			}
		}
		else if(status == HttpStatus.SC_BAD_REQUEST) //we had a / remove it
		{
			if(mPath.endsWith("/"))
			{
				try
				{
					mWebdavResource.setPath(mPath.substring(0,mPath.length()-1));
					mPath = mPath.substring(0,mPath.length()-1);
					ret =  true;
				}
				catch(Exception ex)
				{
					mLogger.severe("Unable to remove trailing / to: " + mPath);
				}
			
			}
		}
		return ret;
	}

	
	/**
	 * Checks to make sure that this is a valid data service that we can proceed with 
	 * requests on.
	 * 
	 * @return true if we have a valid data service, otherwise false or a StatusException for the exception we encountered.
	 */
	public boolean exists() throws StatusException
	{
		mLogger.entering("DSI","exists");
		boolean ret = false;
		// Each operation starts with a fresh 401 retry count. Both check401Retry and
		// handleExceptions count against it and throw once it reaches MAX_RETRIES.
		mAE.reset();
		int retry = 0;
		// At most MAX_RETRIES attempts are made. If every attempt ends in a handled 401, the loop
		// runs out and the status check after it decides the result.
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.headMethod();
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
			}
			catch(Exception ex)
			{
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		// Any non-401 status, such as 404, yields false rather than an exception, unless the
		// library raised it as an HttpException.
		if( (status >= 200) && (status <= 299))
		{
			ret = true;
		}
		mLogger.exiting("DSI", "exists");
		return ret;
	}


	/**
	 * getDataSet Sends a GET request to the server and writes the resulting
	 * content to a new temporary file.
	 * 
	 * @return the file holding the content of the resource being requested.
	 * @throws StatusException
	 */
	public File getDataSet() throws StatusException
	{
        File ret = null;
        try
        {
            File tmp = File.createTempFile("DSI",null);
            // The full path of the temporary file is passed on, so the content lands in it.
            return getDataSet(tmp.getPath());
        } catch(IOException iox)
        {
			throw new StatusException(IOEX_CODE,iox);
        }
	}

	/**
	 * getDataSetAsString Sends a GET request to the server and returns the resulting
	 * content as a String.
	 * 
	 * @return String the content of the dataset being requested or null.
	 * @throws StatusException
	 */
	public String getDataSetAsString() throws StatusException
	{
        mLogger.entering("DSI","getDataSetAsString");
        String ret = null;
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
                ret = mWebdavResource.getMethodDataAsString();
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","getDataSetAsString");
			return ret;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
	}

	/**
	 * getDataSetAsFIS Sends a GET request to the server and returns the resulting
	 * content as a stream.
	 * 
	 * @return InputStream the content of the dataset being requested as a FIS.
	 * @throws StatusException
	 */
	public InputStream getDataSetAsFIS() throws StatusException
	{
        mLogger.entering("DSI","getDataSetAsFIS");
        InputStream ret = null;
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				ret = mWebdavResource.getMethodData();
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","getDataSetAsFIS");
            return ret;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        
	}
	
	/**
	 * getDataSet Sends a GET request to the server and returns the resulting
	 * content, putting the response headers into the given table.
	 * 
	 * @param responseHeaders receives the response header names and values
	 * @return InputStream the content of the dataset being requested as a FIS.
	 * @throws StatusException
	 */
	public InputStream getDataSet(Hashtable responseHeaders) throws StatusException
	{
        mLogger.entering("DSI","getDataSet(with headers)");
        InputStream ret = null;
        mAE.reset();
		// The status starts as a non-2xx code. If no attempt records a status, the method ends in
		// a StatusException instead of returning null.
		int status = HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				// This GET runs on the session's HttpClient directly, so its status is read from
				// gmethod rather than from the resource.
				GetMethod gmethod = new GetMethod(URIUtil.encodePathQuery(getPath()));
                HttpClient client = mWebdavResource.retrieveSessionInstance();
            	client.executeMethod(gmethod);

            	status = gmethod.getStatusCode();
                if(check401Retry(status))
                {
                    continue;
                }
	            ret = gmethod.getResponseBodyAsStream();
				// Every response header is copied into the caller's table. A repeated header name
				// keeps only its last value, because Hashtable.put overwrites.
				Header[] headers = gmethod.getResponseHeaders();
				for(int idx = 0; idx < headers.length; idx++)
				{
					String key = headers[idx].getName();
					String value = headers[idx].getValue();
					responseHeaders.put(key,value);
				} 
                break;
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","getContentRange");
            return ret;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        
	}


	/**
	 * Sends a GET request for size bytes beginning at start and returns the
	 * resulting content.
	 * 
	 * @return InputStream the requested range of the dataset as a FIS.
	 * @throws StatusException
	 */
	public InputStream getDataSetAsContentRange(int start, int size) throws StatusException
	{
        mLogger.entering("DSI","getDataSetAsFIS");
        InputStream ret = null;
        mAE.reset();
		int status = HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE;
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				GetMethod gmethod = new GetMethod(URIUtil.encodePathQuery(getPath()));
                HttpClient client = mWebdavResource.retrieveSessionInstance();
				StringBuffer buf = new StringBuffer("bytes=");
				buf.append(start);
				buf.append("-");
				// The Range end is inclusive: start 100 and size 50 send "bytes=100-149". size
				// must be at least 1. The end is computed in int arithmetic.
				buf.append(start + size - 1);
				gmethod.setRequestHeader("Range",new String(buf));
            	client.executeMethod(gmethod);
	            ret = gmethod.getResponseBodyAsStream();
            	status = gmethod.getStatusCode();
                if(check401Retry(status))
                {
                    continue;
                }
                break;
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","getContentRange");
            return ret;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        
	}
	
	/**
     * Gets the data set and writes it to the file specified by the filename
     * supplied as input parameter.  If the operation successful the File instance
     * of the file returned is not null.
     * 
     * If there is an exception we delete the file (if it was created) and throw the
     * appropriate StatusException().
     * 
     * Works like getDataSet().
     */
	public File getDataSet(String filenameToReturn) throws StatusException
	{
        mLogger.entering("DSI","getDataSet");
        File file = null;
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				file = new File(filenameToReturn);
				mWebdavResource.getMethod(file);
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
				try
                {
                    // File.delete reports failure by returning false, so only a SecurityException
                    // needs catching. The file is recreated on the next attempt.
                    file.delete(); // if it fails well guess we don't have a file
                } catch(SecurityException se)
                {
                    // do nothing
                }
				file = null;
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","getDataSet");
            return file;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
	}
	
	public void putDataSet(File file) throws StatusException
	{
        mLogger.entering("DSI","putDataSet");
        String filename = file.getName();
        File created = null;
        if (! file.exists())
        {
            try
            {
                // A missing file is swapped for a new empty temporary file, so an empty body is
                // uploaded. createTempFile throws IllegalArgumentException for names shorter than
                // three characters.
                file = File.createTempFile(filename,null);
                created = file;
            } catch(IOException iox)
            {
                throw new StatusException(IOEX_CODE,iox);
            }
        }
        
        mAE.reset();
        int retry = 0;
        try
        {
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
                try
                {
                mWebdavResource.putMethod(file);
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
                    handleExceptions(ex);
            }
        }
        }
        finally
        {
            if(created != null)
            {
                created.delete();
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","putDataSet");
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        return;
	}

	/**
	 * This does a PUT operation with the given string as content.  A null or
	 * empty string is sent as a single space.
	 * 
	 */
	public void putDataSet(String data) throws StatusException
	{
        mLogger.entering("DSI","putDataSet");
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				if( (data != null) && (data.length() > 0) )
				{
                	mWebdavResource.putMethod(data);
				}
				else  // try to overcome put of empty string destroying session
				{
					mWebdavResource.putMethod(" ");
				}
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","putDataSet");
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        return;
	}

	public void putDataSet(InputStream data) throws StatusException
	{
        mLogger.entering("DSI","putDataSet");
        byte[] body = null;
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				if(body == null)
				{
					body = readAll(data);
				}
				mWebdavResource.putMethod(new ByteArrayInputStream(body));
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","putDataSet");
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        return;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while((n = in.read(chunk)) != -1)
		{
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * This puts a data set with keys/values in one step.
	 * 
	 */
	public void putDataSetWithProps(File dataFile, Hashtable properties) throws StatusException
	{
		mLogger.entering("DSI","putDataSetWithProps");
		// These are two separate requests. A failed PUT throws before any properties are sent. A
		// failed PROPPATCH leaves the new content in place.
		putDataSet(dataFile);
		putMetaData(properties);
        mLogger.exiting("DSI","putDataSetWithProps");
        return;
	}

	/*
	 * 
	 * This takes a list of property names to query about and the depth
	 * to query.  The depth is one of DSI.DEPTH_0, DSI.DEPTH_1, or DSI.DEPTH_INFINITY.
	 * 
	 * This method returns values as an Enumeration of ResponseEntity objects.
	 * 
	 */

	private Enumeration queryMetaData(Vector properties, int depth) throws StatusException
	{
        mLogger.entering("DSI","queryMetaData");
        Enumeration returnEnum = null;
		// Only the three DEPTH constants are accepted. Any other int is rejected before a request
		// is sent.
		if( (depth != DEPTH_0) && (depth != DEPTH_1) && (depth != DEPTH_INFINITY) )
		{
			mLogger.severe("Bad value for depth in queryMetaData " + depth);
			throw new StatusException(ILLARG_CODE,"Bad value for depth sent to queryMetaData");	
		}
		if( properties != null)
		{
			properties = formatPropertyNames(properties);
		}
        mAE.reset();
        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
				// A null list asks for all properties.
				if(properties != null)
				{
					mLogger.fine("mWebdavResource = " + mWebdavResource);
              		returnEnum = mWebdavResource.propfindMethod(depth,properties);
				}
				else
				{
              		returnEnum = mWebdavResource.propfindMethod(depth);
				}
                if(! check401Retry(mWebdavResource.getStatusCode()))
                {
                    break;
                }
                // if it was retried it loops back
            }
            catch(Exception ex)
            {
				mLogger.severe(LoggerUtils.getStackTrace(ex));
                handleExceptions(ex);
            }
        }
        int status = mWebdavResource.getStatusCode();
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","queryMetaData");
            return returnEnum;
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        
	}


	/**
	 * Sends a PROPPATCH request to the server and removes all of the
	 * metadata keys passed to it.
	 * 
	 * @param propkeys List of NSProperty objects containing the property and 
	 * namespace to remove.
	 * 
	 */
	public void removeMetaData(Vector propkeys) throws StatusException
	{
		mLogger.entering("DSI","removeMetaData");
        int status = HttpStatus.SC_INTERNAL_SERVER_ERROR;

        mAE.reset();
		
        PropPatchMethod method = null;		
		try
		{
       		// The PROPPATCH is built once and re-executed on every retry.
       		method = new PropPatchMethod(URIUtil.encodePathQuery(getPath()));
        }
		catch (URIException ex)
		{
			throw new StatusException(ILLARG_CODE,ex);		
	    }
		
        // Every key is checked before any request is sent, so one bad key means nothing is
        // removed.
        for(int idx = 0; idx < propkeys.size(); idx++)
        {
            Object obj = propkeys.elementAt(idx);
            if(! (obj instanceof NSProperty) )
            {
                mLogger.severe("Property keys must be NSProperty objects." + obj.getClass().getName());
                throw new StatusException(ILLARG_CODE,
						"Property keys must be of type NSProperty" + obj.getClass().getName());
            }
            NSProperty prop = (NSProperty) propkeys.elementAt(idx);
            // The namespace URI is used as given here, without the "DAV" to "DAV:" mapping done
            // elsewhere.
            method.addPropertyToRemove(prop.getLocalName(), "x", prop.getNamespaceURI());
        }

        int retry = 0;
        while(retry++ < AuthEvent.MAX_RETRIES)
        {
            try
            {
                HttpClient client = mWebdavResource.retrieveSessionInstance();
                client.executeMethod(method);
                status = method.getStatusCode();
                if(check401Retry(status))
                {
                    continue;
                }
                break;
            }
            catch(Exception ex)
            {
                handleExceptions(ex);
            }
        }
        if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
        {
            throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
        }
        if( (status >= 200) && (status <= 299))
        {
            mLogger.exiting("DSI","putMetaData");
        }
        else
        {
            throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
	}
	

	/**
	 * Sends a PROPFIND request to the server and saves the resulting
	 * key/value pairs to a hash table. Only values are fetched for the
	 * given property names.
	 * 
	 * @param propKeys is a Vector of NSProperty objects that are the keys to query for
	 * @return a Hashtable of DSIProperty objects keyed by NSProperty objects
	 * 	containing only keys that matched when sent to the server
	 */
	public Hashtable getMetaData(Vector propKeys)  throws StatusException
	{
		Hashtable ret = null;
		mLogger.entering("DSI", "getMetaData");

		Enumeration results = queryMetaData(propKeys,DEPTH_0);

		// Every response overwrites ret, so only the last one is returned. At depth 0 there is
		// one. ret is null if the server returned none.
		while(results.hasMoreElements())
		{
			ResponseEntity response = (ResponseEntity) results.nextElement();
			Enumeration properties = response.getProperties();
			ret = propEnumToHashtable(properties);
		}		
		mLogger.exiting("DSI","getMetaData");
		return ret;
	}

	public Hashtable getMetaData(Vector propKeys, int depth) throws StatusException
	{
		Hashtable resultHash = null;
		mLogger.entering("DSI", "getMetaData");

		Enumeration results = queryMetaData(propKeys, depth);
		
		resultHash = new Hashtable();
		
		while(results.hasMoreElements())
		{
			ResponseEntity response = (ResponseEntity) results.nextElement();
			String key = response.getHref();
			try
			{
				// The href is decoded once as a URI path, so a plus sign stays as it is and
				// "%2520" becomes "%20". If decoding fails, the key stays encoded and is still used.
				key = URIUtil.decode(key,"UTF-8");
			}
			catch(Exception e)
			{
				mLogger.severe(e.toString());
				mLogger.severe(LoggerUtils.getStackTrace(e));
			}
			Enumeration properties = response.getProperties();
			Hashtable propcoll = propEnumToHashtable(properties);
			resultHash.put(key, propcoll);
		}
		mLogger.exiting("DSI","getMetaData");
		return resultHash;
	}

/**
 * Gets the names and metadata of the contents of the collection specified in the constructor.
 * The content list is returned as a Hashtable keyed by Strings that are URIs which map to 
 * a second Hashtable keyed by NSProperty objects that contain the metadata for the URI.
 * 
 * @param propKeys is a Vector of NSProperty objects to requests from the remote data service
 *  or is set to null for all properties.
 * 
 **/
	public Hashtable listCollection(Vector propKeys) throws StatusException
	{
		Hashtable resultHash = new Hashtable();
		Enumeration results = queryMetaData(propKeys,DEPTH_1);
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			Enumeration properties = null;
			Property property = null;
			ResponseEntity response = null;
			String httpURLPath = "";
			try
			{
				// getPath returns the path already decoded.
				httpURLPath = mWebdavResource.getHttpURL().getPath();
			}
			catch(Exception e)
			{
				mLogger.severe(e.toString());
				mLogger.severe(LoggerUtils.getStackTrace(e));
			}

			while(results.hasMoreElements())
			{
				response = (ResponseEntity) results.nextElement();

				boolean itself = false;
				String key = response.getHref();
				
				String decodedKey = key;
				try
				{
					decodedKey = URIUtil.decode(key,"UTF-8");
				}
				catch(Exception e)
				{
					mLogger.severe(e.toString());
					mLogger.severe(LoggerUtils.getStackTrace(e));
				}
				// The href is compared with the collection's own decoded path to find the entry
				// for the collection itself. compareToIgnoreCase returns a length or character
				// difference, not just -1, 0 or 1. A path "/a" against href "/a/" gives -1, and a
				// path "/a/" against href "/a" gives 1. The trailing-slash checks treat these
				// one-slash differences as the collection itself. Any other non-zero result counts
				// as a child.
				int compared = httpURLPath.compareToIgnoreCase(decodedKey);
				// skip the entry for the collection itself
				if(compared == 0)
				{
					itself = true;
				}
				else if(compared == -1)
				{
					if(key.endsWith("/"))
					{
						itself = true;
					}
				}
				else if(compared == 1)
				{
					if(httpURLPath.endsWith("/"))
					{
						itself = true;
					}
				}
				if(!itself)
				{
					properties = response.getProperties();
					resultHash.put(decodedKey, propEnumToHashtable(properties));
				}				
			}		

			return resultHash;
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}	

	
	
	/**
	 * Returns a ResourceList of all of the resources found in this DSI's 
	 * base collection, with infinite depth.
	 * 
	 * @param properties a Vector of the properties to be requested (or contained) in the
	 *        returned ResourceList.  This value must be a Vector of NSProperty objects.
	 */
	public ResourceList getResources(Vector properties) throws StatusException
	{
		return getResources(properties, DEPTH_INFINITY, false);
	}

	/**
	 * Returns a ResourceList of all of the resources found in this DSI's 
	 * base collection.
	 * 
	 * @param properties a Vector of the properties to be requested (or contained) in the
	 *        returned ResourceList.  This value must be a Vector of NSProperty objects.
	 * @param depth the depth to traverse while enumerating and looking for files
	 */
	public ResourceList getResources(Vector properties, int depth) throws StatusException
	{
		return getResources(properties, depth, false);
	}

	
	
	/**
	 * Returns a ResourceList of all of the resources found in this DSI's 
	 * base collection.
	 * 
	 * @param properties a Vector of the properties to be requested (or contained) in the
	 *        returned ResourceList.  This value must be a Vector of NSProperty objects.
	 * @param depth the depth to traverse while enumerating and looking for files
	 * @param separateParent if true we will return the parent directory as the ResourceList
	 *        object's parent directory, and the parent directory will not be included in
	 *        the contents of the ResourceList.
	 */
	public ResourceList getResources(Vector properties, int depth, boolean separateParent) throws StatusException
	{
		ResourceList ret = new ResourceList();
		String parentUrl = UrlUtils.formatURL(getURL());
		
		ret.setServer(mServer);

		Hashtable resources = getMetaData(properties, depth);

		if(resources != null)
		{
			// Hashtable enumeration order is unspecified, so the ResourceList order does not
			// follow the server's response order.
			Enumeration keys = resources.keys();
			while(keys.hasMoreElements())
			{
				String resourceUrl = (String)keys.nextElement();
				DAVResource curResource = new DAVResource(resourceUrl, mServer);

				Hashtable curPropSet = (Hashtable)resources.get(resourceUrl);

				Iterator propit = curPropSet.keySet().iterator();
				while(propit.hasNext())
				{
					DSIProperty curProp = (DSIProperty)curPropSet.get(propit.next());
					try
					{
						curResource.putProperty(curProp);
					}
					catch (Exception ex)
					{} //no nulls should be in this list
				}
				// An entry whose formatted URL equals this DSI's formatted URL becomes the parent
				// directory, but only when separateParent is true. Otherwise it is listed like any
				// other entry.
				if(! separateParent
					||
					! parentUrl.equals(UrlUtils.formatURL(curResource.getURL())))
				{
					ret.addElement(curResource);
				}
				else
				{
					ret.setParentDirectory(curResource);
				}
			}
		}
		
		return ret; 
	}


	
	
	protected String constructBasicDASL(Vector propsToReturn, Vector propsToSearch, int depth, String value) throws StatusException
	{
		if( propsToReturn != null)
		{
			propsToReturn = formatPropertyNames(propsToReturn);
		}
		PropertyName p = null;
		Hashtable namespaces = new Hashtable();
		StringBuffer buf = new StringBuffer();
		String curNs = null;
		String basepath = null;
		int idx = 0;
		int nsCnt = 1;

		buf.append("<D:searchrequest");
		buf.append(" xmlns:D=\"DAV:\"");
		namespaces.put("DAV:", "D");
		buf.append(" xmlns:s=\"http://jakarta.apache.org/slide/\"");
		namespaces.put("http://jakarta.apache.org/slide/","s");

		
		if(propsToReturn != null)
		{
			for(idx = 0; idx < propsToReturn.size(); idx++)
			{
				p = (PropertyName) propsToReturn.get(idx);
				curNs = p.getNamespaceURI();
				if(! namespaces.containsKey(curNs))
				{
					// Each distinct namespace is declared once on the root element. DAV: is bound
					// to D and the Slide namespace to s. Others get n1, n2, ... in order of first
					// appearance, and the select and where parts reuse these prefixes.
					namespaces.put(curNs,"n" + nsCnt);
					buf.append(" xmlns:n" + nsCnt + "=\"" + curNs + "\"");
					nsCnt++;
				}
			}
		}
		if(propsToSearch != null)
		{
			for(idx = 0; idx < propsToSearch.size(); idx++)
			{
				// Search properties are used as given and are not passed through
				// formatPropertyName. A namespace is declared under exactly the string the
				// NSProperty carries.
				NSProperty np = (NSProperty) propsToSearch.get(idx);
				curNs = np.getNamespaceURI();
				if(! namespaces.containsKey(curNs))
				{
					namespaces.put(curNs,"n" + nsCnt);
					buf.append(" xmlns:n" + nsCnt + "=\"" + curNs + "\"");
					nsCnt++;
				}
			}
		}
		buf.append(">");
		buf.append("<D:basicsearch>");
		buf.append("<D:select>");
		if( (propsToReturn != null) && (propsToReturn.size() > 0) )
		{
			buf.append("<D:prop>");
			for(idx = 0; idx < propsToReturn.size(); idx++)
			{
				p = (PropertyName) propsToReturn.get(idx);
				buf.append("<" + namespaces.get(p.getNamespaceURI()) + ":" + p.getLocalName() + "/>");
			}
			buf.append("</D:prop>");
		}
		else
		{
			buf.append("<D:allindexedprop/>");
		}
		buf.append("</D:select>");
		buf.append("<D:from>");
		buf.append("<D:scope>");
		basepath = getPath();
		buf.append("<D:href>" + basepath + "</D:href>");
		buf.append("<D:depth>" + (depth == DEPTH_INFINITY ? "infinity" : String.valueOf(depth)) + "</D:depth>");
		buf.append("</D:scope>");
		buf.append("</D:from>");

		buf.append("<D:where>");
		if( (propsToSearch != null) && (propsToSearch.size() > 0) )
		{
			if(propsToSearch.size() == 1)
			{
				buf.append("<s:propcontains>");
				buf.append("<D:prop>");
				NSProperty np = (NSProperty) propsToSearch.get(0); // only 1
				buf.append("<" + namespaces.get(np.getNamespaceURI()) + ":" + np.getLocalName() + "/>");
				buf.append("</D:prop>");
				// A null or empty value becomes the literal "*". Any other value is escaped before
				// it goes into the literal.
				if ( (value != null) && (! value.equals("")) )
				{
					buf.append("<D:literal>" + escapeXml(value) + "</D:literal>");
				}
				else
				{
					buf.append("<D:literal>" + "*" + "</D:literal>"); // all
				}
				buf.append("</s:propcontains>");
			}
			else
			{
				buf.append("<D:or>");
				for(idx = 0; idx < propsToSearch.size(); idx++)
				{
					buf.append("<s:propcontains>");
					buf.append("<D:prop>");
					NSProperty np = (NSProperty) propsToSearch.get(idx);
					buf.append("<" + namespaces.get(np.getNamespaceURI()) + ":" + np.getLocalName() + "/>");
					buf.append("</D:prop>");
					if ( (value != null) && (! value.equals("")) )
					{
						buf.append("<D:literal>" + escapeXml(value) + "</D:literal>");
					}
					else
					{
						buf.append("<D:literal>" + "*" + "</D:literal>"); // all
					}
					buf.append("</s:propcontains>");
				}
				buf.append("</D:or>");
			}
		}
		else  // find all containing literal
		{
			buf.append("<s:propcontains>");
			buf.append("<D:prop><D:allindexedprop/></D:prop>");
			if ( (value != null) && (! value.equals("")) )
			{
				buf.append("<D:literal>" + escapeXml(value) + "</D:literal>");
			}
			else
			{
				buf.append("<D:literal>" + "*" + "</D:literal>"); // all
			}
			buf.append("</s:propcontains>");
		}		
		buf.append("</D:where>");

		buf.append("</D:basicsearch>");
		buf.append("</D:searchrequest>");
		
		return new String(buf);
	}	

	/*
	 * Escapes XML markup characters so the text is taken as character data.
	 */
	private static String escapeXml(String text)
	{
		// Output is used only as element content, so apostrophes are left as they are.
		StringBuffer out = new StringBuffer();
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}


	/**
	 * Full blown Vector in to Hashtable of Hashtables out thing.
	 */
	public Hashtable searchMetaData(Vector propsToReturn, Vector propsToSearch, int depth, String value) throws StatusException
	{
		mLogger.entering("DSI", "searchMetaData");
		Enumeration returnEnum = null;
		if( (depth != DEPTH_0) && (depth != DEPTH_1) && (depth != DEPTH_INFINITY) )
		{
			mLogger.severe("Bad value for depth in queryMetaData " + depth);
			throw new StatusException(ILLARG_CODE,"Bad value for depth sent to queryMetaData");
		}
		
		String query = constructBasicDASL(propsToReturn, propsToSearch, depth, value);
System.out.println("QQQQQQQ " + query);
		mAE.reset();
		Hashtable resultHash = null;		
		int status = HttpStatus.SC_MULTI_STATUS;
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				SearchMethod method = new SearchMethod(URIUtil.encodePathQuery(getPath()), query);
				HttpClient client = mWebdavResource.retrieveSessionInstance();
				client.executeMethod(method);
				status = method.getStatusCode();
				if (check401Retry(status))
				{
					continue;
				}
				// resultHash stays null for a non-2xx status. The checks after the loop then
				// throw.
				if( (status >= 200) && (status < 300))
				{
					resultHash = new Hashtable();
					
					Enumeration urls = method.getAllResponseURLs();
				    while(urls.hasMoreElements()) 
					{
						String key = (String)urls.nextElement();
						Enumeration results = method.getResponseProperties(key);
						Hashtable propcoll = propEnumToHashtable(results);
						// the response urls are still encoded, so decode them here
						resultHash.put(URIUtil.decode(key, "UTF-8"), propcoll);
					}
				}
				break;
			}
			catch (Exception ex) 
			{
				mLogger.severe(LoggerUtils.getStackTrace(ex));
				handleExceptions(ex);
			} 
		}
		
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","searchMetaData");
			return resultHash;
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
        }
        
	}
	
	public ResourceList searchResources(Vector properties) throws StatusException
	{
		return searchResources(properties, DEPTH_INFINITY, false);
	}

	
	public ResourceList searchResources(Vector properties, int depth) throws StatusException
	{
		return searchResources(properties, depth, false);
	}

	
	public ResourceList searchResources(Vector properties, int depth, boolean separateParent) throws StatusException
	{
		Vector where = new Vector();
		where.add(new NSProperty("DAV::owner"));
		// Searches the owner property with the literal "*", the same literal constructBasicDASL
		// sends for an empty value.
		return searchResources(properties, where, depth, "*", separateParent);
	}

	
	public ResourceList searchResources(Vector propsToGet, Vector propsToSearch, int depth, 
			String substrValue, boolean separateParent) throws StatusException
	{
		ResourceList ret = new ResourceList();
		String parentUrl = UrlUtils.formatURL(getURL());
		
		ret.setServer(mServer);

		Hashtable resources = searchMetaData(propsToGet, propsToSearch, depth, substrValue);

		if(resources != null)
		{
			Enumeration keys = resources.keys();
			while(keys.hasMoreElements())
			{
				String resourceUrl = (String)keys.nextElement();
				DAVResource curResource = new DAVResource(resourceUrl, mServer);

				Hashtable curPropSet = (Hashtable)resources.get(resourceUrl);

				Iterator propit = curPropSet.keySet().iterator();
				while(propit.hasNext())
				{
					DSIProperty curProp = (DSIProperty)curPropSet.get(propit.next());
					try
					{
						curResource.putProperty(curProp);
					}
					catch (Exception ex)
					{} //no nulls should be in this list
				}
				if(! separateParent
					||
					! parentUrl.equals(UrlUtils.formatURL(curResource.getURL())))
				{
					ret.addElement(curResource);
				}
				else
				{
					ret.setParentDirectory(curResource);
				}
			}
		}
		
		return ret; 
	}


	
	
	/**
	 * The return value is a DSIProperty that is the specified property.
	 * If it is not mapped then it returns a null.
	 * 
	 * @param propertyName the full NSProperty name.
	 * @return a DSIProperty object having made a call to the data services
	 */
	public DSIProperty getMetaData(NSProperty propertyName) throws StatusException
	{
		DSIProperty ret = null;

		Vector tmpPropVector = new Vector();
		tmpPropVector.add(propertyName);
		
		Enumeration responses = queryMetaData(tmpPropVector,DEPTH_0);
		
		if(responses != null)
		{
			ResponseEntity response = (ResponseEntity) responses.nextElement();
			Enumeration properties = response.getProperties();
			if(properties != null && properties.hasMoreElements())
			{
				Property prop = (Property) properties.nextElement();
				if(prop != null)
				{
					ret = new DSIProperty((BaseProperty)prop);
				}
			}
		}
		return ret;
	}

	
	/**
	 * This method gets all of the metadata for the DSI and returns it as
	 * a Hashtable.
	 * @return hashtable of DSIProperty objects keyed by the key for the field
	 */
	public Hashtable getMetaData() throws StatusException
	{
		mLogger.entering("DSI","getMetaData");
		Hashtable ret = null;
		Enumeration responses = null;
		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				responses = mWebdavResource.propfindMethod(DEPTH_0);
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}

		if( (status >= 200) && (status <= 299))
		{
			// A successful reply with no response entries gives an empty table, not null.
			if( ! responses.hasMoreElements())
			{
				ret = new Hashtable();
				mLogger.severe("No response from getMetaData " + mWebdavResource.getStatusMessage());
			}
			else
			{
				ResponseEntity response = (ResponseEntity) responses.nextElement();
				Enumeration properties = response.getProperties();
				ret = propEnumToHashtable(properties);
			}
            mLogger.exiting("DSI","getMetaData");
			return ret;
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
			
		}
	}
	

	/**
	 * Sends a PROPPATCH request to the server that sets a single property.
	 * 
	 * @param propKey the name of the property to set
	 * @param value the value of the property
	 */
	public void putMetaData(NSProperty propKey, String value) throws StatusException
	{
		mLogger.entering("DSI","putMetaData");
		
		mAE.reset();
		PropertyName slidePN = new PropertyName(propKey.getNamespaceURI(), propKey.getLocalName());
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.proppatchMethod(slidePN, value,true);
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","putMetaData");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}

	/**
	 * Sends a PROPPATCH request to the server that sets the given
	 * key/value pairs.
	 * 
	 * @param properties hash table of property pairs keyed by NSProperty objects
	 */
	public void putMetaData(Hashtable properties) throws StatusException
	{
		mLogger.entering("DSI","putMetaData");
		
		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.proppatchMethod(formatPropertyNames(properties), true);
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","putMetaData");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}


/**
* Gets the names of the contents of the collection specified in the constructor.
**/
	public String[] listCollection() throws StatusException 
	{
		mLogger.entering("DSI","listCollection");
		String[] list = null;
		// The names come from the members' paths: listBasic names the sub-folders the server
		// lists with a trailing slash alike and keeps only one of them.
		Vector propKeys = new Vector();
		propKeys.add(new NSProperty("DAV:", "resourcetype"));
		Hashtable members = listCollection(propKeys);
		
		int size = members.size();
        if(size > 0)
        {
			list = new String[size];
			int idx = 0;
			for(Iterator it = members.keySet().iterator(); it.hasNext(); idx++)
			{
				String path = (String) it.next();
				if(path.endsWith("/"))
				{
					path = path.substring(0, path.length() - 1);
				}
				list[idx] = path.substring(path.lastIndexOf('/') + 1);
			}
		}
		mLogger.exiting("DSI","listCollection");
		return list;
	}

	public Vector listCollectionBasic() throws StatusException
	{
		mLogger.entering("DSI","listCollectionBasic");
		Vector list = null;
		
		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				list = mWebdavResource.listBasic();
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","listCollectionBasic");
			return list;
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}
	

	/**
	 * Check to see if this URL is a collection, using its DAV:resourcetype property.
	 */
	public boolean isCollection() throws StatusException
	{
		mLogger.entering("DSI","isCollection");
		boolean ret = false;
		
		NSProperty rt = new NSProperty("DAV:", "resourcetype");
		DSIProperty dsiprop = getMetaData(rt);
		if(dsiprop != null)
		{
			String value = dsiprop.getPropertyAsXMLString(true);
			// Any resourcetype whose XML text contains "collection" counts as a collection. A
			// missing property gives false.
			if(value.indexOf("collection") >= 0)
			{
				ret = true;
			}
		}
		mLogger.exiting("DSI","isCollection");
		return ret;
	}
	

	/**
	 * This operation removes the resource specified by the URL that was set
	 * in the constructor or in setURL(), whichever method was called last.
	 * 
	 * @throws StatusException if this targeted resource could not be removed.
	 */
	public void removeResource() throws StatusException
	{
		mLogger.entering("DSI","removeResource");
		
		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.deleteMethod();
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				mLogger.fine("DSI DELETE ERROR");
				mLogger.fine(LoggerUtils.getStackTrace(ex));
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","removeResource");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}
	
	
	
	
	/**
	 * subpath should contain only the string for the name of the new collection.
	 * The string can not contain path delims like "/" or "\".
	 * @param subpath the name of the new collection
	 * @return The URL of the newly created collection
	 */
	public String makeCollection(String subpath) throws StatusException
	{
		String ret = null;
		
		String newcol = subpath;
		mAE.reset();
		String slidePath = null;
		// The separator is added only when mPath lacks one, avoiding "//". With mPath "/a" and
		// subpath "x" the request path is "/a/x" and the result is mServer + "/a/x/". The returned
		// URL always ends in "/".
		if(! mPath.endsWith("/"))
		{
			slidePath = mPath + "/" + newcol;
		}
		else
		{
			slidePath = mPath + newcol;
		}
		
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.mkcolMethod(slidePath);
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			ret = mServer + slidePath + "/";
			mLogger.info("makeCollection returning" + ret);
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
		return ret;
	}

	/**
	 * Creates a collection under a name made unique within the current collection.
	 */
	public String makeCollection(String subpath, boolean derive) throws StatusException
	{
		String newcol = subpath;
		DSIHelper helper = new DSIHelper(this);
		newcol = helper.makeCollection(newcol);
		helper = null; // it is now id for GC
		return newcol;
	}

	

	/*
	 * Moves this resource to dest.  A dest that does not start with "/" is
	 * taken relative to the collection holding this resource.
	 */
	public String move(String dest) throws StatusException
	{	
		String ret = null;
		mLogger.entering("DSI","move");

//for now if it is not an absolute url assume the dest is in the same collection

		String idest = dest;
		// A relative dest is joined to the parent collection of this resource. splitUrl's first
		// part already ends in "/", so the extra "/" below makes "//". normalize collapses it:
		// with mPath "/a/b" and dest "c", "/a/" + "/" + "c" becomes "/a//c" and then "/a/c".
		if(! dest.startsWith("/"))
		{
			String[] split = splitUrl(mPath);
			if(dest.endsWith("/"))
			{
				idest = split[0] + dest;
			}
			else
			{
				idest = split[0] + "/" + dest;
			}
		}

		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				// This is normalized inside the loop, so each attempt sends the same collapsed
				// path. The returned URL is mServer plus that path. This instance keeps pointing
				// at its old path afterwards.
				idest = normalize(idest);
				mWebdavResource.moveMethod(idest);
				ret = mServer + idest;
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
				
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","move");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}

		return ret;
	}
	

	/*
	 * Copies this resource to dest.  A dest that does not start with "/" is
	 * taken relative to the collection holding this resource.
	 */
	public String copy(String dest) throws StatusException
	{
		mLogger.entering("DSI","copy");
		String ret = null;

//for now if it is not an absolute url assume the dest is in the same collection
		String idest = dest;
		if(! dest.startsWith("/"))
		{
			String[] split = splitUrl(mPath);
			if(dest.endsWith("/"))
			{
				idest = split[0] + dest;
			}
			else
			{
				idest = split[0] + "/" + dest;
			}
		}

		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				idest = normalize(idest);
				mWebdavResource.copyMethod(idest);
				ret = mServer + idest;
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","copy");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}

		return ret;
	}
	

	public String makeUniqueName(String subpath) throws StatusException
	{
		String ret = subpath;
		String[] curnames = listCollection();
		HashSet map = new HashSet();
		int idx = 0;
		
		if(curnames != null)
		{
			for(idx=0; idx < curnames.length; idx++)
			{
				map.add(curnames[idx]);
			}
	
			if(map.contains(subpath))
			{
				// n existing names can block at most n of the n+1 candidates subpath_0 through
				// subpath_n, so one is always free. With names {x, x_0} and subpath "x" the result
				// is "x_1". A name not already taken, or an empty listing (listCollection returns
				// null), is returned unchanged.
				for(idx=0; idx < curnames.length + 1; idx++)
				{
					String tmp = subpath + "_" + idx;
					if(! map.contains(tmp))
					{
						ret = tmp;
						break;
					}
				}
			}
		}
		return ret;
	}


	
	public HttpClient getSessionInstance() throws StatusException
	{
		HttpClient client = null;
		
        try
        {
			client = mWebdavResource.retrieveSessionInstance();
            return client;
        } catch(IOException iox)
        {
 			mLogger.warning("IOException in getSessionInstance() " + iox.getMessage());
            throw new StatusException(IOEX_CODE,iox);
        }
	}
	
	public Cookie[] getCookies()
	{
		// Returns null when the instance is closed or the session cannot be fetched.
		Cookie[] cookies = null;
		if(mWebdavResource != null)
		{
			try
			{
				HttpClient client = mWebdavResource.retrieveSessionInstance();
				HttpState state = client.getState();
				cookies = state.getCookies();
			} catch(IOException iox)
			{
 				mLogger.warning("IOException in getCookies() " + iox.getMessage());
			}
		}
		return cookies;
	}
	

	public void close()
	{
		if(mWebdavResource != null)
		{
		    try
		    {
				mWebdavResource.close();
			} 
			catch(IOException ioe)
			{
				// do nothing
			} finally
		    {
				// The reference is cleared even if close fails. A later setURL sees null and
				// builds a new resource.
				mWebdavResource = null;
		    }
		}
	}

    public void putACL(Ace[] aces) throws StatusException
	{
		mLogger.entering("DSI","putACL");
		
		mAE.reset();
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				mWebdavResource.aclMethod(getPath(), aces);
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
		{
			throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
		}
		if( (status >= 200) && (status <= 299))
		{
			mLogger.exiting("DSI","putACL");
		}
		else
		{
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
	}


    public AclProperty getACL() throws StatusException
	{

		mLogger.entering("DSI","getACL");
		mAE.reset();
		AclProperty ret = null;
		int retry = 0;
		while(retry++ < AuthEvent.MAX_RETRIES)
		{
			try
			{
				ret =  mWebdavResource.aclfindMethod();
				if(! check401Retry(mWebdavResource.getStatusCode()))
				{
					break;
				}
				// if it was retried it loops back
			}
			catch(Exception ex)
			{
				
				handleExceptions(ex);
			}
		}
		int status = mWebdavResource.getStatusCode();
		// Success is judged by a non-null result rather than by the status code.
		if(ret == null)
		{
			if(status == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			{
				throw new InternalServerErrorException(mWebdavResource.getStatusMessage());
			}
			throw new StatusException(status,mWebdavResource.getStatusMessage());
		}
		mLogger.exiting("DSI","getACL");
		return ret;
	}

	
	public String getUser()
	{
		String ret = null;
			// the user is kept in the url's user info
			HttpURL httpurl = mWebdavResource.getHttpURL();
			try
			{
				ret = httpurl.getUser();
			} catch(Exception e)
			{
				mLogger.severe(e.toString());
			}
		return ret;
	}

    public static String[] splitUrl(String fullUrl)
    {
        String url = new String(fullUrl);
        String[] ret = new String[2];
        url  = url.trim();
        // One trailing slash is dropped before splitting: "/a/b/c/" gives ["/a/b/", "c"]. A string
        // with no slash gives ["", string].
        if(url.endsWith("/"))
        {
            url = url.substring(0,url.length()-1);
        }
        int slash = url.lastIndexOf("/");
        if(slash != -1)
        {
            ret[0] = url.substring(0,slash+1);
            ret[1] = url.substring(slash+1);
        }
        else
        {
            ret[0] = "";
            ret[1] = url;
        }
        return ret;
    }

	
    private void parseUrl(String urlstr)
	{
        String path = "";
		String server = "";
		String query = "";
		try
		{
			URL url = new URL(urlstr);
			path = url.getPath();
			query = url.getQuery();
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			if(protocol != null)
			{
	        	server = protocol;
			}
			if(host != null)
			{
				server += "://" + host;
			}
			if(port != -1)
			{
				server += ":" + port;
			}
		}
		catch(Exception ex)
		{
            mLogger.warning("Unable to parse url: " + urlstr + " " + ex.getMessage());
			// An unparsable string is kept whole as the path, and mServer keeps its previous value
			// because server stays empty.
			path = urlstr;
		}
		mPath = fixDoubleSlash(path);
		if(server.length() > 0)
		{
			mServer = server;
		}
		if(query == null)
		{
			query = "";
		}
		mQuery = query;
        mLogger.info("Parsing results: " + urlstr + "->" + mServer + " " + mPath + " " + mQuery);
    }

	public String normalize(String path)
	{
mLogger.info("START normalize" + path);
		if(path == null)
		{
			return null; 
		}
		String normalized = fixDoubleSlash(path);
		// turn backslashes into slashes
		if(normalized.indexOf('\\')>=0)
		{
			normalized = normalized.replace('\\','/');
		}
		if(!normalized.startsWith("/"))
		{
			normalized = "/" + normalized;
		}

		// remove "/./" segments, then resolve "/../" segments
		int index = 0;
		while( (index = normalized.indexOf("/./")) >= 0)
		{
			normalized = normalized.substring(0,index) + normalized.substring(index+2);
		}
		index = 0;
		// "/./" segments are gone by this point. Each "/../" removes the segment before it:
		// "a\b/./c/../d" becomes "/a/b/c/../d" and then "/a/b/d". A "/../" at the very start
		// returns "/". A trailing ".." with no slash after it is not resolved, which is why moveTo
		// appends "/../".
		while( (index = normalized.indexOf("/../")) >= 0)
		{
			if(index == 0)
			{
				return "/";
			}
			int index2 = normalized.lastIndexOf('/',index-1);
			normalized =
				normalized.substring(0,index2)
				+ normalized.substring(index+3);
		}
		mLogger.info("END normalize" + normalized);
		return normalized;
	}
	
	public String fixDoubleSlash(String url)
	{
		int index = 0;
		// Runs of slashes collapse to one: "/a///b" becomes "/a/b". This is applied only to paths,
		// never to a full URL, where it would also collapse the "//" after the scheme.
		while( (index = url.indexOf("//")) >= 0)
		{
			url = url.substring(0,index) + url.substring(index+1);
		}
		return url;
	}


	protected PropertyName formatPropertyName(NSProperty prop)
	{
		PropertyName ret = null;
		// "DAV" without a colon is mapped to "DAV:", the WebDAV namespace. Every other URI passes
		// through unchanged.
		if(prop.getNamespaceURI().equals("DAV"))
		{
			ret = new PropertyName("DAV:", prop.getLocalName());
		}
		else
		{
			ret = new PropertyName(prop.getNamespaceURI(), prop.getLocalName());
		}
		return ret;
	}
	
	
	protected Hashtable formatPropertyNames(Hashtable props) throws StatusException
	{
		Hashtable ret = new Hashtable();
		Enumeration keys = props.keys();
		while(keys.hasMoreElements())
		{
			Object obj = keys.nextElement();
			if(! (obj instanceof NSProperty) )
			{
				mLogger.severe("Property keys must be NSProperty objects." + obj.getClass().getName());
				throw new StatusException(ILLARG_CODE, "Property keys must be of type NSProperty" + obj.getClass().getName());
			}
			NSProperty thisprop = (NSProperty) obj;
			PropertyName pname = formatPropertyName(thisprop);
			// Values are kept and keys become PropertyName objects. Two keys that map to the same
			// name, such as "DAV" and "DAV:" with the same local name, collapse into one entry.
			// Which value survives depends on Hashtable order.
			ret.put(pname, props.get(thisprop));
		}
		
		return ret;
	}


	/**
	 * this uses formatPropertyName(), so if you change this you have to
	 * change formatPropertyName.
	 */
	protected Vector formatPropertyNames(Vector propKeys) throws StatusException
	{
		Vector propertyNames = new Vector();
		for(int i=0; i < propKeys.size(); i++ )
		{
			Object obj = propKeys.elementAt(i);
			if(! (obj instanceof NSProperty) )
			{
				mLogger.severe("Property keys must be NSProperty objects." + obj.getClass().getName());
				throw new StatusException(ILLARG_CODE, "Property keys must be of type NSProperty" + obj.getClass().getName());
			}
			PropertyName prop = formatPropertyName((NSProperty)propKeys.elementAt(i));
			propertyNames.addElement(prop);
		}

		
		return propertyNames;
	}


	/**
	 * Collects the successful properties as DSIProperty objects keyed by their NSProperty names.
	 */
	protected Hashtable propEnumToHashtable(Enumeration properties)
	{
		Hashtable propcoll = new Hashtable();
		while(properties.hasMoreElements())
		{
			Property prop = (Property) properties.nextElement();
			int status = prop.getStatusCode();
			// Properties the server reports with a non-2xx status, such as a property it does not
			// have, are dropped without notice. Callers see only the keys that succeeded.
			if(status >= 200 && status <= 299)
			{
				if(prop instanceof BaseProperty)
				{
					DSIProperty altprop = new DSIProperty((BaseProperty) prop);
					
					NSProperty propName = altprop.getPropertyKey();
					propcoll.put(propName, altprop);
				}
				else
				{
					mLogger.severe("Property is not of type BaseProperty");
				}
			}
		}
		return propcoll;
	}


	
	protected final class DSIHelper
	{
		private DSI mDSI = null;
		
		public DSIHelper(DSI dsi)
		{
			mDSI = dsi;
		}

		public String makeCollection(String name) throws StatusException
		{
			String newcol = name;
			
			// The lock is on the class, so finding a free name and sending MKCOL happen as one
			// step across all DSI instances in this JVM. Two threads therefore cannot pick the
			// same name here. The lock does not cover other clients of the server.
			synchronized(DSIHelper.class)
			{
				newcol = makeUniqueName(name);
				newcol = mDSI.makeCollection(newcol);
			}
			return newcol;
		}
	}

};
