/*
 * Represents a municipality identified by its municipality code, the level below a district.
 * getCity and getDistrict both pass that same code to TurkeyUtils, and getContainingLocation
 * returns the district, so going upward runs municipality, district, city, then the country. Only
 * the municipality code goes into the Property and the XML element. The Property constructor fills
 * in name and dataset from the Municipality that getMunicipalityForCode returns.
 */
package ncsa.gis.location.turkey;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.turkey.utils.TurkeyUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class Municipality extends AbstractLocation {

  public static final String TAG_SELF = "municipality";
  public static final String TAG_MUNI_CODE = "municipality-code";

  private String cityCode;
  private String districtCode;
  private String municipalityCode;

  public Municipality(Property property) {
    this.fromProperty(property);
  }

  /**
   * @param municipalityCode the code of the municipality
   * @param cityCode the code of the city of this municipality
   * @param name name of this municipality
   * @param dataset FeatureDataset geometry of this municipality
   * @param districtCode the code of the district of this municipality
   */
  public Municipality(String municipalityCode, String districtCode, String cityCode, String name, FeatureDataset dataset) {
    super(name, dataset);
    this.municipalityCode = municipalityCode;
    this.districtCode = districtCode;
    this.cityCode = cityCode;
  }

  public String getType() {
    return TAG_SELF;
  }

  public City getCity() {
    // The city is found from the municipality code itself, not from the cityCode field.
    return TurkeyUtils.getCityFromCodeString(this.municipalityCode);
  }

  public District getDistrict() {
    return TurkeyUtils.getDistrictFromCodeString(this.municipalityCode);
  }

  public String getMunicipalityCode() {
    return this.municipalityCode;
  }

  public String getFullName() {
    String municipalityName = this.getName();
    String cityName = this.getCity().getShortName();
    String districtName = this.getDistrict().getShortName();
    // Each call runs two TurkeyUtils lookups. For example, Merkez in Merkez district of Ankara
    // gives "Merkez Municipality, Merkez District, Ankara City".
    String fullName = municipalityName + " " + "Municipality" + ", " + districtName + " " + "District" + ", " + cityName
        + " " + "City";
    return fullName;
  }

  public String getShortName() {
    return this.getName();
  }

  public Location getContainingLocation() {
    return this.getDistrict();
  }

  public Property asProperty() {
    return new Property(TAG_SELF, this.municipalityCode, Turkey.ID, "location");
  }

  private void fromProperty(Property property) {
    // The Property value is the municipality code written by asProperty, and it is looked up again
    // here to obtain name and geometry.
    this.municipalityCode = property.getValue();
    Municipality m = TurkeyUtils.getMunicipalityForCode(this.municipalityCode);
    this.name = m.getName();
    this.featureDataset = m.getFeatureDataset();
  }

  public String getSubLocationType() {
    return "subdistrict-village";
  }

  public Element asElement() {
    Element ret = new DefaultElement(TAG_SELF);
    ret.addAttribute(TAG_MUNI_CODE, this.municipalityCode);
    return ret;
  }

  public void initializeFromElement(Element element) {
    // Only the code is restored; name and dataset keep their existing values.
    this.municipalityCode = element.attributeValue(TAG_MUNI_CODE);
  }

  public String getNameWithType() {
    return this.getShortName() + " " + this.getType();
  }

}
