package ncsa.gis.network.wizards.shortestpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.ui.Activator;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.Workbench;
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

import sun.misc.Unsafe;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

/**
 * The shortest path wizard as a user runs it from the execute-analysis wizard on a scenario holding
 * a street network: network, nodes and cost field chosen, finished; the analysis runs and adds the
 * path to the scenario.
 */
public class ShortestPathWizardTest {

	/** The plug-in with in-memory settings, as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

		public IDialogSettings getDialogSettings() {
			return settings;
		}
	}

	/** The analysis plug-in, whose icons the dataset fields show, with them from the classpath. */
	private static class AnalysisUIPlugin extends ncsa.gis.analysis.ui.osgi.Activator {
		protected void initializeImageRegistry(ImageRegistry reg) {
			for (String key : new String[] { KEY_SEARCH, KEY_EXECUTE_ANALYSIS })
				reg.put(key, ImageDescriptor.createFromURL(getClass().getResource("/" + ICONS + key))); //$NON-NLS-1$
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Roads a (1-2), b (2-4), c (1-3), d (3-4) and e (1-4): 1 to 4 costs 2 by a and b, 6 by c and
	 * d, 5 by e.
	 */
	@Test
	public void addsTheCheapestPath() throws Exception {
		PluginRegistry.install();
		if (Activator.getDefault() == null)
			new TestPlugin();
		if (ncsa.gis.analysis.ui.osgi.Activator.getDefault() == null)
			new AnalysisUIPlugin();
		helpSystem();
		RepositoryManager.getInstance().setStateLocation(folder.getRoot().getPath());
		ScenarioManager.getScenarioManager().setStateLocation(folder.getRoot().getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath()); //$NON-NLS-1$
		LocalRepository cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		Scenario scenario = new Scenario();
		scenario.setName("Network scenario"); //$NON-NLS-1$
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();
		scenario.addDataset(network(cache));

		Shell shell = new Shell(Display.getDefault());
		try {
			AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard("shortestPath"); //$NON-NLS-1$
			wizard.setScenario(scenario);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			IWizardPage page = wizard.getPages()[0];
			List<Control> fields = new ArrayList<Control>();
			find(page.getControl(), fields);
			// result name, network, start node, end node, cost field
			((Text) fields.get(0)).setText("Path"); //$NON-NLS-1$
			choose((Combo) fields.get(1), "Roads"); //$NON-NLS-1$
			((Text) fields.get(2)).setText("1"); //$NON-NLS-1$
			((Text) fields.get(3)).setText("4"); //$NON-NLS-1$
			((Text) fields.get(4)).setText("len_mile"); //$NON-NLS-1$
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			assertTrue(wizard.performFinish());
			List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
			AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
			List<Dataset> added = new ArrayList<Dataset>(scenario.getDatasets());
			added.removeAll(before);

			assertEquals(1, added.size());
			assertEquals("Path", added.get(0).getFriendlyName()); //$NON-NLS-1$
			List<String> names = new ArrayList<String>();
			for (Object o : ((FeatureDataset) added.get(0)).getFeatures())
				names.add((String) ((Feature) o).getAttribute("name")); //$NON-NLS-1$
			Collections.sort(names);
			assertEquals("[a, b]", names.toString()); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A line shapefile of the roads, ingested into the cache as a street network, as the network
	 * ingest page has it done.
	 */
	private NetworkDataset network(LocalRepository cache) throws Exception {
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
		properties.setMetadata(new TableMetadata());
		List<URI> files = new ArrayList<URI>();
		for (String extension : new String[] { "shp", "shx", "dbf" })
			files.add(new File(shp.getParentFile(), "roads." + extension).toURI());
		DatasetId id = cache.ingest(properties, store, files, new FakeProgressMonitor());
		return (NetworkDataset) cache.retrieveDataset(id, new FakeProgressMonitor(), null);
	}

	/**
	 * The page gives its controls help through PlatformUI's workbench, which only answers with its
	 * help system here.
	 */
	private static void helpSystem() throws Exception {
		Field instance = Workbench.class.getDeclaredField("instance"); //$NON-NLS-1$
		instance.setAccessible(true);
		if (instance.get(null) != null)
			return;
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe"); //$NON-NLS-1$
		unsafe.setAccessible(true);
		instance.set(null, ((Unsafe) unsafe.get(null)).allocateInstance(Workbench.class));
	}

	private static void choose(Combo combo, String text) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("No " + text); //$NON-NLS-1$
	}

	/** the text fields and combos under the control, in order */
	private static void find(Control control, List<Control> fields) {
		if (control instanceof Text || control instanceof Combo)
			fields.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, fields);
	}
}
