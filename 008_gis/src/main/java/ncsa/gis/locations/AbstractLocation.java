package ncsa.gis.locations;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.UserFacing;

/**
 * Holds the name, dataset and scenario. Subclasses supply the type, naming, Property and XML
 * forms.
 */
public abstract class AbstractLocation implements UserFacing, Location {
	
	protected String name;
	
	protected FeatureDataset featureDataset;
	
	protected Scenario scenario;

	public AbstractLocation() {}

    public AbstractLocation(String name, FeatureDataset featureDataset) {
    	this.name = name;
    	this.featureDataset = featureDataset;
    }
	
	/**
     * Returns the scenario to which this Location is associated.
     * @return the scenario to which this Location is associated
     */
    public Scenario getScenario() {
        return scenario;
    }

    /**
     * Sets the scenario to which this Location is associated.
     * @param scenario the scenario to which this Location is associated
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }


	/**
	 * Returns the FeatureDataset for this Location
	 * @return - FeatureDataset for this Location
	 */
    public FeatureDataset getFeatureDataset() {
		return featureDataset;
	}
    
    public String getName() {
		return name;
	}
    
	/**
	 * Compares this name with the other location's short name. This matches name order only where
	 * short name equals name, as in Country and LocationProxy. A null name throws.
	 */
	public int compareTo(Location location) {
		return name.compareTo(location.getShortName());
	}
}
