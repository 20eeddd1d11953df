package ncsa.maeviz.ui.mappingeditor.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.map.PropertyMatch;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;

/**
 * Static methods that convert between RuleChain objects and 
 * MappingDatasets.  Notice that this is not an exact conversion.  Any sort of 
 * complex matchstatements (spanning multiple fields, for example) will be lost.
 * However, if you only deal with the fields displayed in rulechains, it 
 * should be equivalent.
 */
public class MappingSerializer {
    private static final Logger logger = Logger.getLogger(MappingSerializer.class);
    
    /**
     * Builds one RuleChain per PropertyMatch. Every statement of every clause becomes a Rule, and
     * consecutive statements on the same field are folded into one Rule joined by " and ".
     */
    public static List<RuleChain> chainsFromMapping(MappingDataset mappingData){
        MatchFilterMap mappingObj = mappingData.getFilterMap();
        List<PropertyMatch> mappings = mappingObj.getPropertyMatches();
        
        List<RuleChain> treeRoots = new LinkedList<RuleChain>();

        // convert each mapping into a tree
        for (PropertyMatch property : mappings){
            Map<String, String> keymap = property.getMap();
            // A match with no key map gets a single entry named "(Default)" holding its plain key.
            // mappingFromChains turns any one-entry map back into a plain key and drops that name.
            if (keymap == null || keymap.size() == 0){
                keymap = new HashMap<String, String>();
                keymap.put("(Default)", property.getKey());
            }
            
            List<MatchClause> clauses = property.getMatchFilter().getClauses();
            
            RuleChain root = new RuleChain();
            
            // "Clauses" in the tree represent conjunctions
            for (Object clauseObj: clauses){
                // The clause list is iterated as Object, so entries of any other type are logged
                // and skipped instead of throwing ClassCastException.
                if (!(clauseObj instanceof MatchClause)) {
                    logger.error("Clause is not MatchClause, is " + clauseObj.getClass().getCanonicalName());
                    continue;
                }
                MatchClause clause = (MatchClause) clauseObj;
                
                List<String> statements = clause.getSortedStatements();
                
                // Reset for each clause, so statements are folded only within one clause, never
                // across clauses.
                String lastField = "";
                String lastRuleWithoutField = "";
                for (String statement : statements){
                    //Cheating a little, since we know the precise format of the matchstatement string
                    //Possibly this should be a function in the MatchStatement class.
                    String[] array = statement.split(" ", 3);
                    // Each statement string is split as "<first> <field> <rest>", and the limit of
                    // 3 keeps the spaces inside the rest. A string with fewer than three parts
                    // throws ArrayIndexOutOfBoundsException.
                    String field = array[1];
                    String rule  = translateRuleToUserString(array[2]);
                    
                    // Only consecutive statements merge. Example: field speed with "GE 500" then
                    // "LT 900" replaces the previous Rule with ">= 500 and < 900". A third
                    // statement extends it again, because lastRuleWithoutField holds the merged
                    // text.
                    if (lastField.equals(field)){
                        rule = lastRuleWithoutField + " and " + rule;
                        root.remove(root.size() - 1);
                    }
                    
                    root.add(new Rule(field, rule));
                    lastField = field;
                    lastRuleWithoutField = rule;
                }
            }
            
            // The chain holds its rules in reverse of the sorted statement order.
            // mappingFromChains writes statements back in chain order and does not reverse them
            // again.
            Collections.reverse(root);
            // The key map is attached as it is, not copied.
            root.setKeys(keymap);
            
            treeRoots.add(root);
        }
        
        return treeRoots;
    }
    
    /**
     * Converts the matchstatement parameter to the human-readable format
     * 
     * Example:
     *   
     *    GE 500  ->  >= 500
     *    EQUALS a -> == a
     * 
     * @param ruleString
     * @return the human-readable rule
     */
    private static String translateRuleToUserString(String ruleString){
        // We put an extra space in front to make the regexps easier
        ruleString = " " + ruleString;
        // The padding space makes each keyword match only as a whole space-delimited token,
        // including one at the very start. substring(1) then removes the padding: "GE 500" -> " GE
        // 500" -> " >= 500" -> ">= 500".
        ruleString = ruleString
        .replaceAll(" GE ", " >= ")
        .replaceAll(" LE ", " <= ")
        .replaceAll(" LT ", " < ")
        .replaceAll(" GT ", " > ")
        .replaceAll(" EQUALS ", " == ")
        .replaceAll(" NEQUALS ", " != ");
        ruleString = ruleString.substring(1);
        return ruleString;
    }
    
