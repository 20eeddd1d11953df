package ncsa.gis.network.analyses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.SchemaProvider;
import ncsa.tools.test.PluginRegistry;

import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

/**
 * A line shapefile ingested as a street network, as the network ingest page has it done, and the
 * shortest path analysis run on it from a recipe, as its wizard runs it.
 */
public class ShortestPathAnalysisTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Roads a (1-2), b (2-4), c (1-3), d (3-4) and e (1-4): 1 to 4 costs 2 by a and b, 6 by c and
	 * d, 5 by e.
	 */
	@Test
	public void shortestPathTakesTheCheapestLinks() throws Exception {
		PluginRegistry.install();
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath());
		LocalRepository cache = new LocalRepository();
		assertTrue(cache.initializeConnection(params));
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);

		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", LineString.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 5),
				AttributeTypeFactory.newAttributeType("fromnode", Integer.class),
				AttributeTypeFactory.newAttributeType("tonode", Integer.class),
				AttributeTypeFactory.newAttributeType("twoway", Integer.class),
				AttributeTypeFactory.newAttributeType("len_mile", Double.class) }, "roads");
		double[][] nodes = { {}, { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };
		Object[][] roads = { { "a", 1, 2, 1.0 }, { "b", 2, 4, 1.0 }, { "c", 1, 3, 1.0 }, { "d", 3, 4, 5.0 },
				{ "e", 1, 4, 5.0 } };
		GeometryFactory gf = new GeometryFactory();
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] road : roads) {
			double[] from = nodes[(Integer) road[1]];
			double[] to = nodes[(Integer) road[2]];
			features.add(type.create(new Object[] {
					gf.createLineString(new Coordinate[] { new Coordinate(from[0], from[1]),
							new Coordinate(to[0], to[1]) }), road[0], road[1], road[2], 0, road[3] }));
		}
		File shp = new File(folder.newFolder("source"), "roads.shp");
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		((FeatureStore) store.getFeatureSource("roads")).addFeatures(features);

		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName("Roads");
		properties.setTypeId("ncsa.gis.network.schemas.streetNetwork.v1.0");
		properties.setDataFormat(NetworkDataset.TAG_FORMAT);
		properties.setGeometryType("LineString");
		properties.setFeatureTypeName("roads");
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(properties.getTypeId())));
		// as the field information page gives it
		properties.setMetadata(new TableMetadata());
		List<URI> files = new ArrayList<URI>();
		for (String extension : new String[] { "shp", "shx", "dbf" }) {
			files.add(new File(shp.getParentFile(), "roads." + extension).toURI());
		}
		DatasetId id = cache.ingest(properties, store, files, new FakeProgressMonitor());
		NetworkDataset network = (NetworkDataset) cache.retrieveDataset(id, new FakeProgressMonitor(), null);

		Recipe recipe = new Recipe();
		recipe.setAnalysisId(ShortestPathAnalysis.ID);
		DatasetParameter networkParameter = new DatasetParameter(network, new DatasetId(), network.getTypeId());
		networkParameter.setName("network");
		recipe.setParameters(Arrays.<AnalysisParameter> asList(networkParameter, attribute("startNodeId", "1"),
				attribute("endNodeId", "4"), attribute("costField", "len_mile"), attribute("resultName", "Path")));
		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null, recipe);
		assertTrue(job.getResult().getMessage(), job.getResult().isOK());

		FeatureDataset path = (FeatureDataset) job.getResultByName("shortestpath");
		assertEquals("Path", path.getFriendlyName());
		List<String> names = new ArrayList<String>();
		for (Object o : path.getFeatures()) {
			names.add((String) ((Feature) o).getAttribute("name"));
		}
		Collections.sort(names);
		assertEquals("[a, b]", names.toString());
	}

	private AttributeParameter attribute(String name, String value) {
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}
}
