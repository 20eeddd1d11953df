/*
 * Each test drives one or more workbench action delegates, found by id through GisTestSupport,
 * against the same setup built in start: a fresh state folder, a local repository named "Dataset
 * actions", and a written shapefile ingested as "City blocks" into a scenario that is registered
 * with the scenario manager. The choose helper wires a delegate to the window and to a view part,
 * hands it a one-item selection, asserts that the shared action became enabled, and returns the
 * delegate so the test can run it. Dialogs that an action opens are answered through
 * whenDialogOpens callbacks registered before run; these fill the current wizard page and press a
 * button. Work that finishes later is awaited with bounded polling, up to 100 rounds of
 * readEvents(100), before the outcome is asserted.
 */
package ncsa.gis.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.providers.ScenarioManagerContentProvider;
import ncsa.gis.ui.providers.ScenarioManagerLabelProvider;
import ncsa.gis.ui.views.ManagerView;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.ExpressionBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opengis.filter.Filter;

/**
 * A user works on a dataset of a scenario and on the scenario through the scenarios view's menus
 * as the plugin.xml fills them: copies the dataset into another scenario, reads its information,
 * opens a text-files dataset, filters the dataset's layer and clears the filter, exports
 * the dataset to a folder, publishes it under a new name, and closes the scenario, publishes it
 * and loads it back.
 */
public class DatasetActionsTest {

	/**
	 * Gives each test its own state, repository and source folders, which are removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A single plain JFace Action serves as the proxy action for every delegate. Because choose
	 * resets its enabled flag before each selectionChanged, the flag only reflects the delegate
	 * chosen last.
	 */
	private final IAction action = new Action() {
	};

	/**
	 * These fields are rebuilt by start for each test. The repository also receives the published
	 * scenario in scenarioIsClosedPublishedAndLoadedBack.
	 */
	private LocalRepository repository;
	private Scenario scenario;
	/**
	 * The map's layer at index 0, cast to GISMapLayer; the filter, export and publish tests act on
	 * it or on its dataset.
	 */
	private GISMapLayer layer;
	private IWorkbenchWindow window;

