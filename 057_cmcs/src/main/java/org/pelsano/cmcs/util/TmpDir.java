package org.pelsano.cmcs.util;

import java.io.File;
import java.util.logging.Logger;

/**
 * CMCS TmpDir
 */

public class TmpDir {

    /**
     * base directory
     */

    protected String mBaseDir = null;

    /**
     * protected logger
     */

    protected Logger mLogger = LoggerUtils.getLogger();

    /**
     * Constructs tmp dir
     */

    public TmpDir( String dir ) {
        mBaseDir = dir;
    }

    /**
     * set base directory
     *
     * @param dir full path directory
     */

    public void setBaseDir( String dir ) {
        mBaseDir = dir;
    }

    /**
     * mkdir - makes a named directory under the base directory
     */

    public String mkdir( String name ) {

        // Returns the path when the directory exists already or is created now, and null when
        // mkdir fails. mkdir creates no missing parent directories.
        String ret = null;
        File dir = new File( mBaseDir + File.separator + name );
        if ( !dir.exists() ) {
            if ( dir.mkdir() )
                ret = dir.getPath();
        } else {
            ret = dir.getPath();
        }
        return ret;
    }

    /**
     * Makes a uniquely named directory via ObjectName
     *
     * @param prefix prefix for name so as to identify its original source
     * @return full file path to created directory
     */

    public String mkdirUnique( String prefix ) {

        // Names are tried in turn as prefix_0, prefix_1 and so on, and the first one not present
        // is created. With prefix_0 and prefix_1 present, prefix_2 is made. Returns null if that
        // creation fails.
        String ret = null;
        int index = 0;
        // construct objectID
        String objectID = prefix + "_" + new Integer(index).toString();
        // check for existence of object
        File dir = new File( mBaseDir + File.separator + objectID );
        while (dir.exists()) {
            ++index;
            objectID = prefix + "_" + new Integer(index).toString();
            dir = new File( mBaseDir + File.separator + objectID );
        }
        if ( dir.mkdir() )
            ret = dir.getPath();
        mLogger.info ("mkdirUnique returning " + dir.getPath() + "= " + ret);
        return ret;
    }
}
