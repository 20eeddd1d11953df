package ncsa.gis.test;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;

import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Shapefiles written in a folder and ingested into a local repository, the way the ingest wizard's
 * last step does it (published in the ncsa.gis test-jar).
 */
public class Shapefiles
{
	public static final String WGS84_WKT = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
		+ "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";

	private static final String[] EXTENSIONS = { "shp", "shx", "dbf", "prj" };

	/**
	 * Writes the rows as the features of a shapefile of the type.
	 */
	public static ShapefileDataStore write(File shp, FeatureType type, Object[]... rows) throws Exception
	{
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows) {
			features.add(type.create(row));
		}
		((FeatureStore) store.getFeatureSource(store.getTypeNames()[0])).addFeatures(features);
		return store;
	}

	/**
	 * Writes the .prj file of the shapefile: WGS84.
	 */
	public static void writeWgs84(File shp) throws Exception
	{
		FileWriter prj = new FileWriter(sibling(shp, "prj"));
		prj.write(WGS84_WKT);
		prj.close();
	}

	/**
	 * The properties the ingest wizard gives the shapefile: its name, type, format and geometry,
	 * and the mapping of the type's schema.
	 */
	public static GISDatasetProperties properties(ShapefileDataStore store, String name, String typeId,
		String dataFormat, String geometryType) throws Exception
	{
		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName(name);
		properties.setTypeId(typeId);
		properties.setDataFormat(dataFormat);
		properties.setGeometryType(geometryType);
		properties.setFeatureTypeName(store.getTypeNames()[0]);
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(typeId)));
		return properties;
	}

	/**
	 * Ingests the shapefile with its files (.shp, .shx, .dbf and the .prj if it has one).
	 */
	public static DatasetId ingest(LocalRepository repository, File shp, ShapefileDataStore store,
		GISDatasetProperties properties) throws Exception
	{
		List<URI> files = new ArrayList<URI>();
		for (String extension : EXTENSIONS) {
			File file = sibling(shp, extension);
			if (file.exists())
				files.add(file.toURI());
		}
		return repository.ingest(properties, store, files, new FakeProgressMonitor());
	}

	/**
	 * Ingests the shapefile as a shapefile dataset.
	 */
	public static DatasetId ingest(LocalRepository repository, File shp, ShapefileDataStore store, String name,
		String typeId, String geometryType) throws Exception
	{
		return ingest(repository, shp, store, properties(store, name, typeId, "shapefile", geometryType));
	}

	/**
	 * A point shapefile of two sites, a school at (-90, 38) and a hospital at (-89.5, 37.5), with a
	 * name attribute, written in the folder, ingested into the repository and read back from it.
	 */
	public static FeatureDataset ingestSites(LocalRepository repository, File folder, String name) throws Exception
	{
		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("geom", Point.class),
			AttributeTypeFactory.newAttributeType("name", String.class, true, 20) }, "sites");
		File shp = new File(folder, "sites.shp");
		ShapefileDataStore store = write(shp, type, new Object[] { gf.createPoint(new Coordinate(-90.0, 38.0)), "school" },
			new Object[] { gf.createPoint(new Coordinate(-89.5, 37.5)), "hospital" });
		DatasetId id = ingest(repository, shp, store, name, "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
		return (FeatureDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
	}

	private static File sibling(File shp, String extension)
	{
		String name = shp.getName();
		return new File(shp.getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + extension);
	}
}
