package ncsa.analysis.ui.views;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.CorePlugin;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.Scenario;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.geotools.feature.FeatureCollection;

/**
 * What the analysis views need around them in a test: the extension registry from the plugin.xml
 * files, the running analysis platform, the plug-ins (with in-memory settings and the icons of the
 * classpath, as no OSGi framework runs), a cache repository, a scenario, and a view site.
 */
public class AnalysisViewsFixture {

	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}

		protected void initializeImageRegistry(ImageRegistry reg) {
			for (String key : new String[] { KEY_SEARCH, KEY_ANALYSIS, KEY_ASTERISK_ORANGE, KEY_QUESTION_MARK, KEY_CANCEL,
					KEY_DOCUMENT, KEY_MULTI_DOCUMENT, KEY_RUN, KEY_ANALYSIS_RESULT, KEY_EXCLAMATION })
				reg.put(key, ImageDescriptor.createFromURL(getClass().getResource("/" + ICONS + key))); //$NON-NLS-1$
		}
	}

	/** The forms' own plug-in; its decorations go without icons here. */
	private static class TestCorePlugin extends CorePlugin {
		protected void initializeImageRegistry(ImageRegistry reg) {
		}
	}

	private static boolean started;

	private LocalRepository cache;
	/** What the view made the selection provider of its site. */
	private Object selectionProvider;
	private Scenario scenario;
	private Shell shell;

	public AnalysisViewsFixture(File stateFolder) throws Exception {
		if (!started) {
			// the operating system the launcher names to the platform, which the forms' sections ask
			System.setProperty("osgi.os", Platform.OS_LINUX); //$NON-NLS-1$
			AnalysisPlatform.start();
			new TestPlugin();
			new TestCorePlugin();
			started = true;
		}
		cache = Scenarios.start(stateFolder);
		scenario = Scenarios.add("Test scenario"); //$NON-NLS-1$
		shell = new Shell(Display.getDefault());
		shell.setSize(900, 700);
		shell.setLayout(new FillLayout());
	}

	public ISelectionProvider getSelectionProvider() {
		return (ISelectionProvider) selectionProvider;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public Shell getShell() {
		return shell;
	}

	/**
	 * Adds the features to the scenario as a dataset of the cache repository.
	 */
	public FeatureDataset addFeatures(FeatureCollection features, String name, String typeId, String geometryType)
			throws Exception {
		FeatureDataset dataset = FeatureDatasets.dataset(features, typeId, geometryType);
		dataset.setFriendlyName(name);
		Dataset stored = LocalRepositories.store(cache, dataset);
		stored.setFriendlyName(name);
		scenario.addDataset(stored);
		return (FeatureDataset) stored;
	}

	/**
	 * A view site for a view of the test: it gives the test's shell, empty tool bars and menus, and
	 * answers nothing else.
	 */
	public IViewSite site() {
		return (IViewSite) stub(IViewSite.class);
	}

	private Object stub(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				Class<?> returned = method.getReturnType();
				if (name.equals("equals")) //$NON-NLS-1$
					return proxy == args[0];
				if (name.equals("hashCode")) //$NON-NLS-1$
					return System.identityHashCode(proxy);
				if (name.equals("toString")) //$NON-NLS-1$
					return type.getSimpleName();
				if (name.equals("setSelectionProvider")) { //$NON-NLS-1$
					selectionProvider = args[0];
					return null;
				}
				if (name.equals("getSelectionProvider")) //$NON-NLS-1$
					return selectionProvider;
				if (returned == Shell.class)
					return shell;
				if (returned == IToolBarManager.class)
					return new ToolBarManager();
				if (returned == IMenuManager.class)
					return new MenuManager();
				if (returned == boolean.class)
					return false;
				if (returned == int.class)
					return 0;
				if (returned.isArray())
					return Array.newInstance(returned.getComponentType(), 0);
				if (returned.isInterface())
					return stub(returned);
				return null;
			}
		});
	}

	/**
	 * The first control of the class under the control, in depth-first order, whose text
	 * (getText) is the given one, or null.
	 */
	public static <T extends Control> T find(Control control, Class<T> type, String text) {
		if (type.isInstance(control)) {
			try {
				if (text == null || text.equals(control.getClass().getMethod("getText").invoke(control))) //$NON-NLS-1$
					return type.cast(control);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	public void dispose() {
		shell.dispose();
	}
}
