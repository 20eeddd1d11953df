/*
 * Checked exception that adds no fields; its constructors only pass an optional message and cause
 * on to Exception.
 */
package ncsa.gis.exceptions;

/**
 * Scenario Exception
 */
public class NoScenarioException extends Exception {

	public NoScenarioException() {
		super();
	}

	public NoScenarioException(String message) {
		super(message);
	}

	public NoScenarioException(Throwable e) {
		super(e);
	}

	public NoScenarioException(String message, Throwable cause) {
		super(message, cause);
	}

}
