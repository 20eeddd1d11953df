package ncsa.maeviz.lifeline.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.lifeline.ui.Activator;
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
import org.geotools.coverage.FactoryFinder;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.misc.Unsafe;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;

/**
 * Each lifeline wizard as a user runs it from the execute-analysis wizard: its inputs chosen from
 * the scenario and the repository, finished; its analysis runs and adds the damage of each
 * feature, from the hazard at it, to the scenario. The fragility data is what ncsa.maeviz.lifeline
 * ships.
 */
public class LifelineWizardsTest {

	private static final String SCHEMAS = "ncsa.maeviz.lifeline.schemas.";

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

	private final GeometryFactory gf = new GeometryFactory();
	private LocalRepository cache;
	private Scenario scenario;
	private Shell shell;

	@Before
	public void start() throws Exception {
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
		cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		scenario = new Scenario();
		scenario.setName("Lifeline scenario"); //$NON-NLS-1$
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();
		shell = new Shell(Display.getDefault());
	}

	@After
	public void stop() {
		shell.dispose();
	}

	/**
	 * Cast iron pipes at a PGV of 10 and 40 cm/s: 0.0001 PGV^2.25 repairs per km.
	 */
	@Test
	public void buriedPipeDamage() throws Exception {
		add(features("pipes", "buriedPipelineInventory.v1.0", new String[] { "the_geom", "guid", "pipetype",
				"diameter", "length" }, new Class[] { MultiLineString.class, String.class, String.class,
				Double.class, Double.class }, new Object[][] { { pipe(0), "p1", "CI", 8.0, 1.0 },
				{ pipe(1), "p2", "CI", 8.0, 1.0 } }), "Pipes");
		add(raster("PGV", "cm/s", 10, 40), "PGV");
		add(new FragilityDatasetFactory().readFragilityDatasetFromFile(data("pipelineFragilities.xml")),
				"Pipe fragilities", SCHEMAS + "pipelineFragilities.v1.0");
		add(new MappingDatasetFactory().readInDataset(data("buriedPipeFragilityMapping.xml")), "Pipe mapping",
				SCHEMAS + "buriedPipeFragilityMapping.v1.0");

		AnalysisWizard wizard = open("buriedPipeDamage");
		Control page = wizard.getPages()[0].getControl();
		// result name, then pipes, hazard, fragilities and mapping
		((Text) fields(page, Text.class).get(0)).setText("Pipe damage");
		choose(page, 0, "Pipes");
		choose(page, 1, "PGV");
		choose(page, 2, "Pipe fragilities");
		choose(page, 3, "Pipe mapping");
		Map<String, Feature> damage = finishAndRun(wizard);

		assertEquals(0.0001 * Math.pow(10, 2.25), number(damage.get("p1"), "RepairRate"), 1e-9);
		assertEquals(0.0001 * Math.pow(40, 2.25), number(damage.get("p2"), "RepairRate"), 1e-9);
	}

