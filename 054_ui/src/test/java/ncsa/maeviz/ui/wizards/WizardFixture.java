package ncsa.maeviz.ui.wizards;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.datasets.factories.TableDatasetFactory;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRow;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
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

import sun.misc.Unsafe;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * What the MAEviz analysis wizards need around them in a test: the extension registry of the
 * plugin.xml files, the plug-ins (with in-memory settings, as no OSGi framework runs), the help
 * system the pages register their controls with, a cache repository and a scenario; the scenario's
 * datasets; and the way the execute-analysis wizard opens a wizard and runs what it finishes with.
 *
 * The scenario: a strip of four hazard cells whose PGA grows eastward (0.1, 0.3, 0.6 and 1.0 g),
 * with one concrete moment frame and one bridge at the centre of each, and the fragility data,
 * mappings and tables the MAEviz bundle ships.
 */
public class WizardFixture {

	public static final double[] PGA = { 0.1, 0.3, 0.6, 1.0 };

	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	private static class TestAnalysisPlugin extends ncsa.gis.analysis.ui.osgi.Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}

		/** The icons from the bundle's classpath, as no bundle is installed. */
		protected void initializeImageRegistry(ImageRegistry reg) {
			reg.put(KEY_SEARCH, ImageDescriptor.createFromURL(getClass().getResource("/" + ICONS + KEY_SEARCH)));
			reg.put(KEY_EXECUTE_ANALYSIS, ImageDescriptor.createFromURL(getClass().getResource(
					"/" + ICONS + KEY_EXECUTE_ANALYSIS)));
		}
	}

	private final GeometryFactory geometries = new GeometryFactory();
	private final File folder;
	private LocalRepository cache;
	private Scenario scenario;
	private Shell shell;
	private WizardDialog dialog;

	public WizardFixture(File stateFolder) throws Exception {
		folder = stateFolder;
		PluginRegistry.install();
		if (Activator.getDefault() == null)
			new TestPlugin();
		if (ncsa.gis.analysis.ui.osgi.Activator.getDefault() == null)
			new TestAnalysisPlugin();
		RepositoryManager.getInstance().setStateLocation(stateFolder.getPath());
		ScenarioManager.getScenarioManager().setStateLocation(stateFolder.getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, new File(stateFolder, "cache").getPath()); //$NON-NLS-1$
		cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);

		scenario = new Scenario();
		scenario.setName("Test scenario"); //$NON-NLS-1$
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();
		shell = new Shell(Display.getDefault());
		workbench();
	}

	/**
	 * PlatformUI's workbench as the pages use it: its help system, and the test's shell as the
	 * shell of its active window (the execute-analysis buttons of the dataset fields open their
	 * dialogs there).
	 */
	private void workbench() throws Exception {
		Field instance = Workbench.class.getDeclaredField("instance"); //$NON-NLS-1$
		instance.setAccessible(true);
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe"); //$NON-NLS-1$
		unsafe.setAccessible(true);
		Workbench workbench = (Workbench) ((Unsafe) unsafe.get(null)).allocateInstance(Workbench.class);
		set(workbench, "initializationDone", Boolean.TRUE); //$NON-NLS-1$
		set(workbench, "e4Context", proxy(IEclipseContext.class)); //$NON-NLS-1$
		set(workbench, "windowWhileInit", proxy(IWorkbenchWindow.class)); //$NON-NLS-1$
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
				if (method.getName().equals("equals")) //$NON-NLS-1$
					return proxy == args[0];
				if (method.getName().equals("hashCode")) //$NON-NLS-1$
					return System.identityHashCode(proxy);
				if (returned == Shell.class)
					return shell;
				if (returned == boolean.class)
					return false;
				if (returned.isInterface())
					return proxy(returned);
				return method.getName().equals("get") ? proxy(Runnable.class) : null; //$NON-NLS-1$
			}
		});
	}

	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * Adds the dataset to the scenario as a dataset of the cache repository.
	 */
	public Dataset add(AbstractDataset dataset, String name, String typeId) throws Exception {
		dataset.setTypeId(typeId);
		dataset.setFriendlyName(name);
		Dataset stored = cache.retrieveDataset(cache.ingest(null, dataset, null), new FakeProgressMonitor(), null);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
		return stored;
	}

	/**
	 * A hazard: a PGA raster (g) of four cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	public Dataset addHazard(String name) throws Exception {
		return add(new HazardDataset(raster()), name, HazardDataset.TYPE_ID);
	}

	/**
	 * The PGA raster as the hazard of a scenario earthquake of the magnitude.
	 */
	public Dataset addScenarioHazard(String name, String magnitude) throws Exception {
		RasterDataset raster = raster();
		raster.setAttrib("magnitude", magnitude);
		return add(raster, name, "ncsa.maeviz.schemas.deterministicHazardRaster.v1.0");
	}

	private RasterDataset raster() {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE, PGA.length, 1, 1),
				null);
		for (int i = 0; i < PGA.length; i++)
			cells.setSample(i, 0, 0, PGA[i]);
		RasterDataset raster = new RasterDataset();
		raster.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", cells, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.4, 35.0, 0.1 * PGA.length, 0.1)));
		raster.setAttrib("hazard", "PGA");
		raster.setAttrib("period", "0.0");
		raster.setAttrib("units", "g");
		return raster;
	}

	/**
	 * Four concrete moment frames (C1) of two stories, 1000 square feet and appraised at 100000,
	 * one in each hazard cell, with guids and parcel ids b1..b4 and 1..4.
	 */
	public FeatureDataset addBuildings(String name, String typeId) throws Exception {
		String[] names = { "the_geom", "guid", "Parid", "bldg_id", "Struct_Typ", "No_Stories", "Occ_Type", "Sq_Foot",
				"Appr_Bldg", "Year_Built" };
		Class[] classes = { Geometry.class, String.class, String.class, String.class, String.class, Integer.class,
				String.class, Double.class, Double.class, Integer.class };
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < PGA.length; i++)
			rows.add(new Object[] { point(i), "b" + (i + 1), Integer.toString(i + 1), "b" + (i + 1), "C1",
					Integer.valueOf(2), "RES1", Double.valueOf(1000), Double.valueOf(100000), Integer.valueOf(1970) });
		return addFeatures("buildings", names, classes, rows, name, typeId);
	}

	/**
	 * Four HWB1 bridges of one span, 1000 dm long and 100 dm wide, one in each hazard cell.
	 */
	public FeatureDataset addBridges(String name) throws Exception {
		String[] names = { "the_geom", "guid", "id", "class", "spans", "LIQ", "str_lng", "dckwidth" };
		Class[] classes = { Geometry.class, String.class, String.class, String.class, String.class, String.class,
				Double.class, Double.class };
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < PGA.length; i++)
			rows.add(new Object[] { point(i), "r" + (i + 1), "r" + (i + 1), "HWB1", "1", "N", Double.valueOf(1000),
					Double.valueOf(100) });
		return addFeatures("bridges", names, classes, rows, name, "ncsa.maeviz.schemas.bridges.v1.0");
	}

	private Geometry point(int i) {
		return geometries.createPoint(new Coordinate(-90.35 + 0.1 * i, 35.05));
	}

	public FeatureDataset addFeatures(String typeName, String[] names, Class[] classes, List<Object[]> rows,
			String name, String typeId) throws Exception {
		return addFeatures(typeName, names, classes, rows, name, typeId, "Point");
	}

	public FeatureDataset addFeatures(String typeName, String[] names, Class[] classes, List<Object[]> rows,
			String name, String typeId, String geometryType) throws Exception {
		AttributeType[] types = new AttributeType[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = AttributeTypeFactory.newAttributeType(names[i], classes[i]);
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setFeatureGeometryType(geometryType);
		return (FeatureDataset) add(dataset, name, typeId);
	}

	/**
	 * A fragility dataset the MAEviz bundle ships under data/fragilities, or one at the absolute
	 * resource path.
	 */
	public Dataset addFragilities(String file, String name, String typeId) throws Exception {
		return add(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				file.startsWith("/") ? file : "/data/fragilities/" + file).toURI()), name, typeId); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A fragility mapping the MAEviz bundle ships under data/fragilities.
	 */
	public Dataset addMapping(String file, String name, String typeId) throws Exception {
		return add(new MappingDatasetFactory().readInDataset(getClass().getResource("/data/fragilities/" + file)
				.toURI()), name, typeId);
	}

	/**
	 * A table of text cells, as the table dataset factory reads them from CSV.
	 */
	public Dataset addTable(String[] columns, String[][] rows, String name, String typeId) throws Exception {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		return add(table, name, typeId);
	}

	/**
	 * One polygon over all the hazard cells, with the field set to the value.
	 */
	public Dataset addArea(String field, String value, String name, String typeId) throws Exception {
		Geometry square = geometries.createPolygon(geometries.createLinearRing(new Coordinate[] {
				new Coordinate(-90.5, 34.9), new Coordinate(-89.9, 34.9), new Coordinate(-89.9, 35.2),
				new Coordinate(-90.5, 35.2), new Coordinate(-90.5, 34.9) }), null);
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { square, value });
		FeatureDataset area = addFeatures("area", new String[] { "the_geom", field }, new Class[] { Geometry.class,
				String.class }, rows, name, typeId, "Polygon");
		return area;
	}

	/**
	 * A table the MAEviz bundle ships under data/tables, in the CSV form of the table dataset
	 * factory.
	 */
	public Dataset addTable(String file, String name, String typeId) throws Exception {
		File csv = new File(folder, file);
		InputStream in = getClass().getResourceAsStream("/data/tables/" + file);
		try {
			Files.copy(in, csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return add(new TableDatasetFactory().createDatasetFromCSV(csv.toURI(), null), name, typeId);
	}

	/**
	 * Opens the wizard of the analysis with the given tag on the scenario, as the execute-analysis
	 * wizard does when the user picks the analysis.
	 */
	public AnalysisWizard open(String tag) throws Exception {
		return open(tag, scenario);
	}

	/**
	 * Opens the wizard of the analysis on the given scenario; the dialog opened before is closed.
	 */
	public AnalysisWizard open(String tag, Scenario on) throws Exception {
		if (dialog != null)
			dialog.close();
		AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard(tag);
		wizard.setScenario(on);
		dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return wizard;
	}

	/**
	 * A new scenario, with no datasets.
	 */
	public Scenario addScenario(String name) throws Exception {
		Scenario added = new Scenario();
		added.setName(name);
		ScenarioManager.getScenarioManager().addScenario(added);
		added.realizeAndWait();
		return added;
	}

	public WizardDialog getDialog() {
		return dialog;
	}

	/**
	 * Shows the page, as the Next button does.
	 */
	public void show(IWizardPage page) {
		dialog.showPage(page);
	}

	/**
	 * Finishes the wizard and runs its recipe on the scenario, as the execute-analysis wizard's
	 * Finish does; answers the datasets the run added to the scenario.
	 */
	public List<Dataset> finishAndRun(AnalysisWizard wizard) throws Exception {
		if (!wizard.canFinish())
			throw new IllegalStateException("The wizard can't finish: " + dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
		if (!wizard.performFinish())
			throw new IllegalStateException("The wizard did not finish"); //$NON-NLS-1$
		List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
		AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
		List<Dataset> added = new ArrayList<Dataset>(scenario.getDatasets());
		added.removeAll(before);
		return added;
	}

	/**
	 * @return the features of the dataset in their order
	 */
	public static List<Feature> features(FeatureDataset dataset) throws Exception {
		List<Feature> features = new ArrayList<Feature>();
		for (Object o : dataset.getFeatures())
			features.add((Feature) o);
		return features;
	}

	public static double number(Feature feature, String attribute) {
		Object value = feature.getAttribute(attribute);
		if (value == null)
			throw new AssertionError("No " + attribute + " in " + feature); //$NON-NLS-1$ //$NON-NLS-2$
		return ((Number) value).doubleValue();
	}

	/**
	 * Lets the display lay out and paint what changed.
	 */
	public static void settle() {
		Display display = Display.getDefault();
		while (display.readAndDispatch())
			;
	}

	/**
	 * The result of the given type, which must be among the results.
	 */
	public static Dataset result(List<Dataset> results, String typeId) {
		for (Dataset result : results)
			if (typeId.equals(result.getTypeId()))
				return result;
		throw new AssertionError("No " + typeId + " in " + results); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The field after the label of the given text: a combo, text or button, or the first one in the
	 * composite that follows the label.
	 */
	public static Control field(Control root, String label) {
		Label found = findLabel(root, label);
		if (found == null)
			throw new IllegalArgumentException("No label " + label + " in " + labels(root, new ArrayList<String>())); //$NON-NLS-1$ //$NON-NLS-2$
		Control[] siblings = found.getParent().getChildren();
		for (int i = Arrays.asList(siblings).indexOf(found) + 1; i < siblings.length; i++) {
			Control field = firstField(siblings[i]);
			if (field != null)
				return field;
		}
		throw new IllegalArgumentException("No field after " + label); //$NON-NLS-1$
	}

	/**
	 * Chooses the item showing the text (or else the first containing it) in the combo of the
	 * label, as a user's click does.
	 */
	public static void choose(Control root, String label, String text) {
		Combo combo = (Combo) field(root, label);
		int index = Arrays.asList(combo.getItems()).indexOf(text);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (index >= 0 ? i == index : combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException(label + " offers no " + text + ": " + Arrays.asList(combo.getItems())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Types the text into the field of the label.
	 */
	public static void type(Control root, String label, String text) {
		Control field = field(root, label);
		if (field instanceof Text)
			((Text) field).setText(text);
		else
			((Combo) field).setText(text);
	}

	/**
	 * Clicks the button of the given text (its mnemonic left out).
	 */
	public static void press(Control root, String text) {
		Button button = button(root, text);
		if (button == null)
			throw new IllegalArgumentException("No button " + text); //$NON-NLS-1$
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Checks or unchecks the check box of the given text.
	 */
	public static void check(Control root, String text, boolean checked) {
		Button button = button(root, text);
		if (button.getSelection() != checked)
			press(root, text);
	}

	private static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Something a user does in a dialog the wizard opens.
	 */
	public interface DialogUser {
		void use(WizardDialog dialog) throws Exception;
	}

	/**
	 * Presses the button of the page, which opens a wizard in a dialog of its own; the user uses
	 * that dialog and presses its Finish button.
	 */
	public void openAndFinish(Control page, String buttonText, final DialogUser user) throws Exception {
		final Exception[] failure = new Exception[1];
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			private int tries = 0;

			public void run() {
				for (Shell open : display.getShells()) {
					if (open.getData() instanceof WizardDialog && open.getData() != dialog && open.isVisible()) {
						WizardDialog subDialog = (WizardDialog) open.getData();
						try {
							user.use(subDialog);
							press(open, "Finish"); //$NON-NLS-1$
						} catch (Exception e) {
							failure[0] = e;
						}
						if (!open.isDisposed())
							subDialog.close();
						return;
					}
				}
				if (++tries < 100)
					display.timerExec(100, this);
				else
					failure[0] = new IllegalStateException("No dialog opened"); //$NON-NLS-1$
			}
		});
		press(page, buttonText);
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Chooses the retrofit of the row of the retrofit table whose first column shows the label.
	 */
	public static void chooseRetrofit(Control root, String rowLabel, String retrofit) {
		for (Composite row : retrofitRows(root, new ArrayList<Composite>())) {
			Control[] cells = row.getChildren();
			if (cells[0] instanceof Label && rowLabel.equals(((Label) cells[0]).getText())) {
				for (Control cell : cells) {
					if (cell instanceof Combo) {
						((Combo) cell).setText(retrofit);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("No retrofit row " + rowLabel); //$NON-NLS-1$
	}

	private static List<Composite> retrofitRows(Control control, List<Composite> rows) {
		if (control instanceof RetrofitRow && control.isVisible())
			rows.add((Composite) control);
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				retrofitRows(child, rows);
		return rows;
	}

	private static List<String> labels(Control control, List<String> texts) {
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				labels(child, texts);
		return texts;
	}

	private static Label findLabel(Control control, String text) {
		if (control instanceof Label && text.equals(((Label) control).getText().replaceAll("[:*\\s]+$", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			return (Label) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Label found = findLabel(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static Control firstField(Control control) {
		if (control instanceof Combo || control instanceof Text || control instanceof Button)
			return control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Control found = firstField(child);
				if (found != null)
					return found;
			}
		return null;
	}

	public void dispose() {
		shell.dispose();
	}
}
