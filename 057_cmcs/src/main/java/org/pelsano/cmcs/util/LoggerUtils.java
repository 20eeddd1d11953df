package org.pelsano.cmcs.util;

import java.util.logging.Logger;

/**
 * common logging methods
 */

public class LoggerUtils {

    /**
     * gets logger by specified object name
     *
     * @param obj - object requesting the logger
     */

    public static Logger getLogger(Object obj) {
        // The logger is named after the package of the runtime class of obj, so obj must not be
        // null.
        return Logger.getLogger(obj.getClass().getPackage().getName());
    }

    /**
     * gets logger for cmcs application
     *
     * @return - Logger
     */

    public static Logger getLogger() {
        return Logger.getLogger("org.pelsano.cmcs");
    }

    /**
     * getStackTrace
     *
     * gets stack trace
     *
     * @param e - exception
     * @return string with all logging info
     */

    public static String getStackTrace(Throwable e) {

        // Only the frames of e itself are listed; causes are not followed.
        StackTraceElement[] st = e.getStackTrace();
        String errMsg = e.toString() + "\n";
        for (int i = 0; i < st.length; i++)
            errMsg = errMsg + (st[i].toString()) + "\n";
        return errMsg;

    }
}
