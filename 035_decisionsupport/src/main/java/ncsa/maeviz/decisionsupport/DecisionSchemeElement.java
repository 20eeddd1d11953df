package ncsa.maeviz.decisionsupport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates all information related to a single alternative. Each
 * alternative is stored in a decision scheme class that is later used for
 * making decisions. Each alternative must have its own feature ID and code,
 * feature ID being a unique value to identify each element uniquely, and the
 * code being a reference to an external identifier used to retrieve the global
 * data. Each alternative also stores a collection of simulations that should be
 * performed to analyze the alternative. Each alternative can be associated with
 * any number of features using the feature-key pair hash table.
 * 
 */
public class DecisionSchemeElement {

    private String featureID;

    private String code;

    /**
     * Only the two-argument constructor creates this list and the feature map. After the
     * no-argument constructor both stay null, and the simulation and feature methods throw
     * NullPointerException.
     */
    private List<Simulation> simulations;

    private Map<String, Object> featureList;

    /**
     * Default class constructor used to initiate the class
     */
    public DecisionSchemeElement() {

    }

    /**
     * Initiate a decision scheme element with its corresponding feature ID and
     * code. Feature ID is a unique value to identify this element in the
     * decision support workflow. The code is a reference to an external
     * identifier that could be used to retrieve global parameters of interest.
     * 
     * @param featureID the feature ID of this element
     * @param code an external identifier to retrieve global parameters of
     *            interest
     */
    public DecisionSchemeElement(String featureID, String code) {

        this.featureID = featureID;
        this.code = code;
        simulations = new LinkedList<Simulation>();
        featureList = new HashMap<String, Object>();
    }

    /**
     * Adds a feature name and value that is associated with this element. The
     * feature name and value will be linked to this alternative.
     * 
     * @param featureName the name of the feature
     * @param featureValue the value of the feature
     */
    public void addFeature(String featureName, Object featureValue) {

        // A second value for the same feature name replaces the first one.
        featureList.put(featureName, featureValue);
    }

    /**
     * Retrieves the value of the feature associated with this element
     * 
     * @param featureName the name of the feature
     * @return the value of the feature
     */
    public Object getFeature(String featureName) {

        // Returns null both for an unknown name and for a feature stored as null.
        return featureList.get(featureName);
    }

    /**
     * Sets the code of this element. The code is a reference to an external
     * identifier used to retrieve global parameters of interest.
     * 
     * @param code the code
     */
    public void setCode(String code) {

        this.code = code;
    }

    /**
     * Return the code of this element. The code is a reference to an external
     * identifier used to retrieve global parameters of interest.
     * 
     * @return the code of this element.
     */
    public String getCode() {

        return this.code;
    }

    /**
     * Set the feature ID for this element. This feature ID should be unique for
     * each element stored in the decision scheme. Feature ID is used to
     * uniquely identify this element in the decision support workflow.
     * 
     * @param featureID the feature ID of this element
     */
    public void setFeatureID(String featureID) {

        // Uniqueness is not checked here or in DecisionScheme, so callers must keep IDs distinct.
        this.featureID = featureID;
    }

    /**
     * Returns the feature ID of this element.
     * 
     * @return the feature ID of the element.
     */
    public String getFeatureID() {

        return this.featureID;
    }

    /**
     * Adds a simulation to the list of simulations stored by this element.
     * 
     * @param simulation the simulation to be added
     */
    public void addSimulation(Simulation simulation) {

        simulations.add(simulation);
    }

    /**
     * Returns the simulation stored at the specified index in the list
     * 
     * @param index the index of the simulation
     * @return the simulation at the specified index
     */
    public Simulation getSimulation(int index) {

        // Indexes start at 0, and an index out of range throws IndexOutOfBoundsException.
        return simulations.get(index);
    }

    /**
     * Returns the number of simulations
     * 
     * @return the number of simulations
     */
    public int getNumSimulations() {

        return simulations.size();
    }

}
