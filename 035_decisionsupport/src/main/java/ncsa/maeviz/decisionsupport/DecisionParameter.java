package ncsa.maeviz.decisionsupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The decision parameter class provides a framework to store the decision
 * attributes of a decision scheme. Basically, it stores any number of decision
 * attributes (i.e. parameters) as key-value pairs.
 */
public class DecisionParameter {

    /**
     * Values and categories live in two maps with the same keys; add and remove always update
     * both, so every value key has a category.
     */
    private Map<String, Double> decisionAttributes = new HashMap<String, Double>();

    private Map<String, String> attributeCategory = new HashMap<String, String>();

    /**
     * Adds an attribute to the decision attributes to be that used for analysis
     * 
     * @param name the name of the attribute
     * @param category the category this decision attribute belongs to
     * @param value the value of the decision attribute
     */
    public void addDecisionAttribute(String name, String category, double value) {

        // Adding a name that already exists replaces both its value and its category.
        decisionAttributes.put(name, value);
        attributeCategory.put(name, category);
    }

    /**
     * Removes the decision attribute
     * 
     * @param name the name of the decision attribute
     */
    public void removeDecisionAttribute(String name) {

        decisionAttributes.remove(name);
        attributeCategory.remove(name);
    }

    /**
     * Returns the value of the decision attribute. If attribute does not exist
     * then function returns a value of 0.0
     * 
     * @param name name of the decision attribute
     * @return the value of the attribute
     */
    public double getDecisionAttribute(String name) {

        double value = 0.0;

        // This check is needed because unboxing the null returned for an unknown name would throw
        // NullPointerException.
        if (decisionAttributes.containsKey(name)) {
            value = decisionAttributes.get(name);
        }

        return value;
    }

    /**
     * Returns the number of decision attributes stored in this class
     * 
     * @return the number of decision attributes
     */
    public int getNumberOfDecisionAttributes() {

        return decisionAttributes.size();
    }

    /**
     * Returns the sum of all decision parameters that belong to a specific
     * category.
     * 
     * @param category the name of the category
     * @return the sum of all decision attributes belonging to the specified
     *         category
     */
    public double getCategoryValue(String category) {

        double total = 0;

        Iterator<String> itr = decisionAttributes.keySet().iterator();

        while (itr.hasNext()) {

            String attributeName = itr.next();

            // Categories match case-insensitively. A null category argument matches nothing, and
            // an empty map gives 0.
            if (attributeCategory.get(attributeName).equalsIgnoreCase(category)) {

                total += decisionAttributes.get(attributeName);
            }
        }

        return total;
    }

}
