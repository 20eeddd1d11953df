/*
 * Keeps static caches of cities, districts, municipalities and subdistricts, and fills each one
 * from LocationUtils2 only when a lookup misses. Child lists are cached under their parent object.
 * Single items are cached under their code string. The name lookups scan the cached lists, so they
 * load those lists first if needed. A failed load is logged and returns null without caching
 * anything, so the next call tries again. The class also builds a Location from a Property and
 * sums up a dataset's district properties as a string.
 */
package ncsa.gis.location.turkey.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.location.turkey.City;
import ncsa.gis.location.turkey.District;
import ncsa.gis.location.turkey.Municipality;
import ncsa.gis.location.turkey.SubDistrict;
import ncsa.gis.locations.Location;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;

public class TurkeyUtils {

    private static final Logger logger = Logger.getLogger(TurkeyUtils.class);

    /**
     * An empty list means the cities have not been loaded yet; getCities replaces this list with
     * the loader's own list.
     */
    private static List<City> cities = new LinkedList<City>();
    /**
     * These maps are keyed by the parent object, so a lookup hits only when the key matches by
     * equals and hashCode.
     */
    private static Map<City, List<District>> districtsInCity = new HashMap<City, List<District>>();
    private static Map<District, List<Municipality>> municipalitiesInDistrict = new HashMap<District, List<Municipality>>();
    private static Map<Municipality, List<SubDistrict>> subdistrictsInMunicipality = new HashMap<Municipality, List<SubDistrict>>();

    /**
     * getSubDistrictForCode is the only method that reads or writes this map.
     */
    private static Map<String, SubDistrict> codeToSubDistrict = new HashMap<String, SubDistrict>();
    /**
     * getMunicipalityFromCodeString and getMunicipalityForCode share this map, so an entry cached
     * by one serves the other.
     */
    private static Map<String, Municipality> codeToMunicipality = new HashMap<String, Municipality>();

    /**
     * getDistrictForCode and getDistrictFromCodeString share this map.
     */
    private static Map<String, District> codeToDistrict = new HashMap<String, District>();
    private static Map<String, City> codeToCity = new HashMap<String, City>();

