package org.pelsano.cmcs.util;

import java.net.URL;
import java.util.logging.Logger;

/**
 * Helper for URL manipulation routines
 */

public class UrlUtils {

    /**
     * logger
     */

    protected static Logger mLogger = LoggerUtils.getLogger();

    /**
     * getParentDir
     *
     * gets parent direcotry from url
     *
     * @param url to obtain parent dir from implied using default server
     * @return parentdir
     */

    public static String getParentDir( String url ) {
        return getParentDir(url, null);
    }

    /**
     * getParentDir
     *
     * gets parent direcotry from url
     *
     * @param url to obtain parent dir from
     * @param server url to obtain server from
     * @return parentdir
     */

    public static String getParentDir( String url, String server ) {

        // The url is first put in full form, with the server added and a trailing slash removed.
        // Then the last path segment is dropped, e.g. a path of /dav/a/b gives the server plus
        // /dav/a.
        String fUrl = formatURL(new String(url), server);
        String ret = "";
        String serv = getServer(fUrl);
        String path = getPath(fUrl);

        mLogger.fine("server = " + serv);
        mLogger.fine("path = " + path);

        int slash = path.lastIndexOf("/");
        // if found slash that indicates another before it
        // and handle null dirs
        if (slash != -1) {
            // A path directly under the root, such as /a, has an empty parent, so the result stays
            // the empty string.
            if ( path.length() > 1 ) {
                String parentPath = path.substring(0, slash);
                if ( parentPath.length() > 0 )
                    ret = serv + parentPath;
            }
        }
        mLogger.fine("original url = " + fUrl);
        mLogger.fine("parent dir = " + ret);
        return ret;

    }

    /**
     * formatURL
     *
     * performs validations and fixups on URL to prepare format for string
     * manipuation of parent dirs etc Ensures URL has the access protocol and
     * that there is no trailing slash
     *
     * formatURL does not reformat any query string
     *
     * Uses default address
     *
     * @param url to fix
     * @return string with valid url
     */

    public static String formatURL( String url ) {
        return formatURL(url, null);
    }

    /**
     * formatURL
     *
     * performs validations and fixups on URL to prepare format for string
     * manipuation of parent dirs etc Ensures URL has the access protocol and
     * that there is no trailing slash
     *
     * formatURL does not reformat any query string
     *
     * @param url to fix
     * @param urlWithServer default server to use
     * @return string with valid url
     */

    public static String formatURL( String url, String urlWithServer ) {

        String newurl = null;
        // A null url gives null. Only one trailing slash is removed, and any query string is left
        // as it is.
        if (url != null) {
            // make slashes easier to deal with
            newurl = fixSlashes(new String(url));
            newurl = newurl.trim();
            // ensure there is no trailing slash
            if (newurl.endsWith("/"))
                newurl = newurl.substring(0, newurl.length() - 1);
            // add server
            newurl = addServer(newurl, urlWithServer);
        }
        return newurl;

    }

    /**
     * addServer
     *
     * if there is no server in url, then add server prepending to path
     *
     * @param url to fix
     * @return string with valid url
     */

