/*
 * Checks that a result is a map whose keys and values are strings, reporting each bad key or value
 * through the inherited error methods. Missing values, meaning null or empty strings, are only an
 * error when the parameter is required and setOverrideOptional has not been set to true. That flag
 * lets containing validators tolerate blanks.
 */
package ncsa.analysis.validators;

import java.util.Iterator;
import java.util.Map;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Class to validate a map consisting of {String: String} e.g. size=medium.
 * 
 */
public class StringMapValidator extends ParameterNodeValidator implements IValidatorListener {
    
    private static final String NON_STRING = "non-string";
    ListOrderedMap map;
    boolean overrideOptional = false;

    public StringMapValidator() {

    }

    public StringMapValidator(ParameterNode parameterNode) {
        super(parameterNode);
    }

    public void setOverrideOptional(boolean over) {
        this.overrideOptional = over;
    }

    public boolean checkIsValid(Object result) {
        boolean isValid = false;
        if (result instanceof Map) {
            isValid = true;
            Map m = (Map) result;
            // A required parameter with an empty map fails here whatever the override flag says.
            if (!isOptional() && m.size() == 0) {
                errorRequired();
                return false;
            }
            for (Iterator i = m.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                if (!(key instanceof String)) {
                    isValid = false;
                    error(NON_STRING, Messages.getString("StringMapValidator.illegalValue"));
                    // The value under a non-string key is not inspected.
                    continue;
                }
                Object o = m.get(key);
                if (!(o instanceof String) || "".equals(o)) {
                    
                    // A non-null value that is not a string is illegal whether or not the
                    // parameter is optional; null and "" fall through to the required check.
                    if (o != null && !"".equals(o)) {
                        isValid = false;
                        error(NON_STRING, Messages.getString("StringMapValidator.illegalValue"));
                    }
                    else if (!isOptional()) { // check for missing value if expected
                                                // to be present
                        if (!overrideOptional) {
                            isValid = false;
                            errorRequired();
                            continue;
                        }
                    }
                }
            }
        }
        else {
            // A null result is valid unless the parameter is required and the override flag is not
            // set.
            if (result == null) {
                isValid = true;
                if (!isOptional()) {
                    if (!overrideOptional) {
                        isValid = false;
                        errorRequired();
                    }
                }
            }
            else {
                // Any other non-map result reports an error and leaves isValid false.
                error(NON_STRING, Messages.getString("StringMapValidator.illegalValue"));
            }
        }
        return isValid;
    }
}
