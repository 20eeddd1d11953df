package ncsa.maeviz.decisionsupport;

import java.util.LinkedList;
import java.util.List;

/**
 * This class encapsulates a decision scheme which stores a list of alternatives
 * with each alternative stored as a collection of <DecisionSchemeElement>. In
 * addition to the alternatives, the scheme also stores the attributes that is
 * used for decision making. Each decision scheme will (should) be stored by a
 * name.
 */
public class DecisionScheme {

    private String schemeName;

    private List<DecisionSchemeElement> elements;

    /**
     * Initialize a decision scheme with a default name "Default Scheme Name"
     */
    public DecisionScheme() {

        schemeName = "Default Scheme Name";
        // Elements are kept in insertion order. getElement walks the linked list, so index lookups
        // take linear time.
        elements = new LinkedList<DecisionSchemeElement>();
    }

    /**
     * Initialize the decision scheme with the specified name
     * 
     * @param schemeName - the name of the scheme
     */
    public DecisionScheme(String schemeName) {

        this.schemeName = schemeName;
        elements = new LinkedList<DecisionSchemeElement>();
    }

    /**
     * Sets the name of the decision scheme.
     * 
     * @param schemeName the name of the scheme
     */
    public void setSchemeName(String schemeName) {

        this.schemeName = schemeName;
    }

    /**
     * Retrieves the name of the decision scheme.
     * 
     * @return the name of the decision scheme
     */
    public String getSchemeName() {

        return this.schemeName;
    }

    /**
     * Add a decision element to the scheme.
     * 
     * @param element the element that is added to the scheme
     */
    public void addDecisionSchemeElement(DecisionSchemeElement element) {

        elements.add(element);
    }

    /**
     * Removes the element from the scheme according to its order in the list.
     * 
     * @param index the index of the element to be removed
     */
    public void removeDecisionSchemeElement(int index) {

        // An int argument selects this index overload, not remove(Object). An index outside 0 to
        // size-1 throws IndexOutOfBoundsException.
        elements.remove(index);
    }

    /**
     * Removes a decision scheme element from the list
     * 
     * @param element the scheme element to be removed
     */
    public void removeDecisionSchemeElement(DecisionSchemeElement element) {

        // Only the first matching element is removed. DecisionSchemeElement does not override
        // equals, so the match is by identity, and a missing element leaves the list unchanged.
        elements.remove(element);
    }

    /**
     * Returns the decision scheme element stored at the specified index
     * 
     * @param index the index of the element
     * @return the decision scheme element placed at index
     */
    public DecisionSchemeElement getElement(int index) {

        return elements.get(index);
    }

    /**
     * Retrieves the number of alternatives in the scheme.
     * 
     * @return the number of alternatives
     */
    public int getNumberOfElements() {

        return elements.size();
    }

    /**
     * Retrieve the number of simulations defined for each element. Apparently,
     * number of simulations for all elements stored in this scheme is the same.
     * 
     * @return the number of simulations for each element
     */
    public int getNumberOfSimulations() {

        // Only the first element is read, so the scheme relies on all elements having the same
        // simulation count. An empty scheme reports 0.
        if (elements.size() > 0) {

            return elements.get(0).getNumSimulations();
        } else {
            return 0;
        }
    }

}
