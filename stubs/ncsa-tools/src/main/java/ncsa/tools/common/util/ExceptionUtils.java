/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

	/**
	 * @return the message followed by the throwable's stack trace, causes included.
	 */
	public static String getFormattedErrorString(String message, Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println(message);
		if (t != null)
			t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