    public static String addServer(String url, String urlWithServer) {

        // Anything not starting with http is treated as a path on a server, and a leading slash is
        // added to it.
        String ret = fixSlashes( new String( url ) );
        // add prefix
        if ( !ret.startsWith("http") ) {
            String server = fixSlashes(urlWithServer);
            if ( !ret.startsWith("/") )
                ret = "/" + ret;
            // if server is part of properties, add it
            CMCSProperties props = CMCSProperties.getCMCSProperties();
            String cmcsServer = props.getProperty(CMCSProperties.SAM_SERVER);
            // With no server given, the sam server property is used. Its path is also the fallback
            // context path when the given server has no path.
            if ( server == null )
                server = cmcsServer;
            // append context path
            String contextPath = getPath(server);
            server = getServer(server);
            // if there was no given server, use defaults
            if ( (contextPath == null) ||
                (contextPath.equals("")) ) {
                contextPath = getPath(cmcsServer);
            }

            // The context path is skipped when the url already begins with it, so it is never
            // doubled. For example, with a server path of /cmcs, dav/x becomes the server plus
            // /cmcs/dav/x.
            if ((contextPath != null) && !ret.startsWith(contextPath)) {
                if (contextPath.endsWith("/"))
                    contextPath = contextPath.substring(0, contextPath.length() - 1);
                ret = contextPath + ret;
            }
            // put server on it again
            if (server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            ret = server + ret;
        }
        return ret;

    }

    /**
     * getServer
     *
     * gets server section of url
     *
     * @param urlstr to obtain server from
     * @return server portion of URL
     */

    public static String getServer( String urlstr ) {

        String server = "";

        // make slashes easier to deal with
        urlstr = fixSlashes( urlstr );

        try {
                URL url = new URL(urlstr);
                String protocol = url.getProtocol();
                String host = url.getHost();
                int port = url.getPort();

                if ( protocol != null )
                    server = protocol;
                if ( host != null )
                    server = server + ":" + "/" + "/" + host;
                if ( port != -1 )
                    server = server + ":" + port;
        }
        catch( Exception ex ) {
            mLogger.severe(LoggerUtils.getStackTrace(ex));
        }
        return server;

    }

    /**
     * getHost
     *
     * gets host section of url
     *
     * @param urlstr to obtain host from
     * @return host portion of URL
     */

    public static String getHost( String urlstr ) {

        String host = "";

        // make slashes easier to deal with
        urlstr = fixSlashes( urlstr );

        try {
                URL url = new URL(urlstr);
                host = url.getHost();
        }
        catch( Exception ex ) {
            mLogger.severe(LoggerUtils.getStackTrace(ex));
        }
        return host;

    }

    /**
     * getQuery
     *
     * gets query section of url
     *
     * @param urlstr to obtain query from
     * @return query section of url
     */

    public static String getQuery( String urlstr ) {

        String query = "";

        // make slashes easier to deal with
        urlstr = fixSlashes( urlstr );

        try {
                URL url = new URL(urlstr);
                // URL.getQuery returns null when the URL has no query. The empty string is
                // returned only for malformed input.
                query = url.getQuery();
        }
        catch( Exception ex ) {
            mLogger.severe(LoggerUtils.getStackTrace(ex));
        }
        return query;

    }

    /**
     * getPath
     *
     * gets path section of url
     *
     * @param urlstr to obtain path from
     * @return path section of url
     */

    public static String getPath( String urlstr ) {

        String path = "";

        // make slashes easier to deal with
        urlstr = fixSlashes( urlstr );

        try {
                URL url = new URL(urlstr);
                // The path does not include the query. Malformed or null input gives the empty
                // string.
                path = url.getPath();
        }
        catch( Exception ex ) {
            mLogger.severe(LoggerUtils.getStackTrace(ex));
        }
        return path;

    }

    /**
     * Returns the path relative to CMCS webapp.  And example would be
     * /dav/collections/whatever
     *
     * @param urlstr URL string
     * @return Path relative to CMCS webapp.
     */

    public static String getPathRelativeToWebapp(String urlstr) {

        // the webapp name is taken as the path of the configured sam server url
        CMCSProperties props = CMCSProperties.getCMCSProperties();
        // The leading part of the path that matches the sam server's path is removed, e.g.
        // /cmcs/dav/c becomes /dav/c when the server path is /cmcs.
        String webappName = getPath(props.getProperty(CMCSProperties.SAM_SERVER));
        String path = getPath(urlstr);
        if ( path.startsWith (webappName) )
            path = path.substring(webappName.length());
        return path;

    }

    /**
     * getFilename
     *
     * gets filename
     *
     * @param urlstr to obtain file from
     * @return filaname provided as last token from last slash
     */

    public static String getFileName( String urlstr ) {

        // make slashes easier to deal with
        String url = formatURL(new String(urlstr), null);
        // The trailing slash has already been removed by formatURL, so /dav/c/ gives c, while
        // /dav/c/file.txt gives file.txt.
        int slash = url.lastIndexOf("/");
        String ret = "";
        // take everything after the last slash
        if (slash != -1)
            ret = url.substring(slash + 1);
        else
            ret = url;

        return ret;

    }

    /**
     * fixSlashes
     *
     * converts \ to /
     *
     * @param url to convert
     * @return converted url
     */

    public static String fixSlashes( String url ) {

        String ret = url;
        // A null url is passed through as null.
        if ( ret != null ) {
            ret = url.replace('\\','/');
        }
        return ret;

    }

}
