/*
 * Represents the lowest level of the hierarchy, a subdistrict or village, identified by its
 * subdistrict code. getSubLocationType returns null because nothing lies below it. Municipality,
 * district and city are each found by passing the subdistrict code to TurkeyUtils. The displayed
 * kind comes from subDistrictType, which is set from a "0" or "1" code in the seven-argument
 * constructor or through setSubDistrictType. Only the code is written to a Property or XML
 * element.
 */
package ncsa.gis.location.turkey;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.location.turkey.utils.TurkeyUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class SubDistrict extends AbstractLocation {

  public static final String TAG_SELF = "subdistrict-village";
  public static final String TAG_SUBDIST_CODE = "subdistrict-code";

  private static final String TYPE_SUBDISTRICT = "Subdistrict";
  private static final String TYPE_VILLAGE = "Village";

  private String districtCode;
  private String municipalityCode;
  private String cityCode;
  private String subDistrictCode;
  /**
   * Holds "Subdistrict" or "Village" as display text. It stays null after the Property constructor
   * or an unrecognised type code unless setSubDistrictType is called, and then getFullName and
   * getNameWithType print "null" in its place.
   */
  private String subDistrictType;

  /**
   * @param subDistrictCode code of this subdistrict
   * @param type type of this subdistrict ("0" subdistrict, "1" village)
   * @param municipalityCode the code of the municipality of this subdistrict
   * @param cityCode the code of the city of this subdistrict
   * @param name name of this subdistrict
   * @param dataset FeatureDataset geometry of this subdistrict
   * @param districtCode the code of the district of this subdistrict
   */
  public SubDistrict(String subDistrictCode, String type, String municipalityCode, String districtCode, String cityCode, String name,
      FeatureDataset dataset) {
    super(name, dataset);
    // The code is trimmed, so " 1 " still maps to Village. Any other value, such as "2", prints a
    // message and leaves the type unset.
    if (type.trim().equals("0")) {
      this.subDistrictType = TYPE_SUBDISTRICT;
    } else if (type.trim().equals("1")) {
      this.subDistrictType = TYPE_VILLAGE;
    } else {
      System.out.println("Error - " + name + " " + subDistrictCode);
    }
    this.subDistrictCode = subDistrictCode;
    this.municipalityCode = municipalityCode;
    this.districtCode = districtCode;
    this.cityCode = cityCode;
  }

  public SubDistrict(Property property) {
    this.fromProperty(property);
  }

  public String getType() {
    return TAG_SELF;
  }

  public City getCity() {
    return TurkeyUtils.getCityFromCodeString(this.subDistrictCode);
  }

  public District getDistrict() {
    return TurkeyUtils.getDistrictFromCodeString(this.subDistrictCode);
  }

  public Municipality getMunicipality() {
    return TurkeyUtils.getMunicipalityFromCodeString(this.subDistrictCode);
  }

  public String getSubdistrictCode() {
    return this.subDistrictCode;
  }

  public String getFullName() {
    String subdistrictName = this.getName();
    String municipalityName = this.getMunicipality().getShortName();
    String districtName = this.getDistrict().getShortName();
    String cityName = this.getCity().getShortName();
    // The text uses the kind word instead of a fixed label. For example, the village Yenikoy under
    // Merkez municipality, Merkez district and Ankara city gives "Yenikoy Village, Merkez
    // Municipality, Merkez District, Ankara City".
    String fullName = subdistrictName + " " + this.getSubDistrictType() + ", " + municipalityName + " " + "Municipality" + ", "
        + districtName + " " + "District" + ", " + cityName + " " + "City";
    return fullName;
  }

  public String getShortName() {
    return this.name;
  }

  public String getNameWithType() {
    // Unlike the other levels, this appends the Subdistrict or Village kind rather than TAG_SELF.
    return this.getShortName() + " " + this.getSubDistrictType();
  }

  public Location getContainingLocation() {
    return this.getMunicipality();
  }

  public Property asProperty() {
    return new Property(TAG_SELF, this.subDistrictCode, Turkey.ID, "location");
  }

  private void fromProperty(Property property) {
    this.subDistrictCode = property.getValue();
    // Only name and dataset are copied from the looked-up object; subDistrictType is not, so it
    // stays null here.
    SubDistrict s = TurkeyUtils.getSubDistrictForCode(this.subDistrictCode);
    this.name = s.getName();
    this.featureDataset = s.getFeatureDataset();
  }
  
  public String getSubLocationType() {
    return null;
  }
  
  public Element asElement() {
    Element ret = new DefaultElement(TAG_SELF);
    ret.addAttribute(TAG_SUBDIST_CODE, this.subDistrictCode);
    return ret;
  }

  public void initializeFromElement(Element element) {
    // Only the code is restored; the type, name and dataset are untouched.
    this.subDistrictCode = element.attributeValue(TAG_SUBDIST_CODE);
  }
  
  public String getSubDistrictType() {
    return subDistrictType;
  }

  public void setSubDistrictType(String subDistrictType) {
    this.subDistrictType = subDistrictType;
  }

}
