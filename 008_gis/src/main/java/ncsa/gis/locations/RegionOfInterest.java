package ncsa.gis.locations;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Messages;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.Platform;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryFinder;
import org.opengis.geometry.Envelope;

/**
 * RegionOfInterest defines a region of interest for a study within the GIS domain.  It is typically composed of a list
 * of Locations (countries, states, counties, etc).
 * <p/>
 *
 */
public class RegionOfInterest implements UserFacing {

    /**
     * The XML element tag associated with RegionsOfInterest.
     */
    public static final String TAG_SELF = "roi";

    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * Raw properties from addProperty and initializeFromElement; they become regions only in
     * initialize(). They are never cleared, so repeated loads accumulate.
     */
    private List<Property> properties = new LinkedList<Property>();
    /**
     * featureDataset holds the merged features of these regions. Adding straight to this list
     * skips that rebuild.
     */
    private List<Location> regions = new LinkedList<Location>();

    private Scenario scenario;
    private FeatureDataset featureDataset;

    /**
     * Creates a RegionOfInterest with an empty List of regions.  The method addLocation should be used to
     * add regions to this RegionOfInterest.
     */
    public RegionOfInterest() {
    }

    /**
     * The location needs a FeatureDataset; otherwise the rebuild logs a failure and featureDataset
     * stays null.
     */
    public RegionOfInterest(Location location) {
        regions.add(location);
        this.featureDataset = createFeatureDataset(location);
    }

    /**
     * Returns the bounds of the composite FeatureDataset of this RegionOfInterest.
     */
    public Envelope getBounds() throws IOException {
        // Throws NullPointerException when featureDataset is null: no regions yet, an empty
        // setRegions, or a failed rebuild.
        return featureDataset.getBounds();
    }

    /**
     * Returns a List of all of the Locations in this RegionOfInterest.
     * @return a List of all of the Locations in this RegionOfInterest
     */
    public List<Location> getRegions() {
        return regions;
    }

    /**
     * Sets the List of Locations that comprise this RegionOfInterest.  Note that this method will override any
     * previous calls to setRegions() and addLocation().
     * @param regions a LIst of all of the Locations for this RegionOfInterest
     */
    public void setRegions(List<Location> regions) {
        // The list is stored by reference. Locations in it without a FeatureDataset add no
        // geometry.
        this.regions = regions;

        if (regions.size() > 0) {
            this.featureDataset = createFeatureDataset(regions);
        } else {
            this.featureDataset = null;
        }
    }

    /**
     * The location is listed even without a dataset; it just adds no geometry.
     */
    public void addLocation(Location location) {
        regions.add(location);

        if (location.getFeatureDataset() != null) {
            this.featureDataset = createFeatureDataset(location);
        }
    }

    public Location getLocation(int index) {
        return regions.get(index);
    }

    public void addProperty(Property prop) {
        properties.add(prop);
    }

    /**
     * Returns the composite FeatureDataset for this RegionOfInterest.  This is the vector representation of the
     * feature that consolidates all of the geometries for this RegionOfInterest.  The bounding box of this
     * RegionOfInterest will be the same as the bounding box of it's FeatureDataset.
     * @return the composite FeatureDataset for this RegionOfInterest.  
     */
    public FeatureDataset getFeatureDataset() {
        return featureDataset;
    }

   /**
     * A RegionOfInterest has no single Property representation.
     *
     * @return always null.
     */
	public Property asProperty() {
		return null;
	}
    
    /**
     * Returns the scenario to which this RegionOfInterest is associated.
     * @return the scenario to which this RegionOfInterest is associated
     */
    public Scenario getScenario() {
        return scenario;
    }

    /**
     * Sets the scenario to which this RegionOfInterest is associated.
     * @param scenario the scenario to which this RegionOfInterest is associated
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    /**
	 * Returns the full name of this RegionOfInterest, the names of its regions joined by "; ".
	 * @return the full name of this RegionOfInterest.
	 */
	public String getFullName() {
        String name = "";
        // "NONE" matches NoLocation's name. Example: regions "Illinois" and "Ohio" give "Illinois;
        // Ohio".
        if (regions.size() == 0) {
            name = "NONE";
        }
        else {
            name = regions.get(0).getFullName();

            if (regions.size() > 1) {
                for (int i = 1; i < regions.size(); i++) {
                    name += "; " + regions.get(i).getFullName() ;
                }
            }
        }
        return name;
	}


    /**
     * Returns the number of regions in this  RegionOfInterest
     * @return number of regions in this  RegionOfInterest
     */
    public int getNumberOfRegions() {
        if (regions != null) {
            return regions.size();
        }
        return 0;
    }

