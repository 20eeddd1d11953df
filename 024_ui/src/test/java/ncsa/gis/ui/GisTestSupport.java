package ncsa.gis.ui;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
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
import com.vividsolutions.jts.geom.Polygon;

/**
 * What the GIS screens need around them in a test: the extension registry from the plugin.xml
 * files, the plug-in instance (with in-memory dialog settings and preferences, as no OSGi
 * framework runs), the managers' state folders, and a small polygon shapefile in WGS84.
 */
public class GisTestSupport {

	public static final String POLYGON_SCHEMA = "ncsa.gis.schemas.anonymousPolygon.v.1.0"; //$NON-NLS-1$

	private static final String WGS84_WKT = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]]," //$NON-NLS-1$
			+ "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]"; //$NON-NLS-1$

	private static class TestPlugin extends UIPlugin {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	public static void start(File stateFolder) {
		PluginRegistry.install();
		if (UIPlugin.getDefault() == null)
			new TestPlugin();
		RepositoryManager.getInstance().setStateLocation(stateFolder.getPath());
		ScenarioManager.getScenarioManager().setStateLocation(stateFolder.getPath());
		// the cache repository, as the plug-in registers it when it starts
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, new File(stateFolder, "cache").getPath()); //$NON-NLS-1$
		LocalRepository cache = new LocalRepository();
		cache.setFriendlyName(UIPlugin.CACHE_NAME);
		cache.setConnectionParameters(params);
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
	}

	/**
	 * Chooses the item of the first combo under the control that shows the given text, as a user's
	 * click does (the combo's viewer hears the selection).
	 */
	public static void choose(Control control, String item) {
		Combo combo = findCombo(control, item);
		if (combo == null)
			throw new IllegalArgumentException("No combo offers " + item); //$NON-NLS-1$
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
		combo.notifyListeners(SWT.Modify, new Event());
	}

	private static Combo findCombo(Control control, String item) {
		if (control instanceof Combo && ((Combo) control).indexOf(item) >= 0)
			return (Combo) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Combo found = findCombo(child, item);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Two squares, about a degree wide, near (-89, 38), with a name attribute, and a .prj file.
	 */
	public static File writeBlocks(File folder) throws Exception {
		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Polygon.class), //$NON-NLS-1$
				AttributeTypeFactory.newAttributeType("name", String.class, true, 20) }, "blocks"); //$NON-NLS-1$ //$NON-NLS-2$
		File shp = new File(folder, "blocks.shp"); //$NON-NLS-1$
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(new Object[] { square(gf, -90.0, 38.0, 1.0), "north" })); //$NON-NLS-1$
		features.add(type.create(new Object[] { square(gf, -88.5, 37.0, 0.5), "south" })); //$NON-NLS-1$
		((FeatureStore) store.getFeatureSource(store.getTypeNames()[0])).addFeatures(features);
		FileWriter prj = new FileWriter(new File(folder, "blocks.prj")); //$NON-NLS-1$
		prj.write(WGS84_WKT);
		prj.close();
		return shp;
	}

	private static Polygon square(GeometryFactory gf, double x, double y, double side) {
		return gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + side, y),
				new Coordinate(x + side, y + side), new Coordinate(x, y + side), new Coordinate(x, y) }), null);
	}

	/**
	 * A local repository made by the repository manager, as the new-repository wizard does.
	 */
	public static LocalRepository newRepository(String name, File location) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, location.getPath());
		RepositoryManager.getInstance().createRepository(name, "localRepository", params); //$NON-NLS-1$
		return (LocalRepository) RepositoryManager.getInstance().getRepository(name);
	}

	/**
	 * Ingests the shapefile as polygons, the way the ingest wizard's last step does.
	 */
	public static DatasetId ingest(LocalRepository repository, File shp, String name) throws Exception {
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName(name);
		properties.setVersion("1.0"); //$NON-NLS-1$
		properties.setTypeId(POLYGON_SCHEMA);
		properties.setDataFormat("shapefile"); //$NON-NLS-1$
		properties.setGeometryType("Polygon"); //$NON-NLS-1$
		properties.setFeatureTypeName(store.getTypeNames()[0]);
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(POLYGON_SCHEMA)));
		List<URI> files = new ArrayList<URI>();
		for (String extension : new String[] { "shp", "shx", "dbf", "prj" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			files.add(new File(shp.getParentFile(), "blocks." + extension).toURI()); //$NON-NLS-1$
		return repository.ingest(properties, store, files, null);
	}
}
