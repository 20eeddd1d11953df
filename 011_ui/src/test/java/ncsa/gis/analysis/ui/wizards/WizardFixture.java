package ncsa.gis.analysis.ui.wizards;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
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
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.FeatureCollection;

import sun.misc.Unsafe;

/**
 * What the analysis wizards need around them in a test: the extension registry from the plugin.xml
 * files, the plug-in (with in-memory settings, as no OSGi framework runs), the help system the
 * pages register their controls with, a cache repository and a scenario; and the way the
 * execute-analysis wizard opens a wizard and runs what it finishes with.
 */
public class WizardFixture {

	private static class TestPlugin extends Activator {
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

	private LocalRepository cache;
	private Scenario scenario;
	private Shell shell;
	private WizardDialog dialog;

	public WizardFixture(File stateFolder) throws Exception {
		PluginRegistry.install();
		if (Activator.getDefault() == null)
			new TestPlugin();
		helpSystem();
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
	}

	/**
	 * The pages give their controls help through PlatformUI's workbench, which only answers with
	 * its help system here.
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

	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * Adds the features to the scenario as a dataset of the cache repository.
	 */
	public FeatureDataset addFeatures(FeatureCollection features, String name, String typeId, String geometryType)
			throws Exception {
		String typeName = features.getSchema().getTypeName();
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setTypeId(typeId);
		dataset.setFeatureGeometryType(geometryType);
		dataset.setFriendlyName(name);
		dataset = (FeatureDataset) cache.retrieveDataset(cache.ingest(null, dataset, null), new FakeProgressMonitor(),
				null);
		dataset.setFriendlyName(name);
		scenario.addDataset(dataset);
		return dataset;
	}

	/**
	 * Adds the dataset to the scenario as a dataset of the cache repository.
	 */
	public Dataset addDataset(AbstractDataset dataset, String name, String typeId) throws Exception {
		dataset.setTypeId(typeId);
		dataset.setFriendlyName(name);
		Dataset stored = cache.retrieveDataset(cache.ingest(null, dataset, null), new FakeProgressMonitor(), null);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
		return stored;
	}

	/**
	 * Opens the wizard of the analysis with the given tag on the scenario, as the execute-analysis
	 * wizard does when the user picks the analysis.
	 */
	public AnalysisWizard open(String tag) throws Exception {
		AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard(tag);
		wizard.setScenario(scenario);
		dialog = new WizardDialog(shell, wizard);
		dialog.create();
		return wizard;
	}

	public WizardDialog getDialog() {
		return dialog;
	}

	/**
	 * Finishes the wizard and runs its recipe on the scenario, as the execute-analysis wizard's
	 * Finish does; answers the datasets the run added to the scenario.
	 */
	public List<Dataset> finishAndRun(AnalysisWizard wizard) throws Exception {
		if (!wizard.performFinish())
			throw new IllegalStateException("The wizard did not finish"); //$NON-NLS-1$
		List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
		AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
		List<Dataset> added = new ArrayList<Dataset>(scenario.getDatasets());
		added.removeAll(before);
		return added;
	}

	/**
	 * Chooses the item showing the text in the n-th combo under the control, as a user's click
	 * does.
	 */
	public static void choose(Control control, int n, String text) {
		List<Combo> combos = new ArrayList<Combo>();
		findCombos(control, combos);
		Combo combo = combos.get(n);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("Combo " + n + " offers no " + text + ": " + Arrays.asList(combo.getItems())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Types the text into the n-th field under the control that takes typed text: a text field or
	 * an editable combo.
	 */
	public static void type(Control control, int n, String text) {
		List<Control> fields = new ArrayList<Control>();
		findTextFields(control, fields);
		Control field = fields.get(n);
		if (field instanceof Text)
			((Text) field).setText(text);
		else
			((Combo) field).setText(text);
	}

	private static void findTextFields(Control control, List<Control> fields) {
		if (control instanceof Text || control instanceof Combo && (control.getStyle() & SWT.READ_ONLY) == 0)
			fields.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				findTextFields(child, fields);
	}

	private static void findCombos(Control control, List<Combo> combos) {
		if (control instanceof Combo)
			combos.add((Combo) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				findCombos(child, combos);
	}

	public void dispose() {
		shell.dispose();
	}
}
