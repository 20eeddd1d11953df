/*
 * Models one US state as a location keyed by its FIPS code, carrying a name, an abbreviation and
 * an optional feature dataset of its shapes. It sits between the country and its counties: its
 * container is the UnitedStates singleton and its sub-location type is the county tag. Building
 * from a Property looks the state up by code in UsaUtils and copies name and dataset from the
 * result. The element form holds only the code, and reading an element replaces only that field.
 */
package ncsa.gis.location.us;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.utils.UsaUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A {@link Location} specific to a single United States state, identified by
 * its FIPS code and abbreviation.
 *
 * @see County
 *
 */
public class State
    extends AbstractLocation {
  public static final String TAG_SELF = "state";
  public static final String TAG_FIPS_CODE = "fips-code";
  private String fipsCode;
  private String abbreviation;

  public State(String fipsCode, String name, String stateAbbreviation, FeatureDataset featureDataset) {
    super(name, featureDataset);
    this.fipsCode = fipsCode;
    this.abbreviation = stateAbbreviation;
  }

  public State(Property property) {
    // Relies on UsaUtils knowing the code, since fromProperty reads fields from its result.
    fromProperty(property);
  }

  public String getType() {
    return TAG_SELF;
  }

  public Country getCountry() {
    // Every state returns the same shared INSTANCE, so all states report one country object.
    return UnitedStates.INSTANCE;
  }

  public String getFipsCode() {
    return fipsCode;

  }

  public Property asProperty() {
    return new Property(TAG_SELF, fipsCode, UnitedStates.ID, "location");
  }

  private void fromProperty(Property property) {
    fipsCode = property.getValue();
    State state = UsaUtils.getStateFromFipsCode(fipsCode);
    this.name = state.getName();
    this.featureDataset = state.getFeatureDataset();
  }

  public String getFullName() {
    // Full and short names are the same plain name, e.g. "Illinois" for both.
    return name;
  }

  public String getShortName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNameWithType() {
    return getShortName() + " " + getType();
  }

  public Location getContainingLocation() {
    return getCountry();
  }

  public String getSubLocationType() {
    // Links the hierarchy downward: callers asking what a state contains get the county tag.
    return County.TAG_SELF;
  }

  public Element asElement() {
    Element tagSelf = new DefaultElement(TAG_SELF);
    tagSelf.addAttribute(TAG_FIPS_CODE, fipsCode);
    return tagSelf;
  }

  public void initializeFromElement(Element element) {
    // Only the code is replaced; name, abbreviation and dataset keep their earlier values.
    fipsCode = element.attributeValue(TAG_FIPS_CODE);
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public void setAbbreviation(String abbreviation) {
    this.abbreviation = abbreviation;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof State) {
      State stateOther = (State) other;
      // Name and code must both match, while abbreviation and dataset are ignored, so two
      // "Illinois" states coded 17 are equal even if only one has shapes loaded.
      if (this.name.equals(stateOther.getName()) && this.fipsCode.equals(stateOther.getFipsCode())) {
        return true;
      }
    }
    return false;
  }
}
