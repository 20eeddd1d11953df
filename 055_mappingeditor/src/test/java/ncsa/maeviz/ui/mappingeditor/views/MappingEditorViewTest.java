package ncsa.maeviz.ui.mappingeditor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableModel;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.map.PropertyMatch;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.UIPlugin;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.ui.mappingeditor.Activator;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.util.PrefUtil;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * As a user does it: opens the mapping editor on the building fragility mapping 031 ships, with an
 * inventory and a fragility dataset chosen through the search wizards; changes the rule's match
 * value and a fragility key; saves, and reads the published mapping back. No workbench runs: the
 * plug-ins get in-memory settings and a workbench that answers with the test's shell.
 */
public class MappingEditorViewTest {

	private static final String NON_RETROFIT = "Non-Retrofit Fragility ID Code"; //$NON-NLS-1$

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Display display = Display.getDefault();
	private Shell shell;
	/** What a dialog step failed with; its dialog is cancelled so the test goes on to fail. */
	private Throwable failure;

	/** One step of the user in a dialog. */
	private interface Step {
		void run(Shell dialog) throws Exception;
	}

	@Test
	public void editAndSaveMapping() throws Throwable {
		shell = new Shell(display);
		shell.setSize(900, 700);
		shell.setLayout(new FillLayout());
		LocalRepository repository = start();
		ingest(repository, new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				"/data/fragilities/buildingFragilities.xml").toURI()), "Test fragilities", //$NON-NLS-1$ //$NON-NLS-2$
				"ncsa.maeviz.schemas.buildingFragilities.v1.0"); //$NON-NLS-1$
		ingest(repository, new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/data/fragilities/buildingFragilityMapping.xml").toURI()), "Test mapping", //$NON-NLS-1$ //$NON-NLS-2$
				"ncsa.maeviz.schemas.buildingFragilityMapping.v1.0"); //$NON-NLS-1$
		ingest(repository, buildings(), "Test buildings", "ncsa.maeviz.schemas.buildingInventoryVer4.v1.0"); //$NON-NLS-1$ //$NON-NLS-2$

		// opening the view asks for the datasets: each search button opens a search for its kind
		whenOpen(new Step() {
			public void run(Shell dialog) throws Exception {
				List<Button> searches = searchButtons(dialog);
				search(searches.get(0), "Test fragilities"); //$NON-NLS-1$
				search(searches.get(1), "Test mapping"); //$NON-NLS-1$
				search(searches.get(2), "Test buildings"); //$NON-NLS-1$
				press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		MappingEditorView view = new MappingEditorView();
		view.init((IViewSite) stub(IViewSite.class));
		view.createPartControl(shell);
		shell.open();
		check();
		assertNotNull(find(shell, "Currently editing: Test mapping")); //$NON-NLS-1$

		// the mapping's one rule; the user selects it and edits it through the tree's menu
		Tree tree = GisTestSupport.findAll(shell, Tree.class).get(0);
		TreeItem rule = tree.getItem(0);
		assertEquals("Struct_Typ == C1", rule.getText()); //$NON-NLS-1$
		tree.setSelection(rule);
		Event selected = new Event();
		selected.item = rule;
		tree.notifyListeners(SWT.Selection, selected);
		whenOpen(new Step() {
			public void run(Shell dialog) throws Exception {
				GisTestSupport.findAll(dialog, Combo.class).get(0).setText("Struct_Typ == 'W1'"); //$NON-NLS-1$
				press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		for (MenuItem item : tree.getMenu().getItems())
			if (item.getText().equals("Edit rule")) //$NON-NLS-1$
				item.notifyListeners(SWT.Selection, new Event());
		check();
		assertEquals("Struct_Typ == 'W1'", tree.getItem(0).getText()); //$NON-NLS-1$

		// the rule's keys: the non-retrofit fragility becomes the moderate retrofit one
		KTable keys = GisTestSupport.findAll(shell, KTable.class).get(0);
		KTableModel model = keys.getModel();
		int row = 1;
		while (!NON_RETROFIT.equals(model.getContentAt(0, row)))
			row++;
		keys.setSelection(new Point[] { new Point(1, row) }, true);
		Event f2 = new Event();
		f2.keyCode = SWT.F2;
		keys.notifyListeners(SWT.KeyDown, f2);
		CCombo fragility = GisTestSupport.findAll(keys, CCombo.class).get(0);
		assertTrue(Arrays.asList(fragility.getItems()).contains("STR_C1_MOD")); //$NON-NLS-1$
		fragility.setText("STR_C1_MOD"); //$NON-NLS-1$
		Event enter = new Event();
		enter.detail = SWT.TRAVERSE_RETURN;
		fragility.notifyListeners(SWT.Traverse, enter);

		// save: the schema wizard keeps the mapping's type, the publish wizard names the new mapping
		whenOpen(new Step() {
			public void run(Shell schema) throws Exception {
				whenOpen(new Step() {
					public void run(Shell dialog) throws Exception {
						GisTestSupport.findAll(dialog, Combo.class).get(1).setText("Edited mapping"); //$NON-NLS-1$
						press(dialog, IDialogConstants.FINISH_LABEL);
					}
				});
				press(schema, IDialogConstants.FINISH_LABEL);
			}
		});
		press(shell, "Save changes"); //$NON-NLS-1$
		check();

		MappingDataset saved = null;
		long end = System.currentTimeMillis() + 10000;
		while (saved == null && System.currentTimeMillis() < end) {
			GisTestSupport.readEvents(100);
			for (DatasetProperties p : repository.listDatasetPropertiesForType("ncsa.maeviz.schemas.buildingFragilityMapping.v1.0")) //$NON-NLS-1$
				if (p.getName().equals("Edited mapping")) //$NON-NLS-1$
					saved = (MappingDataset) repository.retrieveDataset(p.getDatasetUniqueId(), null, null);
		}
		assertNotNull("the mapping was not published", saved); //$NON-NLS-1$
		List<PropertyMatch> matches = saved.getFilterMap().getPropertyMatches();
		assertEquals(1, matches.size());
		List<MatchClause> clauses = matches.get(0).getMatchFilter().getClauses();
		assertEquals("[String Struct_Typ EQUALS W1]", clauses.get(0).getSortedStatements().toString()); //$NON-NLS-1$
		Map<String, String> map = matches.get(0).getMap();
		assertEquals("STR_C1_MOD", map.get(NON_RETROFIT)); //$NON-NLS-1$
		assertEquals("DS_C1", map.get("Drift-Sensitive Fragility ID Code")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@After
	public void dispose() {
		if (shell != null)
			shell.dispose();
	}

	/**
	 * The registry of the plugin.xml files, the plug-ins, and a cache repository holding the data.
	 */
	private LocalRepository start() throws Exception {
		PluginRegistry.install();
		// the workbench's own preferences, which the search wizard's filtered tree reads
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}

			public void savePreferences() {
			}
		});
		new UIPlugin() {
			private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
			private final IPreferenceStore preferences = new PreferenceStore();

			public IDialogSettings getDialogSettings() {
				return settings;
			}

			public IPreferenceStore getPreferenceStore() {
				return preferences;
			}

			public IWorkbench getWorkbench() {
				return (IWorkbench) stub(IWorkbench.class);
			}

			protected void initializeImageRegistry(ImageRegistry reg) {
			}
		};
		new ncsa.analysis.ui.osgi.Activator() {
			private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

			public IDialogSettings getDialogSettings() {
				return settings;
			}

			protected void initializeImageRegistry(ImageRegistry reg) {
			}
		};
		new Activator() {
			protected void initializeImageRegistry(ImageRegistry reg) {
				reg.put(KEY_SEARCH, ImageDescriptor.createFromURL(getClass().getResource("/" + ICONS + KEY_SEARCH))); //$NON-NLS-1$
			}
		};
		RepositoryManager.getInstance().setStateLocation(folder.newFolder("state").getPath()); //$NON-NLS-1$
		return LocalRepositories.cache(folder.newFolder("cache")); //$NON-NLS-1$
	}

	private static void ingest(LocalRepository repository, Dataset dataset, String name, String typeId) throws Exception {
		((AbstractDataset) dataset).setTypeId(typeId);
		dataset.setFriendlyName(name);
		repository.ingest(null, dataset, new FakeProgressMonitor());
	}

	/** Two concrete moment frames of two and five stories. */
	private static FeatureDataset buildings() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class), //$NON-NLS-1$
				AttributeTypeFactory.newAttributeType("Struct_Typ", String.class), //$NON-NLS-1$
				AttributeTypeFactory.newAttributeType("No_Stories", Integer.class) }, "buildings"); //$NON-NLS-1$ //$NON-NLS-2$
		FeatureCollection features = FeatureCollections.newCollection();
		GeometryFactory gf = new GeometryFactory();
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(-90, 35)), "C1", Integer.valueOf(2) })); //$NON-NLS-1$
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(-89, 35)), "C1", Integer.valueOf(5) })); //$NON-NLS-1$
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource("buildings")); //$NON-NLS-1$
		dataset.setFeatureGeometryType("Point"); //$NON-NLS-1$
		return dataset;
	}

	/**
	 * Presses the search button and, in the search wizard, picks the dataset of the name once the
	 * repositories have listed it.
	 */
	private void search(Button button, final String name) {
		whenOpen(new Step() {
			public void run(Shell dialog) throws Exception {
				Tree tree = GisTestSupport.findAll(dialog, Tree.class).get(0);
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (TreeItem item : tree.getItems()) {
						if (item.getText().contains(name)) {
							tree.setSelection(item);
							Event e = new Event();
							e.item = item;
							tree.notifyListeners(SWT.Selection, e);
							press(dialog, IDialogConstants.FINISH_LABEL);
							return;
						}
					}
					GisTestSupport.readEvents(50);
				}
				throw new AssertionError("the search did not list " + name); //$NON-NLS-1$
			}
		});
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Button> searchButtons(Shell dialog) {
		List<Button> found = new ArrayList<Button>();
		for (Button b : GisTestSupport.findAll(dialog, Button.class))
			if ("Search for a dataset".equals(b.getToolTipText())) //$NON-NLS-1$
				found.add(b);
		return found;
	}

	/**
	 * Runs the step on the next dialog that opens, inside its event loop.
	 */
	private void whenOpen(final Step step) {
		final Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (!before.contains(s) && s.isVisible() && s.getData() instanceof Window) {
						try {
							step.run(s);
						} catch (Throwable t) {
							if (failure == null)
								failure = t;
							if (!s.isDisposed())
								((Window) s.getData()).close();
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private void check() throws Throwable {
		if (failure != null)
			throw failure;
	}

	private static void press(Control parent, String text) {
		for (Button b : GisTestSupport.findAll(parent, Button.class)) {
			if (text.equals(b.getText())) {
				assertTrue(text + " is disabled", b.isEnabled()); //$NON-NLS-1$
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	private static Control find(Control control, String text) {
		for (Control c : GisTestSupport.findAll(control, Control.class)) {
			try {
				if (text.equals(c.getClass().getMethod("getText").invoke(c))) //$NON-NLS-1$
					return c;
			} catch (Exception e) {
				// no text
			}
		}
		return null;
	}

	/**
	 * The workbench and view site around the view: they give the test's shell, and answer nothing
	 * else.
	 */
	private Object stub(final Class<?> type) {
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
}
