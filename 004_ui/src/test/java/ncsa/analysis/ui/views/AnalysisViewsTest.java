package ncsa.analysis.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.NewAnalysis;
import ncsa.analysis.State;
import ncsa.analysis.events.AnalysisMessageEvent;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.actions.ImportUseCase;
import ncsa.analysis.ui.builders.HiddenFieldRebuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.actions.Refresh;
import ncsa.eclipse.core.forms.fields.InputFormGroup;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.ui.GisTestSupport;
import ncsa.tools.common.util.XmlUtils;

import org.dom4j.DocumentHelper;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.XMLMemento;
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

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The analysis view runs the analysis a user set up in it; the monitor view follows the progress of
 * running analyses and the messages view shows what an analysis reported.
 */
public class AnalysisViewsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();
	private AnalysisViewsFixture fixture;
	private FeatureDataset zones;
	private FeatureDataset sites;

	@Before
	public void start() throws Exception {
		fixture = new AnalysisViewsFixture(folder.newFolder("state"));
		FeatureType zoneType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10) }, "zones");
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(zoneType.create(new Object[] { GisTestSupport.square(gf, 0, 0, 10), "a" }));
		features.add(zoneType.create(new Object[] { GisTestSupport.square(gf, 20, 0, 10), "b" }));
		zones = fixture.addFeatures(features, "Zones", "ncsa.gis.schemas.anonymousPolygon.v.1.0", "Polygon");

		FeatureType siteType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("people", Double.class) }, "sites");
		features = FeatureCollections.newCollection();
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(2, 2)), Double.valueOf(1) }));
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(5, 5)), Double.valueOf(3) }));
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(25, 5)), Double.valueOf(5) }));
		sites = fixture.addFeatures(features, "Sites", "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
	}

	@After
	public void stop() {
		fixture.dispose();
	}

	/**
	 * As after the select-analysis wizard: the view shows the analysis; the user picks it in the
	 * graph, chooses its polygons and types the result's name in the form below and presses Execute.
	 */
	@Test
	public void executeAnalysis() throws Exception {
		PrototypeAnalysisView view = new PrototypeAnalysisView();
		view.init(fixture.site());
		view.createPartControl(fixture.getShell());
		view.setInitialAnalysisDescription(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(
				"aggregate"), fixture.getScenario());
		fixture.getShell().open();
		GisTestSupport.readEvents(300);
		UseCase useCase = view.getUseCase();
		AnalysisNode node = useCase.getAnalysisNodes().iterator().next();
		node.getParameter("aggregated").setActualValue(sites);

		// the workbench's data binding realm, for the fields bound to the parameters
		final AnalysisNode selected = node;
		Realm.runWithDefault(SWTObservables.getRealm(Display.getDefault()), new Runnable() {
			public void run() {
				fixture.getSelectionProvider().setSelection(new StructuredSelection(selected));
			}
		});
		GisTestSupport.readEvents(300);
		// the form lists the inputs in the order of the description: polygons first
		CCombo polygons = GisTestSupport.findAll(fixture.getShell(), CCombo.class).get(0);
		polygons.select(polygons.indexOf("Zones [Polygons]"));
		polygons.notifyListeners(SWT.Selection, new Event());
		GisTestSupport.readEvents(300);
		assertSame(zones, node.getParameter("polygons").getActualValue());
		// and types the result's name
		for (Text text : GisTestSupport.findAll(fixture.getShell(), Text.class))
			if (!(text.getParent() instanceof CCombo))
				text.setText("Totals");
		GisTestSupport.readEvents(300);
		assertEquals("Totals", node.getParameter("aggregate.resultName").getActualValue());
		// and adds the sum of the people, a numeric field of the features
		org.eclipse.swt.widgets.List fields = GisTestSupport.findAll(fixture.getShell(),
				org.eclipse.swt.widgets.List.class).get(0);
		fields.setSelection(fields.indexOf("people"));
		AnalysisViewsFixture.find(fixture.getShell(), Button.class, "Add >>").notifyListeners(SWT.Selection, new Event());
		GisTestSupport.readEvents(300);

		Button execute = AnalysisViewsFixture.find(fixture.getShell(), Button.class, "Execute");
		assertTrue(execute.isEnabled());
		execute.notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 60000;
		while (useCase.getCurrentState() < State.DONE && System.currentTimeMillis() < end)
			GisTestSupport.readEvents(100);
		// the buttons hear the end of the run before the shell goes
		GisTestSupport.readEvents(300);

		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		FeatureDataset result = (FeatureDataset) node.getResultDatasets().get(0);
		assertEquals("{a=4.0, b=5.0}", valuesByName(result, "sum_people").toString());
	}

	/**
	 * An input shown only when two other inputs have given values stays hidden while the first of
	 * them has another value, whatever the second has.
	 */
	@Test
	public void inputShowsOnlyWhenEveryInputHasItsValue() throws Exception {
		AnalysisNode node = new UseCase().addAnalysisNode(new AnalysisDescription(AnalysisManager.getInstance()
				.getCachedAnalysisDescriptions().get("aggregate").getDescriptor()));
		ParameterNode name = node.getParameter("aggregate.resultName");
		name.getDescription().initializeFromElement(DocumentHelper.parseText("<parameter key=\"aggregate.resultName\" phylum=\"string\">"
				+ "<show-when node=\"polygons\" value=\"a\"/><show-when node=\"aggregated\" value=\"b\"/></parameter>").getRootElement());
		node.getParameter("polygons").setActualValue("x");
		node.getParameter("aggregated").setActualValue("b");
		InputFormGroup group = new InputFormGroup();
		group.addInputField(name.getDescription().getKey(), AutoGenUtils.createField(name));
		group.buildWithScrolledForm(fixture.getShell(), SWT.NONE);
		new HiddenFieldRebuilder(name, group);
		GisTestSupport.readEvents(300);
		assertFalse(name.isShowing());
	}

	/**
	 * A workflow exported from the analysis view is imported there again from its menu: it belongs
	 * to the view's scenario, so a run with the user's edit puts its result in the scenario.
	 */
	@Test
	public void importedWorkflowRunsIntoTheScenario() throws Exception {
		// a scenario made without a region of interest, as the new-scenario wizard makes it
		fixture.getScenario().setRegionOfInterest(new RegionOfInterest());
		PrototypeAnalysisView view = new PrototypeAnalysisView();
		view.init(fixture.site());
		view.createPartControl(fixture.getShell());
		view.setInitialAnalysisDescription(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(
				"aggregate"), fixture.getScenario());
		fixture.getShell().open();
		AnalysisNode node = view.getUseCase().getAnalysisNodes().iterator().next();
		node.getParameter("polygons").setActualValue(zones);
		node.getParameter("aggregated").setActualValue(sites);
		node.getParameter("aggfields").setActualValue(sum("people", "total"));
		node.getParameter("aggregate.resultName").setActualValue("Totals");
		// as Export Workflow... writes it
		File workflow = folder.newFile("workflow.xml");
		XmlUtils.prettyPrint(view.getUseCase().asElement(), new FileWriter(workflow));

		ImportUseCase importUseCase = new ImportUseCase();
		importUseCase.init(view);
		GisTestSupport.answerFileDialog(workflow.getPath());
		importUseCase.run(null);
		// the view is named after the scenario, once
		assertEquals("Test scenario", view.getPartName());
		// the user picks the imported analysis and renames its result in the form
		UseCase imported = view.getUseCase();
		final AnalysisNode importedNode = imported.getAnalysisNodes().iterator().next();
		Realm.runWithDefault(SWTObservables.getRealm(Display.getDefault()), new Runnable() {
			public void run() {
				fixture.getSelectionProvider().setSelection(new StructuredSelection(importedNode));
			}
		});
		GisTestSupport.readEvents(300);
		for (Text text : GisTestSupport.findAll(fixture.getShell(), Text.class))
			if (!(text.getParent() instanceof CCombo))
				text.setText("Edited");
		GisTestSupport.readEvents(300);
		AnalysisPlatform.run(imported, 60);

		assertEquals(String.valueOf(imported.getThrowable()), State.DONE, imported.getCurrentState());
		List<String> names = new LinkedList<String>();
		for (Dataset dataset : fixture.getScenario().getDatasets())
			names.add(dataset.getFriendlyName());
		assertTrue(names.toString(), names.contains("Edited"));
	}

	/**
	 * The user opens the analysis view and closes it again before choosing an analysis.
	 */
	@Test
	public void viewClosedBeforeAnyAnalysis() throws Exception {
		PrototypeAnalysisView view = new PrototypeAnalysisView();
		view.init(fixture.site());
		view.createPartControl(fixture.getShell());
		view.dispose();
	}

	/**
	 * The workbench saves the views' state from time to time while the user works: the analysis
	 * view stays open then, and is hidden only as the workbench closes.
	 */
	@Test
	public void viewHiddenOnlyAsWorkbenchCloses() throws Exception {
		final boolean[] closing = { false };
		final List<Object> hidden = new LinkedList<Object>();
		final IViewSite site = fixture.site();
		PrototypeAnalysisView view = new PrototypeAnalysisView();
		// the site's window, workbench and page answer whether it closes and which views it hides
		view.init((IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IViewSite.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						String name = method.getName();
						if (name.equals("isClosing")) //$NON-NLS-1$
							return closing[0];
						if (name.equals("hideView")) { //$NON-NLS-1$
							hidden.add(args[0]);
							return null;
						}
						if (name.equals("getWorkbenchWindow") || name.equals("getWorkbench") //$NON-NLS-1$ //$NON-NLS-2$
								|| name.equals("getActivePage")) //$NON-NLS-1$
							return Proxy.newProxyInstance(getClass().getClassLoader(),
									new Class[] { method.getReturnType() }, this);
						return method.invoke(site, args);
					}
				}));
		view.saveState(XMLMemento.createWriteRoot("view")); //$NON-NLS-1$
		assertTrue(hidden.isEmpty());
		closing[0] = true;
		view.saveState(XMLMemento.createWriteRoot("view")); //$NON-NLS-1$
		assertEquals(1, hidden.size());
		assertSame(view, hidden.get(0));
	}

	/**
	 * An analysis started by the analysis manager shows in the monitor view, its bar following the
	 * work the analysis reports.
	 */
	@Test
	public void monitorShowsProgress() throws Exception {
		AnalysisMonitorView view = new AnalysisMonitorView();
		view.init(fixture.site());
		view.createPartControl(fixture.getShell());
		fixture.getShell().open();

		CountingAnalysis analysis = new CountingAnalysis();
		AnalysisManager.getInstance().executeAnalysis(analysis);
		long end = System.currentTimeMillis() + 10000;
		while (!analysis.finished && System.currentTimeMillis() < end)
			GisTestSupport.readEvents(50);
		GisTestSupport.readEvents(200);

		List<Label> labels = GisTestSupport.findAll(fixture.getShell(), Label.class);
		List<String> texts = new LinkedList<String>();
		for (Label label : labels)
			if (label.isVisible())
				texts.add(label.getText());
		assertTrue(texts.toString(), texts.contains("Counting"));
		ProgressBar bar = null;
		for (ProgressBar each : GisTestSupport.findAll(fixture.getShell(), ProgressBar.class))
			if (each.isVisible())
				bar = each;
		assertEquals(4, bar.getMaximum());
		assertEquals(4, bar.getSelection());
		// closed, it no longer follows the analyses
		view.dispose();
	}

	/**
	 * A use case that fails reports why; the messages view shows that message.
	 */
	@Test
	public void messagesOfFailedAnalysis() throws Exception {
		UseCase useCase = new UseCase();
		AnalysisNode node = useCase.addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(
				"aggregate"));
		node.getParameter("polygons").setActualValue(zones);
		node.getParameter("aggfields").setActualValue(sum("people", "total"));
		node.getParameter("aggregate.resultName").setActualValue("Totals");
		AnalysisPlatform.run(useCase, 60);
		assertEquals(State.FAILED, useCase.getCurrentState());

		AnalysisMessagesView view = new AnalysisMessagesView();
		view.init(fixture.site());
		view.createPartControl(fixture.getShell());
		view.setUseCase(useCase);
		Refresh refresh = new Refresh();
		refresh.init(view);
		refresh.run(null);

		Table table = AnalysisViewsFixture.find(fixture.getShell(), Table.class, null);
		assertEquals(1, table.getItemCount());
		AnalysisMessageEvent event = (AnalysisMessageEvent) useCase.getEventListener().getEvents().get(0);
		assertEquals(event.getMessage(), table.getItem(0).getText());
		assertNotNull(table.getItem(0).getImage());
	}

	/**
	 * The user renames an analysis saved in the scenario, from its menu in the scenarios view.
	 */
	@Test
	public void savedAnalysisIsRenamed() throws Exception {
		UseCase useCase = new UseCase();
		useCase.setScenario(fixture.getScenario());
		IWorkbenchWindow window = GisTestSupport.window();
		IObjectActionDelegate rename = (IObjectActionDelegate) GisTestSupport
				.actionDelegate("ncsa.analysis.ui.actions.RenameUseCase");
		Action action = new Action() {
		};
		rename.setActivePart(action, GisTestSupport.part(window));
		rename.selectionChanged(action, new StructuredSelection(useCase));
		assertTrue(action.isEnabled());
		GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
			public void answer(Shell dialog) {
				GisTestSupport.findAll(dialog, Text.class).get(0).setText("Zone totals");
				GisTestSupport.press(dialog, IDialogConstants.OK_LABEL);
			}
		});
		rename.run(action);
		window.getShell().dispose();
		assertEquals("Zone totals", useCase.getName());
	}

	/**
	 * An analysis reporting four units of work, one at a time.
	 */
	private static class CountingAnalysis implements NewAnalysis {
		private IProgressMonitor monitor;
		volatile boolean finished;

		public void execute() {
			monitor.beginTask("Counting", 4);
			for (int i = 0; i < 4; i++)
				monitor.worked(1);
			monitor.done();
			finished = true;
		}

		public void setProgressMonitor(IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		public String getName() {
			return "Counting";
		}

		public Map<String, Dataset> getResults() {
			return new HashMap<String, Dataset>();
		}

		public String getErrorMessage() {
			return null;
		}

		public void beginTask(String name, int totalWork) {
		}

		public void done() {
		}

		public void internalWorked(double work) {
		}

		public boolean isCanceled() {
			return false;
		}

		public void setCanceled(boolean value) {
		}

		public void setTaskName(String name) {
		}

		public void subTask(String name) {
		}

		public void worked(int work) {
		}
	}

	private List<Map<String, String>> sum(String field, String result) {
		List<Map<String, String>> fields = new LinkedList<Map<String, String>>();
		Map<String, String> aggregation = new HashMap<String, String>();
		aggregation.put("original_field", field);
		aggregation.put("field_name", result);
		aggregation.put("field_type", "java.lang.Double");
		aggregation.put("operation", "Sum");
		fields.add(aggregation);
		return fields;
	}

	private Map<String, Object> valuesByName(FeatureDataset dataset, String attribute) throws Exception {
		Map<String, Object> values = new TreeMap<String, Object>();
		for (Object o : dataset.getFeatures()) {
			Feature feature = (Feature) o;
			values.put((String) feature.getAttribute("name"), feature.getAttribute(attribute));
		}
		return values;
	}
}
