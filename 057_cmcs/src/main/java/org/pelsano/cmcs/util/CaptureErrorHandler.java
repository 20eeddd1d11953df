package org.pelsano.cmcs.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * SAX errorhandler for capturing messages
 */

public class CaptureErrorHandler implements ErrorHandler {

    /**
     * buffer for holding error messages
     */

    protected StringBuffer mErrors = new StringBuffer();

    /**
     * error
     *
     * @param ex - the exception
     */

    public void error(SAXParseException ex) {
        // Messages are collected and nothing is thrown, so the parser goes on reporting later
        // errors and warnings. Each message takes its own line.
        mErrors.append("Error: " + ex.getMessage() + "\n");
    }

    /**
     * fatalError
     *
     * @param ex - the exception
     */

    public void fatalError(SAXParseException ex) {
        mErrors.append("Fatal error: " + ex.getMessage() + "\n");
    }

    /**
     * warning
     *
     * @param ex - the exception
     */

    public void warning(SAXParseException ex) {
        mErrors.append("Warning: " + ex.getMessage() + "\n");
    }

    /**
     * isError - if there was an exception
     *
     * @return boolean of whether there was an exception captured
     */

    public boolean isError() {
        // Warnings count as well, so this is true after a warning alone.
        return mErrors.length() > 0;
    }

    /**
     * getMessages
     *
     * @return String of all messages
     */

    public String getMessages() {
        return new String(mErrors);
    }
}
