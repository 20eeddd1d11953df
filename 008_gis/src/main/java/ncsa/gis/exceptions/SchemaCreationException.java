/*
 * Checked exception that stores only the message and cause Exception already keeps, via four
 * forwarding constructors.
 */
package ncsa.gis.exceptions;

public class SchemaCreationException extends Exception {

	public SchemaCreationException() {
		super();
	}

	public SchemaCreationException(String message) {
		super(message);
	}

	public SchemaCreationException(Throwable e) {
		super(e);
	}

	public SchemaCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
