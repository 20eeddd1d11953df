package org.pelsano.cmcs.dsmgmt.util;

import java.util.logging.Logger;

import org.pelsano.cmcs.util.LoggerUtils;

public class CMCSEncoder {
    private static final Logger mLogger = LoggerUtils.getLogger();

    /**
     * Take a url string and make it web compatable by changing all special characters
     * to their encoded version
     */
    public static String encode(String url) {
	String ret = url;
	try {
	    ret = url.replaceAll("\\?", "%3F");
	    ret = ret.replaceAll("\\+", "%2B");
	    ret = ret.replaceAll("'", "%27");
	    ret = ret.replaceAll("\"", "%22");
	    ret = ret.replaceAll("\\=", "%3D");
	    ret = ret.replaceAll("&", "%26");
	    ret = ret.replaceAll("#", "%23");
	    ret = ret.replaceAll("\\<", "%3C");
	    ret = ret.replaceAll("\\>", "%3E");
	    ret = ret.replaceAll(";", "%3B");
	    ret = ret.replaceAll("@", "%40");
	    ret = ret.replaceAll("\\$", "%24");
	    ret = ret.replaceAll(",", "%2C");
	    ret = ret.replaceAll(" ", "%20");
	} catch (Exception e) {
	    mLogger.fine("Failed encoding url " + url + ": " + e.toString());
	    mLogger.fine(LoggerUtils.getStackTrace(e));
	}
	return ret;
    }

    public static String formatForXml(String text) {
	String ret = null;
	if (text != null) {
	    // format text so that special xml characters are escaped correctly.
	    ret = text.replaceAll("&", "&amp;");
	    ret = ret.replaceAll("\\<", "&lt;");
	    ret = ret.replaceAll("\\>", "&gt;");
	}
	return ret;
    }
}
