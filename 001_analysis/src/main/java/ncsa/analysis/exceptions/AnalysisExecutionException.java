/*
 * Checked exception that carries an optional message and cause through the four standard Exception
 * constructors and adds no state.
 */
package ncsa.analysis.exceptions;

public class AnalysisExecutionException extends Exception {
	public AnalysisExecutionException() { super(); }
	public AnalysisExecutionException(String message) { super(message); }
	public AnalysisExecutionException(Throwable cause) { super(cause); }
	public AnalysisExecutionException(String message, Throwable cause) { super(message, cause); }
}
