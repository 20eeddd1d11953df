package ncsa.maeviz.decisionsupport.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.maeviz.decisionsupport.ui.osgi.Activator;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.misc.Unsafe;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The decision analysis wizards as a user runs them from the execute-analysis wizard, on a scenario
 * holding two alternatives for two RES1 C1 buildings appraised at 100000: as built (Pre-Code),
 * completely damaged, and retrofitted (Moderate-Code, 20000 each), insignificantly damaged.
 */
public class DecisionWizardsTest {

	/** The decision support pages keep their settings here, in memory as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test");
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	/** The GIS analysis fields' plug-in, with the icons of its buttons from the classpath. */
	private static class TestAnalysisPlugin extends ncsa.gis.analysis.ui.osgi.Activator {
		private final IDialogSettings settings = new DialogSettings("test");

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		protected void initializeImageRegistry(ImageRegistry reg) {
			for (String key : new String[] { KEY_SEARCH, KEY_EXECUTE_ANALYSIS })
				reg.put(key, ImageDescriptor.createFromURL(getClass().getResource("/" + ICONS + key)));
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Scenario scenario;
	private Shell shell;

	@Before
	public void start() throws Exception {
		PluginRegistry.install();
		if (Activator.getDefault() == null)
			new TestPlugin();
		if (ncsa.gis.analysis.ui.osgi.Activator.getDefault() == null)
			new TestAnalysisPlugin();
		shell = new Shell(Display.getDefault());
		workbench();
		File state = folder.newFolder("state");
		RepositoryManager.getInstance().setStateLocation(state.getPath());
		ScenarioManager.getScenarioManager().setStateLocation(state.getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, new File(state, "cache").getPath());
		LocalRepository cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		scenario = new Scenario();
		scenario.setName("Test scenario");
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();

		add(damage("Pre-Code", 0), "As built", "ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		add(damage("Moderate-Code", 1), "Retrofit", "ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		add(nonStructuralDamage(), "NS damage", "ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0");
		add(costEstimate(), "Retrofit costs", "ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0");
	}

	/**
	 * PlatformUI's workbench as the pages use it: its help system, and the test's shell as the
	 * shell of its active window (the execute-analysis buttons of the dataset fields open their
	 * dialogs there).
	 */
	private void workbench() throws Exception {
		Field instance = Workbench.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Workbench workbench = (Workbench) ((Unsafe) unsafe.get(null)).allocateInstance(Workbench.class);
		set(workbench, "initializationDone", Boolean.TRUE);
		set(workbench, "e4Context", proxy(IEclipseContext.class));
		set(workbench, "windowWhileInit", proxy(IWorkbenchWindow.class));
		instance.set(null, workbench);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = Workbench.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Answers the test's shell where a shell is asked for, a proxy for other interfaces. */
	private Object proxy(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				Class<?> returned = method.getReturnType();
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (returned == Shell.class)
					return shell;
				if (returned == boolean.class)
					return false;
				if (returned.isInterface())
					return proxy(returned);
				return method.getName().equals("get") ? proxy(Runnable.class) : null;
			}
		});
	}

	@After
	public void stop() {
		shell.dispose();
	}

	/**
	 * The equivalent cost of each alternative, building by building, in a dataset of its own named
	 * after the result name. (Only the structural repair cost is chosen: the other attributes read
	 * lookup tables no page of the wizard offers.)
	 */
	@Test
	public void equivalentCostWizard() throws Exception {
		Map<String, Dataset> results = run("equivalentCostAnalysis", "Structural repair cost");
		assertEquals(results.keySet().toString(), 2, results.size());
		for (String name : new String[] { "Alternatives(0)", "Alternatives(1)" }) {
			Dataset alternative = results.get(name);
			assertEquals("ncsa.maeviz.decisionsupport.schemas.ecaBuildingResults.v1.0", alternative.getTypeId());
			FeatureCollection buildings = ((FeatureDataset) alternative).getFeatures();
			assertEquals(2, buildings.size());
			assertTrue(((Feature) buildings.iterator().next()).getFeatureType().find("monet_loss") >= 0);
		}
	}

	/**
	 * The utility summary of the multi-attribute utility analysis has a row per alternative, from
	 * the utility functions chosen on the first page.
	 */
	@Test
	public void multiAttributeUtilityWizard() throws Exception {
		add(table(new String[] { "Curve", "Attribute", "Risk_Attitude", "Min", "Max", "Scaling_Factor", "Units",
				"Shape", "Expression" }, new String[][] { { "money", "totalmonetarycost", "Risk Averse", "0", "100000",
				"100000", "$", "linear", "1 - 0.00001 * x" } }), "Utilities",
				"ncsa.maeviz.decisionsupport.schemas.utilityFunctions.v1.0");
		Map<String, Dataset> results = run("multiAttributeUtilityTheoryAnalysis", "Structural repair cost");
		DefaultTableModel summary = ((TableDataset) results.get("Alternatives - Utility Summary")).getTableModel();
		assertEquals(2, summary.getRowCount());
		assertEquals("Alternatives0", summary.getValueAt(0, 0));
		assertEquals("Alternatives1", summary.getValueAt(1, 0));
		assertEquals(1.0, Double.parseDouble(summary.getValueAt(1, summary.findColumn("Total Utility")).toString()),
				1e-9);
		assertTrue(results.containsKey("Alternatives(1)"));
	}

