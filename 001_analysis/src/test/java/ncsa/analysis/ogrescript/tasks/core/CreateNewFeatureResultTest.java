package ncsa.analysis.ogrescript.tasks.core;

import static org.junit.Assert.assertEquals;

import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.test.PluginRegistry;

import org.geotools.data.FeatureStore;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypes;
import org.junit.Test;

import com.vividsolutions.jts.geom.Polygon;

/**
 * The result dataset that create-new-result makes of the store of a new feature type.
 */
public class CreateNewFeatureResultTest {

	/**
	 * A store of polygons gives a result of polygons, so it gets a polygon style.
	 */
	@Test
	public void polygonStoreGivesPolygonResult() throws Exception {
		PluginRegistry.install();
		FeatureType type = FeatureTypes.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Polygon.class) }, "zones");
		FeatureStore store = (FeatureStore) new CollectionDataStore(new DefaultFeatureCollection("zones", type))
				.getFeatureSource();
		CreateNewFeatureResult task = new CreateNewFeatureResult();
		task.initialize(null, null, new Environment());
		task.setResultKey("output.zones");
		task.setTypeId("zones");
		task.setFeatureStore(store);

		task.wrappedExecute(null);

		assertEquals("Polygon", task.getResult().getFeatureGeometryType());
	}
}
