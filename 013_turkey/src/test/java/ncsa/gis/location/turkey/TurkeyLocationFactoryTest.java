package ncsa.gis.location.turkey;

import static ncsa.gis.test.Locations.covers;
import static ncsa.gis.test.Locations.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
 * A city and a district of Turkey looked up as the region of interest page does: the country
 * registered in plugin.xml, its factory, the lists of the bundle and the boundaries of its
 * shapefiles.
 */
public class TurkeyLocationFactoryTest
{
	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
		PluginBundles.install();
	}

	@Test
	public void cityAndDistrictAreLookedUp() throws Exception
	{
		LocationFactory factory = null;
		for (BaseDescriptor country : BaseDescriptorHelper.getDescriptorsForId(Country.EXT_PT)) {
			if ("Turkey".equals(country.getName()))
				factory = LocationUtils.getLocationFactory(country.getId());
		}
		assertNotNull(factory);

		City istanbul = (City) find(factory.getSubRegions(factory.getCountry(Turkey.ID)), "Istanbul");
		District kadikoy = (District) find(factory.getSubRegions(istanbul), "Kadikoy");
		assertEquals("340002", kadikoy.getDistrictCode());

		City city = (City) factory.realizeLocation(istanbul);
		assertTrue(covers(city, 28.98, 41.01));
		District district = (District) factory.realizeLocation(kadikoy);
		assertTrue(covers(district, 29.05, 40.98));
		assertEquals("Kadikoy District, Istanbul City", district.getFullName());
	}
}
