/*
 * Models one US county as a location keyed by its FIPS code, with a display name and an optional
 * feature dataset of its shapes. A county is built either directly or from a Property whose value
 * is the code. In the second case, name and dataset are copied from the county that UsaUtils
 * returns for that code. The containing state is never stored: each getState or
 * getContainingLocation call resolves it again from the code. XML output carries only the FIPS
 * code attribute.
 */
package ncsa.gis.location.us;

import ncsa.gis.Messages;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.utils.UsaUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A {@link Location} specific to a single United States county, identified by
 * its FIPS code.
 *
 * @see State
 *
 */
public class County
    extends AbstractLocation {
  public static final String TAG_SELF = "county";
  public static final String TAG_FIPS_CODE = "fips-code";
  private String fipsCode;

  public County(Property property) {
    // Needs UsaUtils to know the code, because fromProperty reads name and dataset from the county
    // that the lookup returns.
    fromProperty(property);
  }

  public County(String fipsCode, String name, FeatureDataset featureDataset) {
    super(name, featureDataset);
    this.fipsCode = fipsCode;
  }

  public String getType() {
    return TAG_SELF;
  }

  public State getState() {
    return UsaUtils.getStateFromFipsCode(fipsCode);
  }

  public String getFipsCode() {
    return fipsCode;
  }

  /**
   * For a county named "Cook" in state "Illinois" this gives "Cook", then the localized County.0
   * text, then ", Illinois".
   */
  public String getFullName() {
    String county_name = getName();
    String state_name = getState().getName();
    return county_name + Messages.getString("County.0") + ", " + state_name; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getShortName() {
    return getName();
  }

  public Location getContainingLocation() {
    return getState();
  }

  public Property asProperty() {
    return new Property(TAG_SELF, fipsCode, UnitedStates.ID, "location");
  }

  private void fromProperty(Property property) {
    fipsCode = property.getValue();
    County temp_county = UsaUtils.getCountyForFips(fipsCode);
    this.name = temp_county.getName();
    featureDataset = temp_county.getFeatureDataset();
  }

  /**
   * Counties are the finest level here, so no sub-location type is reported.
   */
  public String getSubLocationType() {
    return null;
  }

  public Element asElement() {
    Element tagSelf = new DefaultElement(TAG_SELF);
    tagSelf.addAttribute(TAG_FIPS_CODE, fipsCode);
    return tagSelf;
  }

  public void initializeFromElement(Element element) {
    // Replaces only the code; name and dataset keep whatever they held before.
    fipsCode = element.attributeValue(TAG_FIPS_CODE);
  }

  public String getNameWithType() {
    return getShortName() + " " + getType();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof County) {
      County countyOther = (County) other;
      // Both name and FIPS code must match, so two counties coded 17031 with different names are
      // unequal.
      if (this.name.equals(countyOther.getName()) && this.fipsCode.equals(countyOther.getFipsCode())) {
        return true;
      }
    }
    return false;
  }
}
