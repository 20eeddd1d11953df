package ncsa.gis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.Scenarios;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.ingest.DatasetIngestWizard;
import ncsa.gis.ui.wizards.ingest.UserDataPage;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

/**
 * What the GIS screens need around them in a test: the extension registry from the plugin.xml
 * files, the plug-in instance (with in-memory dialog settings and preferences, as no OSGi
 * framework runs), the managers' state folders, and a small polygon shapefile in WGS84; and the
 * controls of a screen, found and used as a user does (published in the ncsa.gis.ui test-jar).
 */
public class GisTestSupport {

	public static final String POLYGON_SCHEMA = "ncsa.gis.schemas.anonymousPolygon.v.1.0"; //$NON-NLS-1$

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
		// the cache repository, as the plug-in registers it when it starts
		Scenarios.start(stateFolder).setFriendlyName(UIPlugin.CACHE_NAME);
	}

	/**
	 * The delegate of the action of the id that a plugin.xml puts in a view's menus or toolbar
	 * (org.eclipse.ui.viewActions or org.eclipse.ui.popupMenus), made as the workbench makes it.
	 */
	public static Object actionDelegate(String id) throws Exception {
		for (String point : new String[] { "org.eclipse.ui.viewActions", "org.eclipse.ui.popupMenus" }) //$NON-NLS-1$ //$NON-NLS-2$
			for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
				for (IConfigurationElement action : contribution.getChildren("action")) //$NON-NLS-1$
					if (id.equals(action.getAttribute("id"))) //$NON-NLS-1$
						return action.createExecutableExtension("class"); //$NON-NLS-1$
		throw new IllegalArgumentException("No action " + id); //$NON-NLS-1$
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
		Shapefiles.write(shp, type, new Object[] { square(gf, -90.0, 38.0, 1.0), "north" }, //$NON-NLS-1$
				new Object[] { square(gf, -88.5, 37.0, 0.5), "south" }); //$NON-NLS-1$
		Shapefiles.writeWgs84(shp);
		return shp;
	}

	public static Polygon square(GeometryFactory gf, double x, double y, double side) {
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
	 * A user ingests a file with the ingest wizard, page by page: the kind of data, the file (given
	 * under the page's input key), the schema, and the name; then the datasets of the type once the
	 * ingest job has stored one.
	 */
	public static List<DatasetProperties> ingestWithWizard(LocalRepository repository, String kind, String inputKey,
			File file, String schema, String name, String type) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			DatasetIngestWizard wizard = new DatasetIngestWizard();
			wizard.setPresetRepository(repository);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			IWizardPage page = wizard.getNamedPage(DatasetIngestWizard.DATASOURCE_TYPE_PAGE);
			choose(page.getControl(), kind);
			page = page.getNextPage();
			dialog.showPage(page);
			((BasePage) page).setValue(inputKey, file.getPath());
			assertTrue(page.getErrorMessage(), page.isPageComplete());
			page = page.getNextPage();
			dialog.showPage(page);
			choose(page.getControl(), schema);
			assertTrue(page.getErrorMessage(), page.isPageComplete());
			page = page.getNextPage();
			dialog.showPage(page);
			page = page.getNextPage();
			dialog.showPage(page);
			((UserDataPage) page).setValue(UserDataPage.INPUT_DATASET_NAME, name);
			((UserDataPage) page).setValue(UserDataPage.INPUT_VERSION, "1"); //$NON-NLS-1$
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		List<DatasetProperties> found = null;
		for (int i = 0; i < 300; i++) {
			found = repository.listDatasetPropertiesForType(type);
			if (!found.isEmpty())
				break;
			Thread.sleep(100);
		}
		return found;
	}

	/**
	 * Ingests the shapefile as polygons, the way the ingest wizard's last step does.
	 */
	public static DatasetId ingest(LocalRepository repository, File shp, String name) throws Exception {
		return Shapefiles.ingest(repository, shp, new ShapefileDataStore(shp.toURI().toURL()), name, POLYGON_SCHEMA,
				"Polygon"); //$NON-NLS-1$
	}

	/**
	 * A scenario of the name holding the dataset of the repositories, once the background job has
	 * made its map layer.
	 */
	public static Scenario withLayer(String name, DatasetId id) throws Exception {
		Scenario scenario = new Scenario();
		scenario.setName(name);
		scenario.realizeAndWait();
		scenario.addDataset(RegistryHelper.loadDataset(scenario, id));
		for (int i = 0; i < 100 && scenario.getMapContext().getLayerCount() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, scenario.getMapContext().getLayerCount());
		return scenario;
	}

	/**
	 * The controls of the class under the control, in depth-first order.
	 */
	public static <T extends Control> List<T> findAll(Control control, Class<T> type) {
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

	/**
	 * Runs the display's events for a while.
	 */
	public static void readEvents(long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
	}

	/**
	 * A workbench window for the actions that open views, as no workbench runs: its page shows the
	 * views of the plugin.xml files (one for each id and secondary id) in a shell of its own, and
	 * finds those it shows; everything else answers nothing.
	 */
	public static IWorkbenchWindow window() {
		final Shell shell = new Shell(Display.getDefault());
		final Map<String, IViewPart> views = new HashMap<String, IViewPart>();
		return (IWorkbenchWindow) stub(IWorkbenchWindow.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String name = method.getName();
				Class<?> returned = method.getReturnType();
				if (name.equals("showView")) { //$NON-NLS-1$
					String key = args.length > 1 ? args[0] + ":" + args[1] : (String) args[0]; //$NON-NLS-1$
					if (!views.containsKey(key)) {
						ViewPart view = (ViewPart) Class.forName(view((String) args[0]).getAttribute("class")).newInstance(); //$NON-NLS-1$
						view.init((IViewSite) stub(IViewSite.class, this));
						view.createPartControl(new Composite(shell, SWT.NONE));
						views.put(key, view);
					}
					return views.get(key);
				}
				if (name.equals("findView")) //$NON-NLS-1$
					return views.get(args[0]);
				if (returned == Shell.class)
					return shell;
				if (returned == boolean.class)
					return false;
				if (returned == int.class)
					return 0;
				if (returned.isArray())
					return Array.newInstance(returned.getComponentType(), 0);
				if (returned.isInterface())
					return stub(returned, this);
				return null;
			}
		});
	}

	/**
	 * A view of the window, as the part a context menu was opened in.
	 */
	public static IViewPart part(IWorkbenchWindow window) {
		return (IViewPart) stub(IViewPart.class, Proxy.getInvocationHandler(window));
	}

	private static IConfigurationElement view(String id) {
		for (IConfigurationElement view : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.views")) //$NON-NLS-1$
			if (id.equals(view.getAttribute("id"))) //$NON-NLS-1$
				return view;
		throw new IllegalArgumentException("No view " + id); //$NON-NLS-1$
	}

	private static Object stub(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(GisTestSupport.class.getClassLoader(), new Class[] { type }, handler);
	}

	/**
	 * What a user does in a dialog.
	 */
	public interface Answer {
		void answer(Shell dialog) throws Exception;
	}

	/**
	 * Answers the next dialog that opens (a JFace window), from inside its event loop.
	 */
	public static void whenDialogOpens(final Answer answer) {
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof Window && shell.isVisible()) {
						try {
							answer.answer(shell);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Presses the button of the label under the control, as a user's click does.
	 */
	public static void press(Control control, String label) {
		for (Button button : findAll(control, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("No button " + label); //$NON-NLS-1$
	}

	/**
	 * Answers the next file dialog with the path, as a user types it: a few seconds on, it opens the
	 * dialog's location entry (Ctrl+L), types the path and presses Enter, through the display's
	 * keyboard events. Call it before the action opens the dialog, with one of the test's shells
	 * active.
	 */
	public static void answerFileDialog(final String path) {
		final Display display = Display.getDefault();
		display.timerExec(3000, new Runnable() {
			public void run() {
				key(display, SWT.CTRL, '\0', true);
				type(display, 'l');
				key(display, SWT.CTRL, '\0', false);
			}
		});
		display.timerExec(4000, new Runnable() {
			public void run() {
				for (char c : path.toCharArray())
					type(display, c);
			}
		});
		display.timerExec(5000, new Runnable() {
			public void run() {
				key(display, SWT.CR, '\r', true);
				key(display, SWT.CR, '\r', false);
			}
		});
	}

	private static void type(Display display, char c) {
		key(display, 0, c, true);
		key(display, 0, c, false);
	}

	private static void key(Display display, int keyCode, char character, boolean down) {
		Event event = new Event();
		event.type = down ? SWT.KeyDown : SWT.KeyUp;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}
}
