/*
 * Checked exception with the usual message and cause constructors; it holds no fields or behavior
 * of its own.
 */
package ncsa.analysis.exceptions;

public class CompilationException extends Exception {
	public CompilationException() { super(); }
	public CompilationException(String message) { super(message); }
	public CompilationException(Throwable cause) { super(cause); }
	public CompilationException(String message, Throwable cause) { super(message, cause); }
}
