/*
 * Checked exception thrown by the iteration, script node and result creation handler contracts
 * when building markup fails.
 */
package ncsa.analysis.exceptions;

public class HandlerException extends Exception {
	public HandlerException() { super(); }
	public HandlerException(String message) { super(message); }
	public HandlerException(Throwable cause) { super(cause); }
	public HandlerException(String message, Throwable cause) { super(message, cause); }
}