	/**
	 * Goes through the wizard's pages as a user: the datasets of the scenario on the first page,
	 * a result name on the decision parameters, only the given attributes checked, the default
	 * conversion values; finishes and runs its recipe on the scenario.
	 * 
	 * @return the datasets the run added to the scenario, by name
	 */
	private Map<String, Dataset> run(String tag, String... attributes) throws Exception {
		AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard(tag);
		wizard.setScenario(scenario);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		IWizardPage[] pages = wizard.getPages();
		choose(pages[0].getControl(), 0, "NS damage");
		choose(pages[0].getControl(), 1, "Retrofit costs");
		if (findAll(pages[0].getControl(), Combo.class).size() > 2)
			choose(pages[0].getControl(), 2, "Utilities");
		assertTrue(pages[0].getErrorMessage(), pages[0].isPageComplete());

		dialog.showPage(pages[1]);
		findAll(pages[1].getControl(), Text.class).get(0).setText("Alternatives");
		assertTrue(pages[1].getErrorMessage(), pages[1].isPageComplete());

		dialog.showPage(pages[2]);
		for (TableItem item : findAll(pages[2].getControl(), Table.class).get(0).getItems())
			item.setChecked(Arrays.asList(attributes).contains(item.getText()));
		dialog.showPage(pages[3]);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
		AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
		Map<String, Dataset> added = new HashMap<String, Dataset>();
		for (Dataset dataset : scenario.getDatasets())
			if (!before.contains(dataset))
				added.put(dataset.getFriendlyName(), dataset);
		return added;
	}

	private static void choose(Control control, int n, String text) {
		Combo combo = findAll(control, Combo.class).get(n);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("Combo " + n + " offers no " + text + ": " + Arrays.asList(combo.getItems()));
	}

	private static <T extends Control> List<T> findAll(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(control, type, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, found);
	}

	private void add(AbstractDataset dataset, String name, String typeId) throws Exception {
		dataset.setTypeId(typeId);
		dataset.setFriendlyName(name);
		LocalRepository cache = (LocalRepository) RepositoryManager.getInstance().getCacheRepository();
		Dataset stored = cache.retrieveDataset(cache.ingest(null, dataset, null), new FakeProgressMonitor(), null);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
	}

	/**
	 * The damage of the two buildings in one alternative: alternative 0 is completely damaged,
	 * alternative 1 insignificantly.
	 */
	private static FeatureDataset damage(String code, int alternative) throws Exception {
		String[] names = { "the_geom", "FeatureId", "guid", "struct_typ", "occ_type", "sq_foot", "appr_bldg",
				"insignific", "moderate", "heavy", "complete", "meandamage", "newcode" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, String.class, String.class, Double.class,
				Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, String.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++) {
			rows.add(new Object[] { point(i), "b" + i, "b" + i, "C1", "RES1", 1000.0, 100000.0,
					alternative == 0 ? 0.0 : 1.0, 0.0, 0.0, alternative == 0 ? 1.0 : 0.0,
					alternative == 0 ? 0.9 : 0.005, code });
		}
		return features("damage" + alternative, names, classes, rows);
	}

	private static FeatureDataset nonStructuralDamage() throws Exception {
		String[] names = { "the_geom", "FeatureId", "appr_bldg", "meandmg_as", "meandmg_ds", "meandmg_c", "occ_type" };
		Class<?>[] classes = { Geometry.class, String.class, Double.class, Double.class, Double.class, Double.class,
				String.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, 100000.0, 0.1, 0.1, 0.1, "RES1" });
		return features("nsdamage", names, classes, rows);
	}

	private static FeatureDataset costEstimate() throws Exception {
		String[] names = { "the_geom", "FeatureId", "currentcod", "tolow", "tomoderate", "tohigh" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, Double.class, Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, "Pre-Code", 10000.0, 20000.0, 40000.0 });
		return features("costs", names, classes, rows);
	}

	private static Geometry point(int i) {
		return new GeometryFactory().createPoint(new Coordinate(-90 + 0.1 * i, 35));
	}

	private static FeatureDataset features(String typeName, String[] names, Class<?>[] classes, List<Object[]> rows)
			throws Exception {
		AttributeType[] types = new AttributeType[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = AttributeTypeFactory.newAttributeType(names[i], classes[i]);
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setFeatureGeometryType("Point");
		return dataset;
	}

	private static TableDataset table(String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		return table;
	}

}
