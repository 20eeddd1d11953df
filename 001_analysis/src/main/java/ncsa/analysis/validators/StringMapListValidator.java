/*
 * Validates a list result by running one shared StringMapValidator, built for the same parameter
 * node, over every element. Errors from the elements are relayed through this validator, and a
 * result that is not a list fails with a non-list error.
 */
package ncsa.analysis.validators;

import java.util.Iterator;
import java.util.List;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

/**
 * Class to validate a list of string maps; each element is checked with a
 * StringMapValidator.
 * 
 */
public class StringMapListValidator extends ParameterNodeValidator implements IValidatorListener {
    private static final String NON_LIST = "non-list";

    public StringMapListValidator() {

    }

    public StringMapListValidator(ParameterNode parameterNode) {
        super(parameterNode);
    }

    public boolean checkIsValid(Object result) {
        boolean isValid = true;
        if (result instanceof List) {
            List l = (List) result;
            StringMapValidator smv = new StringMapValidator(getParameterNode());
            smv.addValidatorListener(this); // forward the element errors to this validator
            // Overriding optionality stops null or blank entries within an element from being
            // reported as missing; an empty map for a required parameter still fails.
            smv.setOverrideOptional(true);
            for (Iterator i = l.iterator(); i.hasNext();) {
                Object o = i.next();
                // The &= keeps checking the remaining elements after a failure, so every element
                // reports its errors; an empty list is valid.
                isValid &= smv.isValid(o);
            }
        }
        else {
            error(NON_LIST, Messages.getString("StringMapListValidator.notAList"));
            return false;
        }

        return isValid;
    }
}
