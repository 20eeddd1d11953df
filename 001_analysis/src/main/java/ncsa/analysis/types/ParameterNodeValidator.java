package ncsa.analysis.types;

import java.util.LinkedList;
import java.util.List;

/**
 * Checks the values of one parameter node. A subclass supplies checkIsValid; the messages it
 * reports through error and warn reach every listener, each tied to a key naming the problem.
 * Validators are contributed at "ncsa.analysis.parameterNodeValidator", either chosen for a
 * parameter by its cardinality, format, phylum and types (see ParameterNode.getValidator) or asked
 * for by tag in the parameter's description.
 */
public abstract class ParameterNodeValidator {

	public static final String EXT_PT = "ncsa.analysis.parameterNodeValidator";

	public static final String KEY_REQUIRED = "field-required";

	protected ParameterNode node;

	private List<IValidatorListener> listeners = new LinkedList<IValidatorListener>();

	public ParameterNodeValidator() {
	}

	public ParameterNodeValidator(ParameterNode node) {
		this.node = node;
	}

	public void setParameterNode(ParameterNode node) {
		this.node = node;
	}

	public ParameterNode getParameterNode() {
		return node;
	}

	public void addValidatorListener(IValidatorListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeValidatorListener(IValidatorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return whether the value is valid for the parameter; problems are reported to the listeners
	 */
	public boolean isValid(Object value) {
		return checkIsValid(value);
	}

	protected abstract boolean checkIsValid(Object value);

	/**
	 * @return whether the parameter may be left empty; false without a parameter node
	 */
	protected boolean isOptional() {
		return node != null && node.getDescription().isOptional();
	}

	public void error(String key, String message) {
		for (IValidatorListener listener : new LinkedList<IValidatorListener>(listeners))
			listener.error(key, message);
	}

	public void warn(String key, String message) {
		for (IValidatorListener listener : new LinkedList<IValidatorListener>(listeners))
			listener.warn(key, message);
	}

	/**
	 * Reports that the parameter needs a value.
	 */
	protected void fieldRequiredError() {
		error(KEY_REQUIRED, Messages.getString("ParameterNodeValidator.fieldRequired")); //$NON-NLS-1$
	}

	protected void errorRequired() {
		fieldRequiredError();
	}
}
