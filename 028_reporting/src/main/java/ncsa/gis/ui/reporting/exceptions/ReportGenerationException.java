/*
 * Checked exception raised when a report cannot be created or its data cannot be prepared; its
 * four constructors mirror Exception's.
 */
package ncsa.gis.ui.reporting.exceptions;

public class ReportGenerationException extends Exception {

	public ReportGenerationException() {
		super();
	}

	public ReportGenerationException(String message) {
		super(message);
	}

	public ReportGenerationException(Throwable cause) {
		super(cause);
	}

	public ReportGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

}
