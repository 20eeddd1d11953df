package org.pelsano.cmcs.dsmgmt.dsi;

import org.apache.commons.httpclient.HttpStatus;

/**
 * Exception class for status calls <p>
 *
 *
 */

public class StatusException extends Exception {

    /**
     * -1 means no status code was given; only the message-only constructor leaves it so, and
     * getImprovedMessage then returns null.
     */
    protected int mStatusCode = -1;
    protected String mStatusMsg = null;



    /**
    *  Constructor for the StatusException object 
    *
    * @param  pStatusCode  the  error status code of the exception 
    * @param  pStatusMsg  the error status message of the exception 
     */
    public StatusException(int pStatusCode, String pStatusMsg) {
        // The exception message is the code and message joined by a space, e.g. 404 and "Not
        // Found" give "404 Not Found".
        super(pStatusCode+" "+pStatusMsg);
        this.mStatusCode = pStatusCode;
        this.mStatusMsg = pStatusMsg;
    }



    /**
    *  Constructor for the StatusException object 
    *
    * @param  statusMsg  the status message of the exception 
     */
    protected StatusException(String statusMsg) {
        super(statusMsg);
        this.mStatusMsg = statusMsg;
    }



    /**
    *  Constructor for the StatusException object 
    *
    * @param  pStatusCode  the error status code of the exception 
    * @param  pRootCause  the Throwable that caused the StatusException 
     */
    public StatusException(int pStatusCode, Exception pRootCause) {
        // pRootCause must not be null. Its toString text becomes the status message, and the
        // exception keeps it as the cause.
        super(pStatusCode+" "+pRootCause.toString(),pRootCause);
        this.mStatusCode = pStatusCode;
        this.mStatusMsg = pRootCause.toString();
    }

    public int getStatusCode() {
        return mStatusCode;
    }


    public String getStatusMessage() {
        return mStatusMsg;
    }


    /**
     * A friendlier text exists only for 403, 404, 405 and 409. Any other code, including -1,
     * returns null, so callers need a fallback.
     */
    public String getImprovedMessage() {
        String ret = null;
        switch (mStatusCode) {
            case HttpStatus.SC_FORBIDDEN:
                ret = "This operation is forbidden. This may be because you do not " +
                        "have permission to perform this operation on on this resource.";
                break;
            case HttpStatus.SC_NOT_FOUND:
                ret = "The requested resource was not found.";
                break;
            case HttpStatus.SC_METHOD_NOT_ALLOWED:
                ret = "This operation is not allowed. This may be because you are " +
                        "attempting to create a folder using a name that is already in use.";
                break;
            case HttpStatus.SC_CONFLICT:
                ret = "A conflict has been detected. This may be because you are " +
                        "attempting to upload a file using a name that is already in use.";
                break;
        }
        return ret;
    }

}
