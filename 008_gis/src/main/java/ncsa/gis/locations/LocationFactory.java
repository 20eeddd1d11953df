/*
 * Contract for services that turn Properties or short names into concrete Locations, and that walk
 * the region hierarchy between parent regions and their sub-regions.
 */
package ncsa.gis.locations;

import java.util.List;

import ncsa.tools.common.types.Property;

public interface LocationFactory {
	public static final String EXT_PT = "ncsa.gis.locationFactories";

	public Location realizeLocation(Location location);

	public Country getCountry(String shortName);

	public Location createLocationFromProperty(Property prop);

	public List<String> getAllSubRegionTypes();
	
	public List<? extends Location> getSubRegions(Location location);
	
	public Location getParentRegion(Location loc);
}
