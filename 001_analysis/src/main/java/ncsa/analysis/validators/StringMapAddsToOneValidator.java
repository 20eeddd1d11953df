/*
 * Checks that the values of a map sum to a target total, which is 1.0 unless setAddsTo changes it.
 * Values may be Doubles or numeric strings. Any other value, and any string that does not parse,
 * marks the result invalid and reports a non-sums error. The sum is then compared with the target
 * within a small tolerance.
 */
package ncsa.analysis.validators;

import java.util.Iterator;
import java.util.Map;

import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.log4j.Logger;

public class StringMapAddsToOneValidator extends ParameterNodeValidator implements IValidatorListener {
    
    private final Logger logger = Logger.getLogger(getClass());
    
    private static final String NON_SUMS = "non-sums";
    
    ListOrderedMap map;
    boolean overrideOptional = false;
    double addsTo = 1.0;
    
    public StringMapAddsToOneValidator() {
        
    }
    
    public StringMapAddsToOneValidator(ParameterNode pd) {
        super(pd);
    }
    
    public void setOverrideOptional(boolean override) {
        // Ignored by this validator.
    }
    
    public boolean checkIsValid(Object result) {
        
        boolean isValid = false;
        // A result that is not a Map returns false without reporting an error.
        if(result instanceof Map) {
            double total = 0.0;
            isValid = true;
            Map m = (Map) result;
            for (Iterator i = m.values().iterator(); i.hasNext();) {
                Object o = i.next();
                if (!(o instanceof String)) {
                    if(o instanceof Double) {
                        total += ((Double)o).doubleValue();
                    }
                    else {
                        isValid = false;
                        error(NON_SUMS, Messages.getString("StringMapAddsToOneValidator.mustAddToOne") + addsTo);
                        // The rejected value adds nothing to the total, so the final sum check
                        // usually fails too and reports a second error.
                        continue;
                    }
                }
                else try {
                    String p = (String) o;
                    total += Double.parseDouble(p);
                }
                catch (NumberFormatException nfe) {
                    isValid = false;
                    error(NON_SUMS, Messages.getString("StringMapAddsToOneValidator.mustAddToOne") + addsTo);
                }
            }
            
            // Values "0.5", "0.25" and 0.25 total exactly 1.0 and pass; "0.5" and "0.4" total 0.9,
            // which is off by 0.1, so they fail.
            if(Math.abs(addsTo - total) > 0.0001) {
                isValid = false;
                error(NON_SUMS, Messages.getString("StringMapAddsToOneValidator.mustAddToOne") + addsTo);
            }
            return isValid;
        }
        return isValid;
    }

    public void setAddsTo(String v) {
        try {
            // An unparsable value leaves the previous target in place.
            addsTo = Double.parseDouble(v);
        }
        catch (NumberFormatException e) {
            logger.error("could not parse value " + v + " for summed total", e);
        }
    }
}
