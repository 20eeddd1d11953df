/*
 * Contract for transforming a variable value using an arbitrary payload, which may fail with
 * VariableModifierException.
 */
package ncsa.analysis.extensionpoints;

import ncsa.analysis.exceptions.VariableModifierException;

public interface ScriptVariableModifier {
	
	public Object modifyVariable(Object var, Object payload) 
			throws VariableModifierException;
	
}
