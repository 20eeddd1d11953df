/*
 * Drives the report editor's GEF page without a workbench. Each test gets a plug-in registry,
 * manager state in a temporary folder, and a scenario named Quake study holding a two-row Sites
 * table. It also gets a graphical viewer on an empty report body, whose command stack carries
 * every edit. Tests add elements through creation requests, as a palette drop would, and edit them
 * through the property view's widgets. They move, delete and undo through commands, and check the
 * models, the parts' figures and the text of PDFs rendered into the folder.
 */
package ncsa.gis.reports.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ChartReportElement;
import ncsa.gis.report.elements.ImageReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.elements.TableReportElement;
import ncsa.gis.report.elements.TextReportElement;
import ncsa.gis.report.render.ReportRenderer;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.reports.ui.editor.actions.GenerateReport;
import ncsa.gis.reports.ui.editor.dialogs.templateProperties.ReportTemplatePropsPage;
import ncsa.gis.reports.ui.editor.extensions.ChartEditPart;
import ncsa.gis.reports.ui.editor.extensions.TableElementEditPart;
import ncsa.gis.reports.ui.editor.extensions.TextEditPart;
import ncsa.gis.reports.ui.editor.parts.ReportEditPartFactory;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;
import ncsa.gis.reports.ui.editor.views.ReportElementPropertyView;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.wizards.SimpleWizard;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The report editor's page as its view sets it up (the parts of the report elements from the
 * plug-ins, a command stack), with the property view beside it, and a scenario holding a table of
 * sites. (The palette is left out: outside OSGi, GEF can't reach the JFace Assert it calls, since
 * JFace's package is signed.)
 */
public class ReportEditorTest {
	/**
	 * Holds the managers' state and the rendered PDFs; JUnit creates a new folder for each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;
	private GraphicalViewer viewer;
	private CommandStack stack;
	private Scenario scenario;

	@Before
	public void openEditor() throws Exception {
		PluginRegistry.install();
		// The activator is constructed only for its side effects; the instance is not kept.
		new Activator();
		// Both managers keep their state under this test's temporary folder.
		ScenarioManager.getScenarioManager().setStateLocation(folder.getRoot().getPath());
		ReportTemplateManager.getInstance().setStateLocation(folder.getRoot().getPath());
		scenario = new Scenario();
		scenario.setName("Quake study");
		scenario.setDescription("");
		TableDataset sites = new TableDataset();
		sites.setFriendlyName("Sites");
		// Two columns, name and occupants, which later checks expect as the table element's field
		// ids; the rows' values are looked for in the PDF text.
		sites.setTableModel(new DefaultTableModel(new Object[][] { { "school", "1200" }, { "hospital", "350" } },
				new Object[] { "name", "occupants" }));
		scenario.addDataset(sites);
		// Registering the scenario makes it one of the choices of the Scenario combo, whose input
		// is the scenario manager.
		ScenarioManager.getScenarioManager().addScenario(scenario);

		shell = new Shell(Display.getDefault());
		shell.setSize(900, 700);
		viewer = new ScrollingGraphicalViewer();
		viewer.createControl(shell);
		viewer.setEditPartFactory(new ReportEditPartFactory());
		viewer.setRootEditPart(new ScalableFreeformRootEditPart());
		EditDomain domain = new EditDomain();
		domain.addViewer(viewer);
		// Every edit command in the tests runs on this stack, so undo reverts the last one.
		stack = domain.getCommandStack();
		viewer.setContents(new ReportBody());
	}

	@After
	public void closeEditor() {
		shell.dispose();
		// Cancels every job still queued or running, so none runs into the next test after the
		// shell is gone.
		Job.getJobManager().cancel(null);
	}

	@Test
	public void addsMovesDeletesAndSetsPropertiesOfElements() throws Exception {
		ReportBody body = (ReportBody) viewer.getContents().getModel();
		// Each add runs one create command, so the body ends with three children in the order they
		// were added.
		TextEditPart text = (TextEditPart) add(TextReportElement.class, 40, 300);
		TableElementEditPart table = (TableElementEditPart) add(TableReportElement.class, 40, 100);
		EditPart image = add(ImageReportElement.class, 500, 40);
		assertEquals(3, body.getChildren().size());

		// the property view edits the selected element: the table reports on the scenario's sites
		ReportElementPropertyView properties = new ReportElementPropertyView();
		properties.createPartControl(new Composite(shell, SWT.NONE));
		properties.setSelection(table);
		// The scenario is chosen first, because the dataset combo lists only the datasets of the
		// element's scenario.
		GisTestSupport.choose(shell, "Quake study");
		GisTestSupport.choose(shell, "Sites");
		TableReportElement tableModel = (TableReportElement) table.getModel();
		assertEquals("Sites", tableModel.getDataset().getFriendlyName());
		// Both field ids are expected as soon as the dataset is set, though no box was checked by
		// hand.
		assertEquals(Arrays.asList("name", "occupants"), tableModel.getFieldIds());
		while (Display.getDefault().readAndDispatch());
		// Dispatching the pending events first lets the field table's deferred re-check run, so
		// both rows show checked; this is the shell's first Table.
		Table fields = GisTestSupport.findAll(shell, Table.class).get(0);
		assertTrue(fields.getItem(0).getChecked() && fields.getItem(1).getChecked());
		properties.setSelection(text);
		// Setting the widget's text is enough for the model to change; no Enter is sent.
		GisTestSupport.findAll(shell, Text.class).get(0).setText("Sites of %SCENARIO%");
		assertEquals("Sites of %SCENARIO%", ((TextReportElement) text.getModel()).getText());

		// dragged 20 down on the page
		((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performValidation();
		// Validating the figures first lays them out, so the move request applies to laid-out
		// figures.
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
		move.setEditParts(text);
		move.setMoveDelta(new Point(0, 20));
		stack.execute(viewer.getContents().getCommand(move));
		// The text was added at y 300 and moved down by 20, giving 320.
		assertEquals(320f, ((BaseReportElement) text.getModel()).getY(), 0f);

		// deleted, and back with undo
		stack.execute(image.getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
		// The image, added third, is gone, while text and table keep their order.
		assertEquals(Arrays.asList(text.getModel(), table.getModel()), body.getChildren());
		stack.undo();
		// Undo runs the delete command's undo, which returns the image model to the body.
		assertTrue(body.getChildren().contains(image.getModel()));

		// the preview names what each element shows
		text.updatePreview();
		table.updatePreview();
		assertEquals("Sites of %SCENARIO%", infoOf(text));
		// The table's preview joins the scenario name and the dataset name: Quake study - Sites.
		assertEquals("Quake study - Sites", infoOf(table));
	}

	@Test
	public void loadedChartKeepsItsXAxisWhenBoundToADataset() throws Exception {
		ChartEditPart chart = (ChartEditPart) add(ChartReportElement.class, 40, 100);
		ChartReportElement chartModel = (ChartReportElement) chart.getModel();
		// The x axis is set before any dataset is chosen, as on a loaded chart; choosing scenario
		// and dataset must leave it as name.
		chartModel.setXAxis("name");
		ReportElementPropertyView properties = new ReportElementPropertyView();
		properties.createPartControl(new Composite(shell, SWT.NONE));
		properties.setSelection(chart);
		GisTestSupport.choose(shell, "Quake study");
		GisTestSupport.choose(shell, "Sites");
		assertEquals("name", chartModel.getXAxis());
	}

	@Test
	public void generatesSavesAndLoadsTheReport() throws Exception {
		ReportBody body = (ReportBody) viewer.getContents().getModel();
		TextReportElement title = new TextReportElement();
		title.setText("Sites of %SCENARIO%");
		title.setLocation(40, 60);
		TableReportElement table = new TableReportElement();
		table.setDataset(scenario.getDatasets().get(0));
		table.setLocation(40, 100);
		body.addChild(title);
		body.addChild(table);
		body.setScenario(scenario, true);

		// generated: the PDF holds the scenario's name and its data
		String text = pdfText(body, "report.pdf");
		// %SCENARIO% in the title is replaced by the scenario's name in the rendered text.
		assertTrue(text, text.contains("Sites of Quake study"));
		assertTrue(text, text.contains("hospital"));
		// Values from both rows are found: hospital from the second row, 1200 from the first.
		assertTrue(text, text.contains("1200"));

		// saved under the name given in the save dialog, as the editor's Save action does
		ReportTemplate template = new ReportTemplate();
		template.setReport(body);
		ReportTemplatePropsPage page = new ReportTemplatePropsPage();
		page.setReportTemplate(template);
		WizardDialog dialog = new WizardDialog(shell, new SimpleWizard(page));
		dialog.create();
		// The dialog's first Text takes the template name; with it filled, the page reports itself
		// complete.
		GisTestSupport.findAll(dialog.getShell(), Text.class).get(0).setText("Site list");
		assertTrue(page.isPageComplete());
		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		manager.addReportTemplate((ReportTemplate) page.getResult());
		dialog.close();
		// Waits for every queued and running job to finish before the templates are read back from
		// their files.
		Job.getJobManager().join(null, null);

		// loaded from its file into the editor again
		manager.restoreAllFromFile();
		ReportTemplate loaded = manager.getReportTemplate("Site list");
		viewer.setContents(loaded.getReport());
		List<?> parts = viewer.getContents().getChildren();
		assertEquals(2, parts.size());
		TextReportElement loadedTitle = (TextReportElement) ((EditPart) parts.get(0)).getModel();
		assertEquals("Sites of %SCENARIO%", loadedTitle.getText());
		// The title's y of 60 survives saving and loading.
		assertEquals(60f, loadedTitle.getY(), 0f);
		// The table's field ids come back from the file without any property view setting them.
		assertEquals(Arrays.asList("name", "occupants"), ((TableReportElement) ((EditPart) parts.get(1)).getModel()).getFieldIds());
	}

	/**
	 * Generate Report on the shipped detail template, its chart and table given the sites in the
	 * property view as a user does: the map and the header report on the selected scenario.
	 */
	@Test
	public void generatesTheDetailReportOnTheSelectedScenario() throws Exception {
		// The map and the header take the selected scenario; the loop below gives only tables and
		// charts the scenario and the Sites dataset.
		ScenarioManager.getScenarioManager().setSelectedScenario(scenario);
		// The area of interest is a box two degrees on a side, x from -91 to -89 and y from 34 to
		// 36, with no coordinate reference system.
		scenario.getMapContext().setAreaOfInterest(new ReferencedEnvelope(-91, -89, 34, 36, null));
		CustomReportEditorView view = new CustomReportEditorView();
		view.setReportTemplate(ReportTemplateManager.getInstance().getReportTemplate(
				ReportTemplateManager.DEFAULT_DETAIL_REPORT));
		ReportBody body = view.getReportBody();
		for (BaseReportElement element : body.getChildren()) {
			if (element instanceof TableReportElement || element instanceof ChartReportElement) {
				element.setScenario(scenario);
				element.setDataset(scenario.getDatasets().get(0));
			}
		}
		GenerateReport generate = new GenerateReport();
		generate.init(view);
		generate.run(null);
		// Waits for all jobs, including any the generate action scheduled, before the body is
		// rendered again below.
		Job.getJobManager().join(null, null);

		// as the report runner renders it
		String text = pdfText(body, "detail.pdf");
		assertTrue(text, text.contains("Scenario Quake study"));
		assertTrue(text, text.contains("hospital"));
	}

	/**
	 * Creates an element of the given class at the given place on the page, as dropping its palette
	 * entry there does, and returns the part the page shows it with.
	 */
	private EditPart add(Class<?> elementClass, int x, int y) {
		CreateRequest request = new CreateRequest();
		// SimpleFactory makes a new instance of the class when the create command asks for it, and
		// getNewObject then returns that same instance.
		request.setFactory(new SimpleFactory(elementClass));
		request.setLocation(new Point(x, y));
		stack.execute(viewer.getContents().getCommand(request));
		Object created = request.getNewObject();
		// The registry maps each model to its part once the body's children are refreshed; a null
		// here means no part was made for the new model.
		EditPart part = (EditPart) viewer.getEditPartRegistry().get(created);
		assertNotNull(part);
		return part;
	}

	private static String infoOf(ReportElementEditPart part) {
		// The preview text is in the second child figure of the part, which is cast to a draw2d
		// Label.
		return ((org.eclipse.draw2d.Label) part.getFigure().getChildren().get(1)).getText();
	}

	/**
	 * The text of the body rendered to a PDF file of the name, as the report runner renders it.
	 */
	private String pdfText(ReportBody body, String name) throws Exception {
		ReportRenderer renderer = new ReportRenderer();
		renderer.setBody(body);
		File pdf = new File(folder.getRoot(), name);
		renderer.renderReportTo(pdf, ReportRenderer.FORMAT_PDF);
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs from 1 up to and including the page
		// count.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		return text.toString();
	}
}