    /**
     * @param data - The map editor's data.
     * @return A new MappingDataset (this is empty, it must still be 
     * published).
     * @throws IllegalArgumentException if this PropertyMatch is corrupt
     */
    public static MappingDataset mappingFromChains(List<RuleChain> data) throws IllegalArgumentException{
        // Inverse of chainsFromMapping. Each chain becomes one PropertyMatch with a single filter
        // and a single clause, so all of a chain's rules are ANDed together however many clauses
        // the loaded mapping had. The result has no type id or name; the caller sets them before
        // publishing.
        MatchFilterMap mapfilter = new MatchFilterMap();
        for (RuleChain root : data){
            MatchClause clause = new MatchClause();
            MatchFilter filter = new MatchFilter();
            filter.addClause(clause);
            
            PropertyMatch property = new PropertyMatch();
            property.setMatchFilter(filter);
            
            Map<String, String> map = root.getKeys();
            // A one-entry map is stored as a plain key using its only value, whatever the entry's
            // name. Empty or larger maps are stored as a map.
            if (map.size() == 1){
                String key = map.get(map.keySet().iterator().next());
                property.setKey(key);
            } else {
                property.setMap(map);
            }

            for (Rule rule: root){
                for(MatchStatement statement: ruleToMatchStatement(rule)){
                    clause.addStatement(statement);
                }
            }
            
            mapfilter.addPropertyMatch(property);
        }
        
        MappingDataset mapping = new MappingDataset();
        mapping.setFilterMap(mapfilter);
        
        return mapping;
    }
    
    /**
     * Turns one Rule into one MatchStatement per " and "-separated part, all on the rule's field.
     * A value that itself contains " and " is split as well.
     */
    private static List<MatchStatement> ruleToMatchStatement(Rule rule) {
        List<MatchStatement> statements = new LinkedList<MatchStatement>();
        
        String field = rule.getField();
        String combinedRuleString = rule.getRuleString();
        
        // conjunctions within one rule are separated by " and "
        String[] ruleStrings = combinedRuleString.split(" and ");
        
        
        for (String ruleString : ruleStrings){
            ruleString = ruleString.trim();
            // The operator is everything before the first space, letter, digit or quote, and the
            // trimmed rest is the value. Example: ">= 500" gives ">=" and "500". A part that
            // starts with a letter gets an empty operator.
            String operator = ruleString.split("[ A-Za-z0-9-_']", 2)[0];
            String value = ruleString.substring(operator.length()).trim();
            
            // handle text
            boolean quoted = value.startsWith("'");
            if (quoted) {
                // Every single quote is removed, not just the outer pair. A quoted number such as
                // '5' is still kept as text below.
                value = value.replaceAll("'", "");
            }
            
            MatchStatement statement;
            try {
                // The value is tried as an int, then as a double, and is otherwise kept as text.
                // "==" and "!=" are renamed only for text, so numeric comparisons keep the symbol.
                if (quoted) throw new NumberFormatException(value);
                int intValue = Integer.parseInt(value);
                statement = new MatchStatement(field, intValue, operator);
            } catch (NumberFormatException e) {
                try {
                    if (quoted) throw new NumberFormatException(value);
                    double doubleValue = Double.parseDouble(value);
                    statement = new MatchStatement(field, doubleValue, operator);
                } catch (NumberFormatException e2) {
                    // text comparisons use the EQUALS and NEQUALS relation names instead of "==" and "!="
                    if (operator.equals("==")){
                        operator = "EQUALS";
                    } else if (operator.equals("!=")){
                        operator = "NEQUALS";
                    }
                    statement = new MatchStatement(field, value, operator);
                }
            }
            
            
            statements.add(statement);
        }
        
        return statements;
    }
}
