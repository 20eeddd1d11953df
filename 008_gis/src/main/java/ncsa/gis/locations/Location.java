package ncsa.gis.locations;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.types.Property;

/**
 * A base type for a region, state, county, etc.
 *
 */
public interface Location extends Comparable<Location> {

    /**
     * Returns the full name of this location
     * @return the full name of this location.
     */
	public String getFullName();
	
    /**
     * Returns the short name of this location
     * @return the short name of this location.
     */
	public String getShortName();
	
	/**
	 * Name qualified by its type. LocationProxy and NoLocation return null, so callers must accept
	 * null.
	 */
	public String getNameWithType();

	/**
     * Returns the type of this Location.
     * @return the type of this Location
     */
    public String getType();

    /**
	 * Returns the FeatureDataset for this Location
	 * @return - FeatureDataset for this Location
	 */
    public FeatureDataset getFeatureDataset();

    /**
     * Returns the property that can be used to recreate this Location using
     * the type "location".
     *
     * @return a Property that is used to create this object. type == location.
     *  property name == the type of location.getName()
     */
    public Property asProperty();

    /**
     * Returns the scenario to which this Location is associated.
     * @return the scenario to which this Location is associated
     */
	public Scenario getScenario();

	/**
     * Sets the scenario to which this Location is associated.
     * @param scenario the scenario to which this Location is associated
     */
	public void setScenario(Scenario scenario);

	/**
	 * Parent in the location hierarchy; null for countries, proxies and NoLocation.
	 */
	public Location getContainingLocation();

	/**
	 * Type name of the child locations; null where a location has none.
	 */
	public String getSubLocationType();
}
