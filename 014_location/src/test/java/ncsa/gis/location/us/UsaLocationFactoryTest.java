/*
 * Looks up Illinois and Champaign County through the location factory registered for the United
 * States. It checks the county's FIPS code, the realized boundary and the full name. A second test
 * reads Tennessee and Shelby County straight from the bundled files through
 * LocalFileLocationUtils, with no factory. Boundaries are checked by whether they cover a given
 * point.
 */
package ncsa.gis.location.us;

import static ncsa.gis.test.Locations.covers;
import static ncsa.gis.test.Locations.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ncsa.gis.location.utils.LocalFileLocationUtils;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.LocationFactory;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.test.PluginBundles;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A state and a county of the United States looked up as the region of interest page does, from
 * the local PostGIS server when it runs (src/test/resources/postgis/postgis-server.sh of 018_utils),
 * else from the files of the bundle; and from the files alone.
 */
public class UsaLocationFactoryTest
{
	@BeforeClass
	public static void registry()
	{
		// Both installs run once for the class, before either test.
		PluginRegistry.install();
		PluginBundles.install();
	}

	@Test
	public void stateAndCountyAreLookedUp() throws Exception
	{
		LocationFactory factory = null;
		// Every country descriptor is scanned; if several share the name, the last one's factory
		// is kept.
		for (BaseDescriptor country : BaseDescriptorHelper.getDescriptorsForId(Country.EXT_PT)) {
			if ("United States of America".equals(country.getName()))
				factory = LocationUtils.getLocationFactory(country.getId());
		}
		// Fails when no country descriptor is named "United States of America".
		assertNotNull(factory);

		// find picks an entry by name from the country's sub-regions, and the entry is cast to
		// State.
		State illinois = (State) find(factory.getSubRegions(factory.getCountry(UnitedStates.ID)), "Illinois");
		County champaign = (County) find(factory.getSubRegions(illinois), "Champaign");
		assertEquals("17019", champaign.getFipsCode());

		// The listed county is realized before its boundary is checked; covers is called on the
		// realized county, not on the listed one.
		County county = (County) factory.realizeLocation(champaign);
		assertTrue(covers(county, -88.2, 40.1));
		assertEquals("Champaign County, Illinois", county.getFullName());
	}

	@Test
	public void bundledFilesGiveStateAndCounty() throws Exception
	{
		LocalFileLocationUtils files = new LocalFileLocationUtils();
		// The state is found by name in the file list, then fetched again by its FIPS code to get
		// its boundary.
		State tennessee = (State) find(files.getStates(), "Tennessee");
		assertEquals("TN", tennessee.getAbbreviation());
		assertTrue(covers(files.getState(tennessee.getFipsCode()), -86.8, 36.1));
		// The state code "47" is passed as a literal rather than taken from tennessee.
		County shelby = (County) find(files.getCounties("47"), "Shelby");
		assertTrue(covers(files.getCounty(shelby.getFipsCode()), -90.0, 35.15));
	}
}