	@Before
	public void start() throws Exception {
		// This runs before any repository or scenario is made, and gets a state folder of its own.
		GisTestSupport.start(folder.newFolder("state"));
		repository = GisTestSupport.newRepository("Dataset actions", folder.newFolder("repository"));
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));
		// "Blocks" is the name that scenarioIsClosedPublishedAndLoadedBack later matches among the
		// manager's members, while "City blocks" is the friendly name of the dataset.
		scenario = GisTestSupport.withLayer("Blocks", GisTestSupport.ingest(repository, shp, "City blocks"));
		// Registering the scenario puts it among the manager's members, which the tree input and
		// the delete and load tests read.
		ScenarioManager.getScenarioManager().addScenario(scenario);
		layer = (GISMapLayer) scenario.getMapContext().getLayer(0);
		window = GisTestSupport.window();
	}

	@After
	public void stop() {
		// Disposing the shell also disposes the tree viewers and other widgets that the tests
		// created on it.
		window.getShell().dispose();
	}

	@Test
	public void datasetIsCopiedIntoAnotherScenario() throws Exception {
		// Scenarios.add creates the second scenario, "Other", which is the paste target.
		Scenario other = Scenarios.add("Other");
		ScenariosView view = scenariosView();
		// The tree is given the layer's full path, scenario then map context then layer, in
		// addition to the selection that choose hands the delegate.
		view.getViewer().setSelection(new TreeSelection(new TreePath(new Object[] { scenario, scenario.getMapContext(),
				layer })), true);
		choose("ncsa.gis.ui.actions.CopyDatasetAction", view, layer).run(action);
		// The selected scenario switches to the target before Paste is chosen with that target as
		// its selection.
		view.setSelectedScenario(other);
		choose("ncsa.gis.ui.actions.PasteDatasetAction", view, other).run(action);
		// Exactly one dataset must arrive, and it must keep the source's friendly name.
		assertEquals(1, other.getDatasets().size());
		assertEquals("City blocks", other.getDatasets().get(0).getFriendlyName());
	}

	@Test
	public void datasetInformationIsShownWithItsLabels() throws Exception {
		// The view here is a bare ScenariosView that never created its control, so the labels and
		// fields are searched on the window's shell.
		choose("ncsa.gis.ui.actions.ShowDatasetInfo", new ScenariosView(), layer).run(action);
		List<String> labels = new ArrayList<String>();
		for (Label label : GisTestSupport.findAll(window.getShell(), Label.class))
			labels.add(label.getText());
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Dataset:", "Original name:",
				"Data type:", "Repository:", "Provenance:", "Metadata:")));
		// The fields are read by position: index 0 holds the dataset's friendly name and index 3
		// holds the repository name given in start.
		List<Text> fields = GisTestSupport.findAll(window.getShell(), Text.class);
		assertEquals("City blocks", fields.get(0).getText());
		assertEquals("Dataset actions", fields.get(3).getText());
	}

	@Test
	public void textFilesDatasetIsShown() throws Exception {
		// One text file is written into its own folder, and that folder becomes the
		// TextFilesDataset.
		File files = folder.newFolder("notes");
		FileWriter out = new FileWriter(new File(files, "shelters.txt"));
		out.write("Shelter capacity: 120 families\n");
		out.close();
		TextFilesDataset notes = new TextFilesDataset(files);

		choose("ncsa.gis.ui.actions.ShowTextFilesDatasetView", GisTestSupport.part(window), notes).run(action);
		org.eclipse.swt.widgets.List list = GisTestSupport.findAll(window.getShell(), org.eclipse.swt.widgets.List.class)
				.get(0);
		assertEquals("shelters.txt", list.getItem(0));
		list.select(0);
		// SWT's select does not send a selection event, so the listeners are notified by hand to
		// make the view load the file.
		list.notifyListeners(SWT.Selection, new Event());
		StyledText text = GisTestSupport.findAll(window.getShell(), StyledText.class).get(0);
		// The loop stops as soon as the styled text has content, or after 100 rounds.
		for (int i = 0; i < 100 && text.getText().length() == 0; i++)
			GisTestSupport.readEvents(100);
		assertEquals("Shelter capacity: 120 families\n", text.getText());
	}

	@Test
	public void layerIsFilteredAndTheFilterCleared() throws Exception {
		// The answer is registered before run. It puts the expression into the last Text on the
		// wizard's current page and presses Finish.
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				List<Text> texts = GisTestSupport.findAll(page(dialog), Text.class);
				texts.get(texts.size() - 1).setText("name = \"north\""); //$NON-NLS-1$
				GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		choose("ncsa.gis.ui.actions.FilterDataset", GisTestSupport.part(window), layer).run(action);
		assertNotNull(layer.getRegularFilter());
		List<String> kept = new ArrayList<String>();
		// Each feature is evaluated against the layer's filter here; of all the features, only the
		// one named "north" may pass.
		for (FeatureIterator i = layer.getFeatureSource().getFeatures().features(); i.hasNext();) {
			Feature feature = i.next();
			if (layer.getRegularFilter().evaluate(feature))
				kept.add((String) feature.getAttribute("name"));
		}
		assertEquals("[north]", kept.toString());

		// ClearFilter must leave the layer with no filter at all.
		choose("ncsa.gis.ui.actions.ClearFilter", GisTestSupport.part(window), layer).run(action);
		assertNull(layer.getRegularFilter());
	}

	/**
	 * Filter text that does not parse is shown as the wizard's error on Finish, and the layer keeps
	 * its filter.
	 */
	@Test
	public void unreadableFilterIsShownAndTheFilterKept() throws Exception {
		// A filter is set in advance, parsed against the layer's schema from the same expression
		// that the previous test enters.
		Filter filter = (Filter) new ExpressionBuilder().parser(layer.getFeatureSource().getSchema(), "name = \"north\""); //$NON-NLS-1$
		layer.setRegularFilter(filter);
		// This one-element array lets the anonymous answer hand the page's error message back to
		// the test.
		final String[] error = new String[1];
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				WizardDialog wizard = (WizardDialog) dialog.getData();
				List<Text> texts = GisTestSupport.findAll(page(dialog), Text.class);
				// The expression is incomplete, so Finish cannot parse it.
				texts.get(texts.size() - 1).setText("name = "); //$NON-NLS-1$
				GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
				// The error is read after Finish. If the dialog is still open, Cancel closes it so
				// that run can return.
				error[0] = wizard.getCurrentPage().getErrorMessage();
				if (!dialog.isDisposed())
					GisTestSupport.press(dialog, IDialogConstants.CANCEL_LABEL);
			}
		});
		choose("ncsa.gis.ui.actions.FilterDataset", GisTestSupport.part(window), layer).run(action);
		assertNotNull(error[0]);
		// assertSame requires the very Filter object set above, not merely an equal one.
		assertSame(filter, layer.getRegularFilter());
	}

	@Test
	public void datasetIsExportedToFolder() throws Exception {
		// The folder is made before the answer, so the anonymous class can use the final
		// reference.
		final File target = folder.newFolder("export");
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				// On the export page, the first Combo receives the output name "blocks" and the
				// first Text receives the target folder path.
				GisTestSupport.findAll(page(dialog), Combo.class).get(0).setText("blocks"); //$NON-NLS-1$
				GisTestSupport.findAll(page(dialog), Text.class).get(0).setText(target.getPath());
				GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		Dataset dataset = layer.getDataset();
		choose("ncsa.gis.ui.actions.ExportDataset.dataset", GisTestSupport.part(window), dataset).run(action);
		// The test waits until the job manager is idle, up to 100 rounds, before it opens the
		// result.
		for (int i = 0; i < 100 && !Job.getJobManager().isIdle(); i++)
			GisTestSupport.readEvents(100);
		// The exported file is expected as blocks.shp in the target folder, named after the text
		// typed into the Combo.
		ShapefileDataStore exported = new ShapefileDataStore(new File(target, "blocks.shp").toURI().toURL());
		assertEquals(2, exported.getFeatureSource().getFeatures().size());
	}

	@Test
	public void datasetIsPublishedUnderTheNewName() throws Exception {
		// A second repository, named "Published", is the destination that the answer picks by
		// name.
		LocalRepository other = GisTestSupport.newRepository("Published", folder.newFolder("published"));
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				GisTestSupport.choose(dialog, "Published"); //$NON-NLS-1$
				// The second Combo on the page receives the new name.
				GisTestSupport.findAll(page(dialog), Combo.class).get(1).setText("Renamed blocks"); //$NON-NLS-1$
				GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		Dataset dataset = layer.getDataset();
		choose("ncsa.gis.ui.actions.PublishDataset", GisTestSupport.part(window), dataset).run(action);
		for (int i = 0; i < 100 && !Job.getJobManager().isIdle(); i++)
			GisTestSupport.readEvents(100);
		// The repository lists the dataset under its new name, while the dataset in the scenario
		// keeps "City blocks".
		assertEquals("Renamed blocks", other.listAllDatasetProperties().get(0).getName());
		assertEquals("City blocks", dataset.getFriendlyName());
	}

	@Test
	public void scenarioIsClosedPublishedAndLoadedBack() throws Exception {
		ScenariosView view = scenariosView();
		view.setSelectedScenario(scenario);
		// Expanding the tree first means that the collapsed state checked below is a change made
		// by Close.
		view.getViewer().expandAll();
		choose("ncsa.gis.ui.actions.CloseScenario", view, scenario).run(action);
		assertFalse(view.getViewer().getExpandedState(scenario));

		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				// The answer picks the repository made in start as the place to publish to.
				GisTestSupport.choose(dialog, "Dataset actions"); //$NON-NLS-1$
				GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
			}
		});
		choose("ncsa.gis.ui.actions.PublishScenario", view, scenario).run(action);
		// Publication is polled: the listing of type "Scenarios" is read again after each round
		// until it is non-empty.
		List<DatasetProperties> published = repository.listDatasetPropertiesForType("Scenarios"); //$NON-NLS-1$
		for (int i = 0; i < 100 && published.isEmpty(); i++) {
			GisTestSupport.readEvents(100);
			published = repository.listDatasetPropertiesForType("Scenarios"); //$NON-NLS-1$
		}
		assertEquals(1, published.size());

		// The original is removed first, so the member named "Blocks" found below can only be the
		// loaded copy.
		ScenarioManager.getScenarioManager().removeScenario(scenario);
		// choose only checks that LoadScenario enables for the published properties. The load
		// itself is started by calling loadScenario directly with the dataset's unique id and the
		// window.
		LoadScenario load = (LoadScenario) choose("ncsa.gis.ui.actions.LoadScenario", view, published.get(0));
		load.loadScenario(published.get(0).getDatasetUniqueId(), window);
		Scenario loaded = null;
		for (int i = 0; i < 100 && loaded == null; i++) {
			GisTestSupport.readEvents(100);
			for (AbstractMember member : ScenarioManager.getScenarioManager().getAllMembers())
				if (member.getName().equals("Blocks")) //$NON-NLS-1$
					loaded = (Scenario) member;
		}
		assertNotNull(loaded);
		// The scenario is realized before its datasets are read.
		loaded.realizeAndWait();
		assertEquals("City blocks", loaded.getDatasets().get(0).getFriendlyName());
	}

	@Test
	public void scenarioIsDeletedWithItsLayer() throws Exception {
		ScenariosView view = scenariosView();
		view.setSelectedScenario(scenario);
		// The delegate is chosen with the scenario alone, and then its selection is widened to
		// both the scenario and its layer.
		IActionDelegate delete = choose("ncsa.gis.ui.actions.ScenarioManagerDelete", view, scenario); //$NON-NLS-1$
		delete.selectionChanged(action, new StructuredSelection(new Object[] { scenario, layer }));
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				// The confirmation dialog is answered with OK.
				GisTestSupport.press(dialog, IDialogConstants.OK_LABEL);
			}
		});
		delete.run(action);
		assertFalse(Arrays.asList(ScenarioManager.getScenarioManager().getAllMembers()).contains(scenario));
	}

	/**
	 * The action of the id, in the part and for the item selected in it; it must be enabled.
	 */
	private IActionDelegate choose(String id, IViewPart part, Object selected) throws Exception {
		IActionDelegate delegate = (IActionDelegate) GisTestSupport.actionDelegate(id);
		// A window-level delegate must get init(window) before it is given a part or a selection.
		if (delegate instanceof IWorkbenchWindowActionDelegate)
			((IWorkbenchWindowActionDelegate) delegate).init(window);
		// An object delegate receives the part through setActivePart. Any other delegate is cast
		// to a view delegate, so a delegate of neither kind fails with a ClassCastException.
		if (delegate instanceof IObjectActionDelegate)
			((IObjectActionDelegate) delegate).setActivePart(action, part);
		else
			((IViewActionDelegate) delegate).init(part);
		// Resetting the flag makes the assertion below prove that this delegate's selectionChanged
		// enabled it.
		action.setEnabled(false);
		delegate.selectionChanged(action, new StructuredSelection(selected));
		assertTrue(id, action.isEnabled());
		return delegate;
	}

	/**
	 * The scenarios view on the window's shell, with the tree of the scenario manager and the
	 * clipboard its createPartControl makes (that also asks the running workbench for decorations).
	 */
	private ScenariosView scenariosView() throws Exception {
		// The view is initialized with the view site of GisTestSupport.part(window), without
		// calling createPartControl.
		ScenariosView view = new ScenariosView();
		view.init(GisTestSupport.part(window).getViewSite());
		Shell shell = window.getShell();
		TreeViewer tree = new TreeViewer(shell);
		tree.setContentProvider(new ScenarioManagerContentProvider(shell));
		tree.setLabelProvider(new ScenarioManagerLabelProvider());
		// The input is the scenario manager singleton, so the tree shows the scenarios registered
		// with it.
		tree.setInput(ScenarioManager.getScenarioManager());
		set(view, ManagerView.class, "viewer", tree); //$NON-NLS-1$
		set(view, ScenariosView.class, "clipboard", new Clipboard(shell.getDisplay())); //$NON-NLS-1$
		return view;
	}

	/**
	 * getDeclaredField finds only fields declared on the exact class given, so the caller passes
	 * the declaring class, for example ManagerView for viewer.
	 */
	private static void set(Object object, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/**
	 * The shell's data holds its WizardDialog. Returning the current page's control keeps searches
	 * on that page, away from the dialog's button bar.
	 */
	private static Control page(Shell dialog) {
		return ((WizardDialog) dialog.getData()).getCurrentPage().getControl();
	}
}
