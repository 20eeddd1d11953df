package ncsa.analysis.validation.ui.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that collects what is printed to it, to be read back as one string (for example a
 * stack trace printed with Throwable.printStackTrace).
 */
public class StringPrintWriter extends PrintWriter {

	public StringPrintWriter() {
		super(new StringWriter());
	}

	/**
	 * @return everything printed so far
	 */
	public String getString() {
		flush();
		return out.toString();
	}
}
