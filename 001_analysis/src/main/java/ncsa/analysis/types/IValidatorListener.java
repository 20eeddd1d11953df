/*
 * Receives validation warnings and errors, each tagged with a key.
 */
package ncsa.analysis.types;

public interface IValidatorListener {
	public void warn(String key, String message);
	
	public void error(String key, String message);
}
