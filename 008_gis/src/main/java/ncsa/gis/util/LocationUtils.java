/*
 * Turns dataset location properties into Location objects and display text, and wraps GeoTools
 * features as styled feature datasets. Location factories are found by id in the
 * "ncsa.gis.locationFactories" extension registry and built from their "class" attribute.
 * createLocationFromProperty uses the property's type as that id, and getLocationStringFromDataset
 * calls it for each location property. Factory and dataset failures are logged and returned as
 * null rather than thrown, so callers must check for null.
 */
package ncsa.gis.util;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;

/**
 * Class LocationUtils provides a variety of services together with location object in GIS.
 * 
 */
public class LocationUtils {
	private static final Logger logger = Logger.getLogger(LocationUtils.class);

	/**
	 * Walks up the containment chain recursively and returns the first location, starting with loc
	 * itself, whose type is exactly "country".
	 */
	public static Location getCountryFromLocation(Location loc) {
		if(loc.getType().equals("country"))
			return loc;
		else
			return getCountryFromLocation(loc.getContainingLocation());
	}
	
	public static LocationFactory getLocationFactory(String locationFactoryId) {
		// Catching Throwable means class-loading and cast failures also come back as null after
		// logging.
		try {
			return (LocationFactory) BaseDescriptorHelper.createFromAttribute(
					"class", 
					BaseDescriptorHelper.getDescriptorById(
							locationFactoryId,
							"ncsa.gis.locationFactories",
							BaseDescriptor.class));
		}
		catch (Throwable t) {
			logger.error(ExceptionUtils.getFormattedErrorString("Failed in getLocationFactory: " + locationFactoryId, t));
			return null;
		}
	}
	
	public static Location createLocationFromProperty(Property prop) {
		LocationFactory locFac = getLocationFactory(prop.getType());
		if(locFac == null)
			return null;
		return locFac.createLocationFromProperty(prop);
	}

	public static String getLocationStringFromDataset(DatasetProperties dsProperties) {
		List<Property> props = dsProperties.getProperties();
		List<Property> locProps = new LinkedList<Property>();
		for(Property prop : props) {
			// Only properties whose category is exactly "location" count, and a null category is
			// skipped instead of throwing.
			if(prop.getCategory() != null && prop.getCategory().equals("location")) {
				locProps.add(prop);
			}
		}

		// With no location properties the text is "none", but if no factory yields a location the
		// result is an empty string.
		if(locProps.size() == 0) {
			return "none";
		}

		StringBuffer buffer = new StringBuffer();
		for(Property prop : locProps) {
			Location loc = createLocationFromProperty(prop);
			if(loc == null)
				continue;
			// Every name gets a trailing ", ", including the last, so two locations A and B give
			// "A, B, ".
			buffer.append(loc.getFullName()).append(", ");
		}
		return buffer.toString();
	}
	
   public static FeatureDataset createFeatureDataset(Feature feature) {
	   FeatureCollection materialized = FeatureCollections.newCollection();
	      materialized.add(feature);
           return createFeatureDataset(materialized);        
    }
   
   public static FeatureDataset createFeatureDataset(FeatureCollection featureCollection) {
	      try {
	         // The store exposes the collection under its feature type names and only the first is
	         // used, so features of other types in a mixed collection are not reached through
	         // fSource.
	         CollectionDataStore store = new CollectionDataStore(featureCollection);
	         FeatureSource fSource = store.getFeatureSource(store.getTypeNames()[0]);
	         FeatureDataset fds = new FeatureDataset();
	         fds.setDataId(null);
	         // The geometry type and style are fixed whatever geometry the features hold; the
	         // style is the first one read from the SLD file in the ncsa.gis bundle.
	         fds.setFeatureGeometryType("Polygon");
	         fds.setFeatureSource(fSource);
	         fds.setFriendlyName(ncsa.gis.Messages.getString("LocationUtils2.1")); //$NON-NLS-1$
	         URL url = Platform.getBundle("ncsa.gis").getResource("gisStyles/gis-boundary_1.0.sld");
	         StyleFactory sf = CommonFactoryFinder.getStyleFactory(GeoTools.getDefaultHints());
	         SLDParser sldParser = new SLDParser(sf, url);
	         Style[] styles = sldParser.readXML();        
	         fds.setStyle(styles[0]);
	         fds.setTypeId("regionOfInterest");

	         return fds;
	      }
	      catch (Throwable t) {
	         logger.error(ExceptionUtils.getFormattedErrorString("Failed in createFeatureDataset", t));
	         return null;
	      }
   }

}
