/*
 * Checked exception that carries only what Exception carries; each of its four constructors passes
 * arguments unchanged to the superclass.
 */
package ncsa.gis.exceptions;

public class ExpressionEvaluationException extends Exception {

	public ExpressionEvaluationException() {
		super();
	}

	public ExpressionEvaluationException(String message) {
		super(message);
	}

	public ExpressionEvaluationException(Throwable e) {
		super(e);
	}

	public ExpressionEvaluationException(String message, Throwable cause) {
		super(message, cause);
	}

}
