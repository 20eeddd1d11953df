/*
 * Holds what an attenuation event lookup produces: mechanism names, one mechanism per attenuation,
 * weights kept as strings, and a flag. attenuationWeightValues returns those weights as numbers.
 */
package ncsa.maeviz.hazard.types;

import java.util.HashMap;
import java.util.Map;

public class AttenuationEventInfo {
    public String[] mechanisms;
    public Map<String, String> attenuationMechanismMap;
    public Map<String, String> attenuationWeights;
    public boolean isFaultTypeUserDefined;
    
    /**
     * Each weight string is parsed to a Double. A value that is null or not a number is dropped
     * silently, so "0.5" becomes 0.5 and "abc" leaves its key out of the result.
     */
    public Map<String, Double> attenuationWeightValues() {
        Map<String,Double> rv = new HashMap<String,Double>();
        for (Map.Entry<String,String> entry : attenuationWeights.entrySet()) {
            try {
                Double d = Double.valueOf(entry.getValue());
                rv.put(entry.getKey(), d);
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
        
        return rv;
    }
}
