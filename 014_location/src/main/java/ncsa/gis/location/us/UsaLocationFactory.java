/*
 * Serves US locations through LocationFactory by delegating lookups to UsaUtils. Regions form a
 * fixed chain of country, states and counties: getSubRegions walks down it by type tag,
 * getParentRegion walks up it, and both return null past the ends. realizeLocation turns a state
 * or county that may carry only a code into one loaded by the utilities that
 * UsaUtils.getLocationUtils returns, geometry included.
 */
package ncsa.gis.location.us;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.location.utils.UsaUtils;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;

public class UsaLocationFactory
    implements LocationFactory {
  private static final Logger logger = Logger.getLogger(UsaLocationFactory.class);

  /**
   * A separate object from UnitedStates.INSTANCE, which State.getCountry and getParentRegion
   * return instead.
   */
  public static final UnitedStates country = new UnitedStates();

  public List<String> getAllSubRegionTypes() {
    List<String> result = new LinkedList<String>();
    result.add("State"); //$NON-NLS-1$
    result.add("County"); //$NON-NLS-1$
    return result;
  }

  public Country getCountry(String id) {
    // The id is ignored, because this factory knows a single country.
    return country;
  }

  public List<? extends Location> getSubRegions(Location region) {
    // A country yields all states and a state yields its counties; counties and any other type get
    // null.
    if (region.getType().equals("country")) {
      return UsaUtils.getStates();
    }
    else if (region.getType().equals(State.TAG_SELF)) {
      return UsaUtils.getCountiesInState((State) region);
    }
    else {
      return null;
    }
  }

  public Location createLocationFromProperty(Property property) {
    return UsaUtils.createLocationFromProperty(property);
  }

  public Location realizeLocation(Location location) {
    Location result = null;
    try {
      if (location instanceof State) {
        result = UsaUtils.getLocationUtils().getState(((State) location).getFipsCode());
      }
      else if (location instanceof County) {
        result = UsaUtils.getLocationUtils().getCounty(((County) location).getFipsCode());
      }
    }
    catch (Throwable t) {
      logger.error("Failed", t);
    }
    return result;
  }

  public Location getParentRegion(Location location) {
    if (location.getType().equals(State.TAG_SELF)) {
      return ((State) location).getCountry();
    }
    else if (location.getType().equals(County.TAG_SELF)) {
      // The parent state is looked up again from the county's FIPS code, not read from a stored
      // field.
      return UsaUtils.getStateFromFipsCode( ( (County) location).getFipsCode());
    }
    else {
      return null;
    }
  }

}
