/*
 * Accepts a List result, requiring at least one element unless the parameter is optional; any
 * non-list result fails with a not-list error.
 */
package ncsa.analysis.validators;

import java.util.List;

import ncsa.analysis.types.ParameterNodeValidator;

public class StringListValidator extends ParameterNodeValidator {

    public StringListValidator() {

    }

    protected boolean checkIsValid(Object result) {
        if (result instanceof List) {
            List l = (List) result;
            if(l.size() > 0) {
                return true;
            }
            else if(!isOptional()) {
                errorRequired();
                return false;
            }
            else {
                return true;
            }
        }
        error("not-list", "The result is not a list");
        return false;
    }
}