    public static List<SubDistrict> getSubDistrictsInMunicipality(Municipality municipality) {
        logger.debug("Getting subdistrict for Municipality: " + municipality.getName());
        List<SubDistrict> subdistricts = subdistrictsInMunicipality.get(municipality);
        // A null from the map counts as not cached. If the loader returned null, that null is
        // stored and the next call loads again.
        if (subdistricts != null)
            return subdistricts;
        try {
            subdistricts =  LocationUtils2.getSubDistrictsFromCSV(municipality.getMunicipalityCode());
            subdistrictsInMunicipality.put(municipality, subdistricts);
            return subdistricts;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    public static SubDistrict getSubDistrictForCode(String subDistrictCode) {
        logger.debug("Getting subdistrict for code: " + subDistrictCode);
        SubDistrict subdistrict = codeToSubDistrict.get(subDistrictCode);
        if (subdistrict != null)
            return subdistrict;
        try {
            subdistrict =  LocationUtils2.getSubDistrictFromShapefile(subDistrictCode);
            codeToSubDistrict.put(subDistrictCode, subdistrict);
            return subdistrict;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    public static List<Municipality> getMunicipalitiesInDistrict(District district) {
        logger.debug("Getting municipality for district: " + district.getName());
        List<Municipality> municipalities = municipalitiesInDistrict.get(district);
        if (municipalities != null)
            return municipalities;
        try {
            municipalities =  LocationUtils2.getMunicipalitiesFromCSV(district.getDistrictCode());
            municipalitiesInDistrict.put(district, municipalities);
            return municipalities;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * A null code throws NullPointerException at the length check, before the try block. A
     * 12-character code "ABCDEFGHIJKL" is cut to "ABCDEFGHIJ". Shorter codes are used as they are.
     */
    public static Municipality getMunicipalityFromCodeString(String municipalityCode) {
        logger.debug("Getting municipality for code: " + municipalityCode);
        // municipality codes are the first 10 characters of a longer code
        if (municipalityCode.length() > 10)
            municipalityCode = municipalityCode.substring(0, 10);
        Municipality municipality = codeToMunicipality.get(municipalityCode);
        if (municipality != null)
            return municipality;
        try {
            municipality =  LocationUtils2.getMunicipalityFromShapefile(municipalityCode);
            codeToMunicipality.put(municipalityCode, municipality);
            return municipality;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * No truncation is done here, so a longer code is cached under its full string, as a separate
     * entry.
     */
    public static Municipality getMunicipalityForCode(String municipalityCode) {
        logger.debug("Getting municipality for code: " + municipalityCode);
        Municipality municipality = codeToMunicipality.get(municipalityCode);
        if (municipality != null)
            return municipality;
        try {
            municipality =  LocationUtils2.getMunicipalityFromShapefile(municipalityCode);
            codeToMunicipality.put(municipalityCode, municipality);
            return municipality;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * Matches the exact, case-sensitive name and returns the first district that matches. Returns
     * null if the city's districts could not be loaded or if no name matches.
     */
    public static District getDistrictFromName(String districtName, City city) {
        List<District> districts = getDistrictsInCity(city);
        if (districts == null)
            return null;
        for (District district : districts) {
            if (district.getName().equals(districtName))
                return district;
        }
        return null;
    }

    public static District getDistrictForCode(String districtCode) {
        logger.debug("Getting district for code: " + districtCode);
        District district = codeToDistrict.get(districtCode);
        if (district != null)
            return district;
        try {
            district =  LocationUtils2.getDistrictFromShapefile(districtCode);
            codeToDistrict.put(districtCode, district);
            return district;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    public static List<District> getDistrictsInCity(City city) {
        logger.debug("Getting district for city: " + city.getName());
        List<District> districts = districtsInCity.get(city);
        if (districts != null)
            return districts;
        try {
            districts =  LocationUtils2.getDistrictsFromCSV(city.getCityCode());
            districtsInCity.put(city, districts);
            return districts;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * With this cut, a longer code such as "ABCDEFGHIJ" is looked up as district "ABCDEF" and
     * shares its cache entry with getDistrictForCode.
     */
    public static District getDistrictFromCodeString(String districtCode) {
        logger.debug("Getting district for code: " + districtCode);
        // district codes are the first 6 characters of a longer code
        if (districtCode.length() > 6)
            districtCode = districtCode.substring(0, 6);
        District district = codeToDistrict.get(districtCode);
        if (district != null)
            return district;
        try {
            district =  LocationUtils2.getDistrictFromShapefile(districtCode);
            codeToDistrict.put(districtCode, district);
            return district;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    public static City getCityFromName(String cityName) {
        List<City> allCities = getCities();
        if (allCities == null)
            return null;
        for (City city : allCities) {
            if (city.getName().equals(cityName))
                return city;
        }
        return null;
    }

    /**
     * Only the first two characters key the city: "0612" is looked up and cached as "06".
     */
    public static City getCityFromCodeString(String cityCode) {
        logger.debug("Getting city for code: " + cityCode);
        if (cityCode.length() > 2)
            cityCode = cityCode.substring(0, 2);
        City city = codeToCity.get(cityCode);
        if (city != null)
            return city;
        try {
            city =  LocationUtils2.getCityFromShapefile(cityCode);
            codeToCity.put(cityCode, city);
            return city;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * Size zero is the "not loaded" test, so a loader that returns an empty list is called again
     * on every request.
     */
    public static List<City> getCities() {
        logger.debug("Getting cities");
        if (cities.size() != 0)
            return cities;
        try {
            cities =  LocationUtils2.getCitiesFromCSV();
            return cities;
        } catch (Throwable e) {
            logger.error("Failed", e);
        }
        return null;
    }

    /**
     * Names must match exactly. Any other property name gives null.
     */
    public static Location createLocationFromProperty(Property prop) {
        if (prop.getName().equals("city"))
            return new City(prop);
        if (prop.getName().equals("district"))
            return new District(prop);
        if (prop.getName().equals("municipality"))
            return new Municipality(prop);
        if (prop.getName().equals("subdistrict-village"))
            return new SubDistrict(prop);
        return null;
    }

    /**
     * Returns "none" when there are no location-category properties. Otherwise it joins the names
     * of the district properties only. Each name gets a trailing ", ", so districts A and B give
     * "A, B, ". Location properties with no district among them give an empty string.
     */
    public static String getLocationStringFromDataset(DatasetProperties dp) {
        List<Property> props = dp.getProperties();
        List<Property> locationProps = new LinkedList<Property>();
        for (Property prop : props) {
            // A null category is skipped before equals is called on it.
            if (prop.getCategory() == null)
                continue;
            if (prop.getCategory().equals("location"))
                locationProps.add(prop);
        }
        if (locationProps.size() == 0)
            return "none";
        StringBuffer buf = new StringBuffer();
        for (Property prop : locationProps) {
            if (prop.getName().equals("district")) {
                District district = new District(prop);
                buf.append(district.getName() + ", ");
            }
        }
        return buf.toString();
    }

}
