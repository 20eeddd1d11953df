/*
 * Navigates the Turkish location hierarchy for callers that use the LocationFactory interface.
 * getSubRegions moves down one level and getParentRegion moves up one level, both choosing the
 * level from getType strings. createLocationFromProperty passes the work to TurkeyUtils.
 * realizeLocation reloads a location from shapefile data by its code.
 */
package ncsa.gis.location.turkey;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.location.turkey.utils.LocationUtils2;
import ncsa.gis.location.turkey.utils.TurkeyUtils;
import ncsa.gis.locations.AbstractLocation;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;

public class TurkeyLocationFactory implements LocationFactory {

  private static final Logger logger = Logger.getLogger(TurkeyLocationFactory.class);
    
  public static final String CITY = "City";
  public static final String DISTRICT = "District";
  public static final String MUNICIPALITY = "Municipality";
  public static final String SUBDISTRICT = "Subdistrict/Village";

  /**
   * A separate object from Turkey.INSTANCE; getCountry returns this one for any id, while
   * City.getCountry returns INSTANCE.
   */
  public static final Turkey country = new Turkey();

  public List<String> getAllSubRegionTypes() {
    // These are display labels in top-down order and differ from the getType strings, for example
    // "City" here against "city".
    List<String> ret = new LinkedList<String>();
    ret.add(CITY);
    ret.add(DISTRICT);
    ret.add(MUNICIPALITY);
    ret.add(SUBDISTRICT);
    return ret;
  }

  public Country getCountry(String id) {
    return TurkeyLocationFactory.country;
  }

  public List<? extends Location> getSubRegions(Location containingLocation) {
    // The level is chosen by the type string alone before the cast. Any other type, including
    // "subdistrict-village", has no children here and yields null.
    if (containingLocation.getType().equals("country")) {
      return TurkeyUtils.getCities();
    } else if (containingLocation.getType().equals("city")) {
      return TurkeyUtils.getDistrictsInCity((City) containingLocation);
    } else if (containingLocation.getType().equals("district")) {
      return TurkeyUtils.getMunicipalitiesInDistrict((District) containingLocation);
    } else if (containingLocation.getType().equals("municipality")) {
      return TurkeyUtils.getSubDistrictsInMunicipality((Municipality) containingLocation);
    } else {
      return null;
    }
  }

  public Location getParentRegion(Location location) {
    // Each level below city resolves its parent from its own code through TurkeyUtils, and any
    // unmatched type returns null.
    if (location.getType().equals("city")) {
      return ((City) location).getCountry();
    } else if (location.getType().equals("district")) {
      return TurkeyUtils.getCityFromCodeString(((District)location).getDistrictCode());
    } else if (location.getType().equals("municipality")) {
      return TurkeyUtils.getDistrictFromCodeString(((Municipality)location).getMunicipalityCode());
    } else if (location.getType().equals("subdistrict-village")) {
      return TurkeyUtils.getMunicipalityFromCodeString(((SubDistrict)location).getSubdistrictCode());
    } else {
      return null;
    }
  }

  public Location createLocationFromProperty(Property property) {
    return TurkeyUtils.createLocationFromProperty(property);
  }

  public Location realizeLocation(Location searchLocation) {
    // Dispatch uses the runtime class and passes only the code, so a search location needs just
    // its code set, as after initializeFromElement. Other location types return null.
    try {
      AbstractLocation foundLocation = null;

      if (searchLocation instanceof City) {
        foundLocation = LocationUtils2.getCityFromShapefile(((City)searchLocation).getCityCode());

      } else if (searchLocation instanceof District) {
        foundLocation = LocationUtils2.getDistrictFromShapefile(((District)searchLocation).getDistrictCode());

      } else if (searchLocation instanceof Municipality) {
        foundLocation = LocationUtils2.getMunicipalityFromShapefile(((Municipality)searchLocation).getMunicipalityCode());

      } else if (searchLocation instanceof SubDistrict) {
        foundLocation = LocationUtils2.getSubDistrictFromShapefile(((SubDistrict)searchLocation).getSubdistrictCode());

      }
      
      return foundLocation;

    } catch (Throwable e1) {
      logger.error("Failed", e1);
      return null;
    }
  } 
}
