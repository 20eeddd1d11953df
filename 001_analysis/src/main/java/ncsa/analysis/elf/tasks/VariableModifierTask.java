/*
 * Applies a named modifier to a value and stores the result in the script environment. The
 * modifier tag selects an implementation registered under the extension point. That modifier's
 * modifyVariable receives the value and the parameter. The returned object is written under the
 * destination variable name. All four inputs come from the setters before execution.
 */
package ncsa.analysis.elf.tasks;

import ncsa.analysis.exceptions.VariableModifierException;
import ncsa.analysis.extensionpoints.ScriptVariableModifier;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class VariableModifierTask extends OgreScriptTask {
	
	public static final String EXT_PT = "ncsa.analysis.scriptvariablemodifier";

	private String destVarName;
	
	private Object value;
	
	private String modifierTag;
	
	private Object param;

	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		try {
			// The tag picks the implementation from those registered under EXT_PT; an unknown tag
			// raises UnknownExtensionException.
			ScriptVariableModifier modifier = (ScriptVariableModifier) BaseDescriptorHelper.createNew(modifierTag, EXT_PT);
			Object modified = modifier.modifyVariable(value, param);
			
			environment.addEntry(destVarName, modified, false, false);
		} catch (UnknownExtensionException e) {
			throw new ScriptExecutionException("Modifier " + modifierTag + " can't be found", e);
		} catch (NullPointerException e) {
			throw new ScriptExecutionException("Modifier " + modifierTag + " can't be found", e);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Could not add modified variable " + destVarName + " to environment", e);
		} catch (VariableModifierException e) {
			// Failures reported by the modifier itself are wrapped with no extra message.
			throw new ScriptExecutionException(e);
		}
	}
	
	public void setModifier(String modifierTag) {
		this.modifierTag = modifierTag;
	}
	
	public void setDestVar(String destVarName) {
		this.destVarName = destVarName;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setParam(Object param) {
		this.param = param;
	}
	

}
