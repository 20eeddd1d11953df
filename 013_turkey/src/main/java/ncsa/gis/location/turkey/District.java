/*
 * Represents a district identified by its district code, the level between a city and its
 * municipalities. getCity, getFullName and getContainingLocation find the city by passing the
 * district code, not the cityCode field, to TurkeyUtils.getCityFromCodeString. Building from a
 * Property restores name and dataset through getDistrictForCode, while the Property and the XML
 * element carry only the district code.
 */
package ncsa.gis.location.turkey;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.turkey.utils.TurkeyUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class District extends AbstractLocation {
  
  public static final String TAG_SELF = "district";
  public static final String TAG_DIST_CODE = "dist-code";

  private String cityCode;
  private String districtCode;

  public District(Property property) {
    this.fromProperty(property);
  }

  public District(String districtCode, String cityCode, String name, FeatureDataset dataset) {
    super(name, dataset);
    this.districtCode = districtCode;
    this.cityCode = cityCode;
  }

  public String getType() {
    return TAG_SELF;
  }

  public City getCity() {
    // A new lookup runs on each call, so getFullName and getContainingLocation each resolve the
    // city again.
    return TurkeyUtils.getCityFromCodeString(this.districtCode);
  }

  public String getDistrictCode() {
    return this.districtCode;
  }

  public String getFullName() {
    String districtName = this.getName();
    String cityName = this.getCity().getShortName();
    // For a district named Merkez whose city has the short name Ankara, this yields "Merkez
    // District, Ankara City".
    String fullName = districtName + " " + "District" + ", " + cityName + " " + "City";
    return fullName;
  }

  public String getShortName() {
    return this.getName();
  }

  public Location getContainingLocation() {
    return this.getCity();
  }

  public Property asProperty() {
    return new Property(TAG_SELF, this.districtCode, Turkey.ID, "location");
  }

  private void fromProperty(Property property) {
    this.districtCode = property.getValue();
    District d = TurkeyUtils.getDistrictForCode(this.districtCode);
    this.name = d.getName();
    this.featureDataset = d.getFeatureDataset();
  }
  
  public String getSubLocationType() {
    return "municipality";
  }

  public Element asElement() {
    Element ret = new DefaultElement(TAG_SELF);
    ret.addAttribute(TAG_DIST_CODE, this.districtCode);
    return ret;
  }

  public void initializeFromElement(Element element) {
    // Only the code is restored; name and feature dataset are left unchanged.
    this.districtCode = element.attributeValue(TAG_DIST_CODE);
  }

  public String getNameWithType() {
    return this.getShortName() + " " + this.getType();
  }
}
