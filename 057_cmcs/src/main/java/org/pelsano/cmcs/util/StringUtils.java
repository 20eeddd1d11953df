package org.pelsano.cmcs.util;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class StringUtils {

    /**
     * logger
     */

    protected static Logger mLogger = LoggerUtils.getLogger();

    /**
     * escapes quotes in form of &#34;
     */

    public static String escapeQuotes( String inString) {

        // The quote character has no special meaning in a regex, so this replaces every quote
        // literally. inString must not be null.
        return inString.replaceAll("\"","&#34;");

    }

    /**
     * parseString
     *
     * splits a string into trimmed tokens by delimeter
     *
     * @param str to be parsed
     * @param delim  null = default = ,
     */

    public static Vector parseString( String str, String delim ) {

        // delim is a set of single characters, not a sequence: "; " splits on either one. Empty
        // tokens are dropped, so a,,b gives a and b.
        Vector ret = new Vector();
        StringTokenizer tok = null;
        if ( delim == null )
            tok = new StringTokenizer(str, ",");
        else
            tok = new StringTokenizer(str, delim);
        while (tok.hasMoreTokens())
            ret.add(tok.nextToken().trim());
        return ret;

    }
}
