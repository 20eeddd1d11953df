/*
 * Accepts any text except null or empty; for those it returns the localized error text, and null
 * tells the dialog the input is valid.
 */
package ncsa.eclipse.core.validators;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Input validator that rejects empty input.
 */
public class EmptyInputValidator implements IInputValidator {

	public String isValid(String newText) {
		// Whitespace-only text such as " " is not empty here, so it passes.
		if (StringUtils.isEmpty(newText))
			return Messages.getString("EmptyInputValidator.error.emptyString"); //$NON-NLS-1$
		else 
			return null;
	}

}