	/**
	 * A squat tank (HD 0.5) and a tall one (HD 1.5), each at the PGA of a median of the curves
	 * the chosen fragility Type maps it to.
	 */
	@Test
	public void waterTankDamage() throws Exception {
		add(features("tanks", "lifelineWaterTankInventory.v1.0", new String[] { "the_geom", "guid", "height",
				"diameter" }, new Class[] { Point.class, String.class, Double.class, Double.class }, new Object[][] {
				{ point(2), "t1", 10.0, 20.0 }, { point(3), "t2", 30.0, 20.0 } }), "Tanks");
		add(pga(), "PGA");
		cache.ingest(null, named(new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"waterTankFragilities.xml")), "Tank fragilities", SCHEMAS + "waterTankFragilities.v1.0"), null);
		cache.ingest(null, named(new MappingDatasetFactory().readInDataset(data("waterTankFragilityMapping.xml")),
				"Tank mapping", SCHEMAS + "waterTankFragilityMapping.v1.0"), null);

		AnalysisWizard wizard = open("waterTankDamage");
		Control page = wizard.getPages()[0].getControl();
		// tanks, hazard, fragilities, mapping, then the fragility type and the result name
		choose(page, 0, "Tanks");
		choose(page, 1, "PGA");
		choose(page, 2, "Tank fragilities");
		choose(page, 3, "Tank mapping");
		choose(page, 4, "Anchorage");
		((Combo) fields(page, Combo.class).get(5)).setText("Tank damage");
		Map<String, Feature> damage = finishAndRun(wizard);

		assertEquals(0.5, number(damage.get("t1"), "LS-Slight"), 1e-6);
		assertEquals(0.5, number(damage.get("t2"), "LS-Moderat"), 1e-6);
	}

	/**
	 * A substation (ESS1) and a power plant (EPP1), each at the PGA of its curve's median: loss
	 * 0.5 x damage factor x dollar value. (The cache keeps the hazard in single precision.)
	 */
	@Test
	public void electricalLoss() throws Exception {
		Map<String, Feature> loss = runLoss("electricalLoss");
		assertEquals(0.5, number(loss.get("c1"), "Damage"), 1e-6);
		assertEquals(0.5 * 0.5 * 1000, number(loss.get("c1"), "Loss"), 1e-3);
		assertEquals(0.5 * 0.3 * 2000, number(loss.get("c2"), "Loss"), 1e-3);
	}

	@Test
	public void pipelineLoss() throws Exception {
		Map<String, Feature> loss = runLoss("pipelineLoss");
		assertEquals(0.5 * 0.5 * 1000, number(loss.get("c1"), "Loss"), 1e-3);
		assertEquals(0.5 * 0.3 * 2000, number(loss.get("c2"), "Loss"), 1e-3);
	}

	/**
	 * The loss wizards: the components, hazard and fragilities on the first page, each component
	 * class's fragility on the second.
	 */
	private Map<String, Feature> runLoss(String tag) throws Exception {
		add(features("components", "lifelineElecInventory.v1.0", new String[] { "the_geom", "guid", "component",
				"dvalue" }, new Class[] { Point.class, String.class, String.class, Double.class }, new Object[][] {
				{ point(0), "c1", "ESS1", 1000.0 }, { point(1), "c2", "EPP1", 2000.0 } }), "Components");
		add(pga(), "PGA");
		cache.ingest(null, named(new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"electricFragilities.xml")), "Electric fragilities", SCHEMAS + "electricFragilities.v1.0"), null);

		AnalysisWizard wizard = open(tag);
		Control parameters = wizard.getPages()[0].getControl();
		choose(parameters, 0, "Components");
		choose(parameters, 1, "PGA");
		choose(parameters, 2, "Electric fragilities");
		((Combo) fields(parameters, Combo.class).get(3)).setText("Loss");
		IWizardPage fragilities = wizard.getPages()[0].getNextPage();
		// one row per component class, in the order of their names
		choose(fragilities.getControl(), 0, "EPP1");
		choose(fragilities.getControl(), 1, "ESS1");
		return finishAndRun(wizard);
	}

	private AnalysisWizard open(String tag) throws Exception {
		AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard(tag);
		wizard.setScenario(scenario);
		new WizardDialog(shell, wizard).create();
		return wizard;
	}

	/**
	 * Finishes the wizard and runs its recipe on the scenario, as the execute-analysis wizard's
	 * Finish does; answers the features of the one dataset the run adds, by guid.
	 */
	private Map<String, Feature> finishAndRun(AnalysisWizard wizard) throws Exception {
		for (IWizardPage page : wizard.getPages())
			assertTrue(page.getErrorMessage(), page.isPageComplete());
		assertTrue(wizard.performFinish());
		List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
		AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
		List<Dataset> added = new ArrayList<Dataset>(scenario.getDatasets());
		added.removeAll(before);
		assertEquals(1, added.size());
		Map<String, Feature> features = new HashMap<String, Feature>();
		for (Object o : ((FeatureDataset) added.get(0)).getFeatures())
			features.put((String) ((Feature) o).getAttribute("guid"), (Feature) o);
		assertEquals(2, features.size());
		return features;
	}

	private java.net.URI data(String name) throws Exception {
		return getClass().getResource("/data/fragilities/" + name).toURI();
	}

	private AbstractDataset named(AbstractDataset dataset, String name, String typeId) {
		dataset.setFriendlyName(name);
		dataset.setTypeId(typeId);
		return dataset;
	}

	/** Adds the dataset to the scenario as one of the cache repository. */
	private void add(AbstractDataset dataset, String name, String typeId) throws Exception {
		Dataset stored = cache.retrieveDataset(cache.ingest(null, named(dataset, name, typeId), null),
				new FakeProgressMonitor(), null);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
	}

	private void add(AbstractDataset dataset, String name) throws Exception {
		add(dataset, name, dataset.getTypeId());
	}

	/** PGA (g) of 0.15, 0.1, 0.3 and 0.35 in hazard cells 0 to 3 */
	private RasterDataset pga() {
		return raster("PGA", "g", 0.15, 0.1, 0.3, 0.35);
	}

	/**
	 * One row of hazard cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	private RasterDataset raster(String hazard, String units, double... values) {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE,
				values.length, 1, 1), null);
		for (int i = 0; i < values.length; i++)
			cells.setSample(i, 0, 0, values[i]);
		RasterDataset raster = new RasterDataset();
		raster.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create(hazard, cells, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.4, 35.0, 0.1 * values.length, 0.1)));
		raster.setAttrib("hazard", hazard);
		raster.setAttrib("period", "0.0");
		raster.setAttrib("units", units);
		raster.setTypeId("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0");
		return raster;
	}

	/** the centre of hazard cell i */
	private Point point(int i) {
		return gf.createPoint(new Coordinate(-90.35 + 0.1 * i, 35.05));
	}

	/** a pipe across the centre of hazard cell i */
	private MultiLineString pipe(int i) {
		double x = -90.35 + 0.1 * i;
		return gf.createMultiLineString(new LineString[] { gf.createLineString(new Coordinate[] {
				new Coordinate(x - 0.02, 35.05), new Coordinate(x + 0.02, 35.05) }) });
	}

	private FeatureDataset features(String typeName, String schema, String[] names, Class[] classes, Object[][] rows)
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
		dataset.setTypeId(SCHEMAS + schema);
		dataset.setFeatureGeometryType(classes[0].getSimpleName());
		return dataset;
	}

	private double number(Feature feature, String attribute) {
		return ((Number) feature.getAttribute(attribute)).doubleValue();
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

	/**
	 * Chooses the item showing the text in the n-th combo under the control, as a click does.
	 */
	private static void choose(Control control, int n, String text) {
		Combo combo = (Combo) fields(control, Combo.class).get(n);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("Combo " + n + " offers no " + text + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ Arrays.asList(combo.getItems()));
	}

	/** the controls of the class under the control, in order */
	private static List<Control> fields(Control control, Class<? extends Control> type) {
		List<Control> fields = new ArrayList<Control>();
		find(control, type, fields);
		return fields;
	}

	private static void find(Control control, Class<? extends Control> type, List<Control> fields) {
		if (type.isInstance(control))
			fields.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, fields);
	}
}
