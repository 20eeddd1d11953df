package ncsa.gis.network.test;

import java.io.File;

import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.DatasetId;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

/**
 * The street network the shortest path tests share (published in the ncsa.gis.network test-jar):
 * roads a (1-2), b (2-4), c (1-3), d (3-4) and e (1-4) of lengths 1, 1, 1, 5 and 5 miles, so 1 to 4
 * costs 2 by a and b, 6 by c and d, 5 by e.
 */
public class Roads {

	/**
	 * A line shapefile of the roads, written in the folder and ingested into the repository as a
	 * street network named Roads, as the network ingest page has it done.
	 */
	public static NetworkDataset ingest(LocalRepository repository, File folder) throws Exception {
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
		Object[][] rows = new Object[roads.length][];
		for (int i = 0; i < roads.length; i++) {
			Object[] road = roads[i];
			double[] from = nodes[(Integer) road[1]];
			double[] to = nodes[(Integer) road[2]];
			rows[i] = new Object[] {
					gf.createLineString(new Coordinate[] { new Coordinate(from[0], from[1]),
							new Coordinate(to[0], to[1]) }), road[0], road[1], road[2], 0, road[3] };
		}
		File shp = new File(folder, "roads.shp");
		ShapefileDataStore store = Shapefiles.write(shp, type, rows);

		GISDatasetProperties properties = Shapefiles.properties(store, "Roads",
				"ncsa.gis.network.schemas.streetNetwork.v1.0", NetworkDataset.TAG_FORMAT, "LineString");
		// as the field information page gives it
		properties.setMetadata(new TableMetadata());
		DatasetId id = Shapefiles.ingest(repository, shp, store, properties);
		return (NetworkDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
	}
}
