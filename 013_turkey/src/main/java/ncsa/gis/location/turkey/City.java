/*
 * Represents a Turkish city as a location identified by its city code. The name and feature
 * dataset come either from the three-argument constructor or, for the Property constructor, from
 * the City that TurkeyUtils returns for the stored code. asProperty and asElement write only the
 * code, and initializeFromElement reads back only that code. The containing location is always the
 * shared Turkey.INSTANCE, and the level below a city is "district".
 */
package ncsa.gis.location.turkey;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.turkey.utils.TurkeyUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class City extends AbstractLocation {

  public static final String TAG_SELF = "city";
  public static final String TAG_CITY_CODE = "city-code";

  private String cityCode;

  public City(String cityCode, String name, FeatureDataset dataset) {
    super(name, dataset);
    this.cityCode = cityCode;
  }

  public City(Property property) {
    // Only the code is taken from the Property; name and dataset are copied from the City that
    // TurkeyUtils looks up for that code.
    this.fromProperty(property);
  }

  public String getType() {
    return TAG_SELF;
  }

  public Country getCountry() {
    return Turkey.INSTANCE;
  }

  public String getCityCode() {
    return cityCode;
  }

  public Property asProperty() {
    return new Property(TAG_SELF, cityCode, Turkey.ID, "location");
  }

  private void fromProperty(Property property) {
    this.cityCode = property.getValue();
    City c = TurkeyUtils.getCityFromCodeString(this.cityCode);
    this.name = c.getName();
    this.featureDataset = c.getFeatureDataset();
  }

  public String getFullName() {
    return this.name;
  }

  public String getShortName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Location getContainingLocation() {
    return this.getCountry();
  }

  public String getSubLocationType() {
    return "district";
  }

  public Element asElement() {
    Element ret = new DefaultElement(TAG_SELF);
    ret.addAttribute(TAG_CITY_CODE, this.cityCode);
    return ret;
  }

  public void initializeFromElement(Element element) {
    // Sets only the code; name and feature dataset keep whatever values they already had.
    this.cityCode = element.attributeValue(TAG_CITY_CODE);
  }

  public String getNameWithType() {
    return this.getShortName() + " " + this.getType();
  }

}
