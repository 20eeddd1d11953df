/*
 * Factory whose lookups all yield NoLocation.INSTANCE. Sub-region queries give empty lists,
 * parents are null, and realizeLocation returns its argument unchanged.
 */
package ncsa.gis.locations;

import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.types.Property;

public class NoLocationFactory implements LocationFactory {

	public Location createLocationFromProperty(Property prop) {
		return NoLocation.INSTANCE;
	}

	public List<String> getAllSubRegionTypes() {
		return new LinkedList<String>();
	}

	public Country getCountry(String shortName) {
		return NoLocation.INSTANCE;
	}

	/**
	 * A new list is built on each call, so callers may modify it.
	 */
	public List<? extends Location> getSubRegions(Location location) {
		return new LinkedList<Location>();
	}

	public Location realizeLocation(Location location) {
		return location;
	}

	public Location getParentRegion(Location loc) {
		return null;
	}

}
