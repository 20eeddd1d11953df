package org.pelsano.cmcs.util;

import java.text.ParsePosition;
import java.util.Date;

/**
 * Our version of Java.text.SimpleDateFormat for handling the CMCS date
 */

public class SimpleDateFormat extends java.text.SimpleDateFormat {

    /**
     * cmcs date format YYYY MM DD HH::MM::SS
     */

    public static final String mCMCSDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String mCMCSDateFormat = "yyyy-MM-dd";

    /**
     * from chef - YYYY/MM/DD HH::MM::SS
     */

    private static final String mChefDateTime = "yyyy/MM/dd hh:mm:ss";

    /**
     * format used by DAV creation date YYYY-MM-DD'T'HH::MM::SS'Z'
     */

    public static final String mDAVCreateFormat = "yyyy-MM-dd'T'hh:mm:ss'Z'";

    /**
     * RFC 1123 format used by DAV modified date EEE, dd MMM yyyy HH:mm:ss z
     */

    public static final String mDAVModifiedFormat = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * Constructs a default date format
     */

    public SimpleDateFormat() {
        // Every method below saves the current pattern, switches pattern and restores it. An
        // instance therefore must not be shared across threads.
        this.applyPattern(mCMCSDateTimeFormat);
    }

    /**
     * getCurrentDateTimeAsString gets current date and time as a formatted date
     *
     * @return date formatted as CMCS Date Format string
     */

    public String getCurrentDateTimeAsString() {
        return formatDateTime(new Date());
    }

    /**
     * getCurrentDateAsString gets current date as a formatted date
     *
     * @return date formatted as CMCS Date string
     */

    public String getCurrentDateAsString() {
        return formatDate(new Date());
    }

    /**
     * parseDateTime
     *
     * parses a date in CMCS format, falling back to the chef format
     *
     * @param str  date to check
     * @return parsed date
     */

    public Date parseDateTime(String str) {

        // Null or empty input gives null. parse with a ParsePosition returns null on failure
        // instead of throwing, and ignores text after the match.
        Date date = null;
        if ( (str != null) && (str.length() > 0)) {
            String pattern = toPattern();
            applyPattern(mCMCSDateTimeFormat);
            date = parse(str, new ParsePosition(0));
            if ( date == null ) {
                // The second pattern is tried only when the first fails, e.g. 2004/05/06 10:11:12
                // stops at the first slash under the dash pattern and is then read by this one.
                applyPattern(mChefDateTime);
                date = parse(str, new ParsePosition(0));
            }
            applyPattern(pattern);
        }

        return date;
    }

    /**
     * parseDAVCreateDate parses date according to the DAV creation date format
     *
     * YYYY-MM-DD'T'HH::MM::SS'Z'
     *
     * @param str  date to check
     * @return parsed date
     */

    public Date parseDAVCreateDate(String str) {

        Date date = null;
        if ( (str != null) && (str.length() > 0)) {
            String pattern = toPattern();
            // The trailing Z is a quoted literal, so no zone is read and the time is taken in the
            // default time zone.
            applyPattern(mDAVCreateFormat);
            date = parse(str, new ParsePosition(0));
            applyPattern(pattern);
        }

        return date;
    }

    /**
     * parseDAVModifiedDate parses date according to the RFC 1123 standard
     *
     * EEE, dd MMM yyyy HH:mm:ss z
     *
     * @param str  date to check
     * @return parsed date
     */

    public Date parseDAVModifiedDate(String str) {

        Date date = null;
        if ( (str != null) && (str.length() > 0)) {
            String pattern = toPattern();
            // Null or empty input, or text not in this form, gives null.
            applyPattern(mDAVModifiedFormat);
            date = parse(str, new ParsePosition(0));
            applyPattern(pattern);
        }

        return date;
    }

    /**
     * format date with date and time
     *
     * @return date formatted as CMCS Date Time Format
     */

    public String formatDateTime(Date date) {

        String ret = "";
        String pattern = toPattern();
        applyPattern(mCMCSDateTimeFormat);
        ret = format(date);
        applyPattern(pattern);
        return ret;
    }

    /**
     * format date without time
     *
     * @return date formatted as CMCS Date Format
     */

    public String formatDate(Date d) {

        String ret = "";
        String pattern = toPattern();
        applyPattern(mCMCSDateFormat);
        ret = format(d);
        applyPattern(pattern);
        return ret;
    }

}
