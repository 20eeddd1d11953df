package ncsa.gis.analysis.ui.wizards;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.e4.core.contexts.IEclipseContext;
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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.geotools.feature.FeatureCollection;

import sun.misc.Unsafe;

/**
 * What the analysis wizards need around them in a test (published in the ncsa.gis.analysis.ui
 * test-jar, for the wizards of every module): the extension registry from the plugin.xml files,
 * the plug-in (with in-memory settings, as no OSGi framework runs), the workbench the pages ask
 * for their help system and shell, a cache repository and a scenario; and the way the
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
		cache = Scenarios.start(stateFolder);
		scenario = Scenarios.add("Test scenario"); //$NON-NLS-1$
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

	public LocalRepository getCache() {
		return cache;
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Adds the features to the scenario as a dataset of the cache repository.
	 */
	public FeatureDataset addFeatures(FeatureCollection features, String name, String typeId, String geometryType)
			throws Exception {
		return (FeatureDataset) addDataset(FeatureDatasets.dataset(features, typeId, geometryType), name, typeId);
	}

	/**
	 * Adds the dataset to the scenario as a dataset of the cache repository.
	 */
	public Dataset addDataset(AbstractDataset dataset, String name, String typeId) throws Exception {
		dataset.setTypeId(typeId);
		dataset.setFriendlyName(name);
		Dataset stored = LocalRepositories.store(cache, dataset);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
		return stored;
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
		present(dialog);
		return wizard;
	}

	/**
	 * Makes the dialog's pages, without showing it.
	 */
	protected void present(WizardDialog opened) {
		opened.create();
	}

	public WizardDialog getDialog() {
		return dialog;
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
	 * Chooses the item showing the text in the n-th combo under the control, as a user's click
	 * does.
	 */
	public static void choose(Control control, int n, String text) {
		Combo combo = GisTestSupport.findAll(control, Combo.class).get(n);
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

	public void dispose() {
		shell.dispose();
	}
}
