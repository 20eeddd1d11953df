package ncsa.maeviz.ui.mappingeditor.types;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * RuleChain objects reflect a sequence of rules that apply to the same
 * branch of a mapping.  The nth rule in the list logically follows
 * from rule n-1.
 */
public class RuleChain extends LinkedList<Rule>{
    /**
     * RuleChains map to a set of keys.  The rules formed from this 
     * list apply to each database entry for the corresponding key 
     * in `keys',
     */
    private static final long serialVersionUID = 8328660513229159200L;
    Map<String, String> keys = new HashMap<String, String>();

    public void setKey(String key, String value){
        keys.put(key, value);
    }
    
    /**
     * The value argument is ignored; lookup is by key only.
     */
    public String getKey(String key, String value){
        return keys.get(key);
    }
    
    public Map<String, String> getKeys() {
        return keys;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public void setKeys(Map<String, String> keys) {
        this.keys = keys;
    }
    
    /**
     * Copies the key map but shares the Rule objects with the original.
     */
    public RuleChain clone() {
        RuleChain copy = new RuleChain();
        copy.keys.putAll(this.keys);
        copy.addAll(this);
        return copy;
    }
}