    /**
     * Processes the list of properties and creates the list of regions for this RegionOfInterest.
     */
    public void initialize() {
        // Replaces any regions added earlier with ones built from every collected property.
        // setRegions rebuilds the dataset.
        List<Location> list = new LinkedList<Location>();

        for (Property prop : properties) {
            Location location = LocationUtils.createLocationFromProperty(prop);
            if (location != null)
                list.add(location);
        }

        this.setRegions(list);
    }


    /**
     * Returns this RegionOfInterest as an Element.
     * @return this RegionOfInterest as an Element.
     */
	public Element asElement() {
		Element self = new DefaultElement(TAG_SELF);
        if (getNumberOfRegions() == 0){
            return self;
        }
        for (Location region : this.getRegions()) {
            // Written as Property elements, which initializeFromElement reads back as "property"
            // children. NoLocation writes an empty Property.
            self.add(region.asProperty().asElement());

        }
		return self;
	}

    /**
     * Initializes this RegionOfInterest from an Element.
     * @param element Element describing this RegionOfInterest.
     */
	public void initializeFromElement(Element element) {
        if (element != null) {
            // Only direct "property" children are read, and they are appended to the properties
            // already collected.
            for (Iterator i = element.elementIterator("property"); i.hasNext();) {
                Element propertyElement = (Element) i.next();
                if (propertyElement != null) {
                    Property property = new Property();
                    property.initializeFromElement(propertyElement);
                    properties.add(property);
                }
            }
        }

        // Runs even for a null element, rebuilding regions from the properties collected so far.
        this.initialize();
	}


    /**
     * Merges the current composite's features with the new region's.
     */
    private FeatureDataset createFeatureDataset(Location region) {
        try {
            FeatureCollection collection = FeatureCollections.newCollection();

            // From addLocation, regions already holds the new location, so only the field being
            // null selects the else branch.
            if (featureDataset != null && (regions.size() != 0)) {
                collection.addAll(featureDataset.getFeatures());
                collection.addAll(region.getFeatureDataset().getFeatures());
            } else {
                collection.addAll(region.getFeatureDataset().getFeatures());
            }

            CollectionDataStore dataStore = new CollectionDataStore(collection);
            // Exposes the store's first type name.
            FeatureSource source = dataStore.getFeatureSource(dataStore.getTypeNames()[0]);

            FeatureDataset composite = new FeatureDataset();
            composite.setDataId(null);
            composite.setFeatureGeometryType("Polygon");
            composite.setFeatureSource(source);
            composite.setFriendlyName(Messages.getString("LocationUtils2.1"));

            // The style is reloaded from the bundle on every rebuild, and only the first parsed
            // style is used.
            URL url = Platform.getBundle("ncsa.gis").getResource("gisStyles/gis-boundary_1.0.sld");
            StyleFactory sf = StyleFactoryFinder.createStyleFactory();
            SLDParser sldParser = new SLDParser(sf, url);
            Style style = sldParser.readXML()[0];

            composite.setStyle(style);
            composite.setTypeId("regionOfInterest");
            return composite;

        } catch (Throwable t) {
            logger.error(ExceptionUtils.getFormattedErrorString("Failed in createFeatureDataset", t));
        }

        return null;
    }

    /**
     * Builds the composite from scratch, adding features in list order.
     */
    private FeatureDataset createFeatureDataset(List<Location> regions) {

        try {
            FeatureCollection collection = FeatureCollections.newCollection();

            for(Location region: regions) {
                if (region.getFeatureDataset() != null) {
                    collection.addAll(region.getFeatureDataset().getFeatures());
                }
            }

            CollectionDataStore dataStore = new CollectionDataStore(collection);
             FeatureSource source = dataStore.getFeatureSource(dataStore.getTypeNames()[0]);

            FeatureDataset featureDataset = new FeatureDataset();
            featureDataset.setDataId(null);
            featureDataset.setFeatureGeometryType("Polygon");
            featureDataset.setFeatureSource(source);
            featureDataset.setFriendlyName(Messages.getString("LocationUtils2.1"));

            URL url = Platform.getBundle("ncsa.gis").getResource("gisStyles/gis-boundary_1.0.sld");
            StyleFactory sf = StyleFactoryFinder.createStyleFactory();
            SLDParser sldParser = new SLDParser(sf, url);
            Style style = sldParser.readXML()[0];

            featureDataset.setStyle(style);
            featureDataset.setTypeId("regionOfInterest");
            return featureDataset;

        } catch (Throwable t) {
            logger.error(ExceptionUtils.getFormattedErrorString("Failed in createFeatureDataset", t));
        }

        return null;
    }

}
