/*
 * Checked exception that ScriptVariableModifier.modifyVariable declares, offering the standard
 * message and cause constructors and nothing more.
 */
package ncsa.analysis.exceptions;

public class VariableModifierException extends Exception {
	public VariableModifierException() { super(); }
	public VariableModifierException(String message) { super(message); }
	public VariableModifierException(Throwable cause) { super(cause); }
	public VariableModifierException(String message, Throwable cause) { super(message, cause); }
}
