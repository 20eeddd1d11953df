/*
 * A Rule pairs a field name with a rule string; equals and hashCode use both, so equal rules
 * collapse to one key in a HashMap.
 */
package ncsa.maeviz.ui.mappingeditor.types;

/**
 *  A rule object represents a fragment of a match statement
 */
public class Rule{
    /**
     * A new Rule starts with the placeholder rule "(rule)" and an empty field.
     */
    String ruleString = "(rule)";
    String field = "";
    
    public Rule(){
        
    }
    
    public Rule(String field, String ruleString){
        this.ruleString = ruleString;
        this.field = field;
    }
    
    /**
     * The field is the leading run of letters, "_" and "-", and the trimmed rest is the rule: "a_b
     * <= 3" gives "a_b" and "<= 3".
     */
    public Rule(String tableString){
        this.field      = tableString.split("[^a-zA-Z_-]", 2)[0];
        this.ruleString = tableString.substring(field.length()).trim();
    }
    
    @Override
    public String toString(){
        return field + " " + ruleString;
    }
    
    public String getRuleString() {
        return ruleString;
    }

    public void setRuleString(String uiString) {
        this.ruleString = uiString;
    }

    public String getField() {
        return field;
    }

    public void setField(String column) {
        this.field = column;
    }
    
    public boolean equals(Object o) {
        if (o instanceof Rule){
            Rule r = (Rule)o;
            return r.getField().equals(this.getField()) && r.getRuleString().equals(this.getRuleString());
        }
        return false;
    }
    
    public int hashCode() {
        return this.getField().hashCode() + getRuleString().hashCode();
    }
    
    /**
     * Copies by passing toString() back through the parsing constructor.
     */
    public Rule clone(){
        return new Rule(this.toString()); // easy -- doesnt have to change if new fields are added
    }
}
