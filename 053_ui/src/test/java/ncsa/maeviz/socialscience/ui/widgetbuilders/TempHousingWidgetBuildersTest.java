package ncsa.maeviz.socialscience.ui.widgetbuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.CustomManagedForm;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.ui.fields.TempHousingEnvironmentalAreasFormField;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The temporary housing analyses' forms, as the analysis view builds them from the descriptions
 * and binds them to the inputs: the weights of the environmental areas are a table of the areas
 * with a weight field each, and the validator of the description refuses weights that don't add to
 * one; the multi-attribute utility lists the objectives of the analyzed data; the optimization's
 * labels open on their defaults.
 */
public class TempHousingWidgetBuildersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;

	@BeforeClass
	public static void platform() {
		PluginRegistry.install();
		// the system the OSGi framework names to the program's form sections
		System.setProperty("osgi.os", "linux");
		// the workbench's display, on which the form's images are made
		Display.getDefault();
		new CorePlugin() {
			protected void initializeImageRegistry(ImageRegistry reg) {
			}
		};
	}

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void environmentalAreaWeightsMustAddToOne() throws Exception {
		ParameterNode weights = weightsOfLoadedTable();
		final BindableFormField field = AutoGenUtils.createField(weights);
		assertTrue(field instanceof TempHousingEnvironmentalAreasFormField);
		// the weights of the table are the defaults
		assertEquals("0.4", ((Map<?, ?>) field.getCurrentValue()).get("Env_Area2"));

		ManagedForm form = show(field, weights);
		assertTrue(field.validate());

		// the user lowers the weight of the second area: 0.6 + 0.3 is refused
		Text second = null;
		for (Text text : visibleTexts(field))
			if ("0.4".equals(text.getText()))
				second = text;
		second.setText("0.3");
		readEvents();
		assertEquals("0.3", ((Map<?, ?>) field.getCurrentValue()).get("Env_Area2"));
		assertFalse(field.validate());
		readEvents();
		assertEquals(IMessageProvider.ERROR, form.getForm().getMessageType());
		assertEquals("Values must add up to 1.0", form.getForm().getMessage());

		second.setText("0.4");
		readEvents();
		assertTrue(field.validate());
		assertEquals(IMessageProvider.NONE, form.getForm().getMessageType());
	}

	/**
	 * The form is opened after the table was loaded: its weights reach the input untouched.
	 */
	@Test
	public void loadedWeightsReachTheInput() throws Exception {
		ParameterNode weights = weightsOfLoadedTable();
		BindableFormField field = AutoGenUtils.createField(weights);
		show(field, weights);
		assertEquals(field.getCurrentValue(), weights.getActualValue());
		assertTrue(weights.isValid());
	}

	/**
	 * A table with room for one row of areas: scrolling it to the second area keeps the weight of
	 * the first.
	 */
	@Test
	public void scrollingKeepsTheWeightOfEachArea() throws Exception {
		ParameterNode weights = weightsOfLoadedTable();
		TempHousingEnvironmentalAreasFormField field = (TempHousingEnvironmentalAreasFormField) AutoGenUtils
				.createField(weights);
		show(field, weights);
		CompositeTable table = field.getCompositeTable();
		int header = field.getHeader().computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		table.setSize(table.getSize().x, header + field.getRow().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		table.layout();
		table.getVerticalBar().setSelection(1);
		table.getVerticalBar().notifyListeners(SWT.Selection, new Event());
		assertEquals("0.6", ((Map<?, ?>) field.getCurrentValue()).get("Env_Area1"));
		assertEquals("0.4", ((Map<?, ?>) field.getCurrentValue()).get("Env_Area2"));
	}

	/**
	 * The objectives of the analyzed data, each with its limits, are rows in which the user gives
	 * a magnifying factor and a utility weight.
	 */
	@Test
	public void utilityListsTheObjectivesOfTheAnalyzedData() throws Exception {
		File files = folder.newFolder("Text_files");
		write(new File(files, "input_optimization_objectives.txt"), "A-Objective:\n\tID=\t1\n\tDefault_Objective=\t1\n"
				+ "\tMaximize=\t0\n\tNumber_of_metrics=\t0\nB-Objective:\n\tID=\t2\n\tDefault_Objective=\t2\n"
				+ "\tMaximize=\t0\n\tNumber_of_metrics=\t0\n");
		write(new File(files, "output_objectives_optimal_limits.txt"), "Optimal limits\nObjective ID optimal limits\n"
				+ "Objective 1 optimal limits: 10 20 50\nObjective 2 optimal limits: 5 6 20\n");
		AnalysisNode node = node("temporaryHousingMAU");
		node.getParameter("analyzedData").setActualValue(new TextFilesDataset(files));
		ParameterNode factors = node.getParameter("objectiveFactors");
		BindableFormField field = AutoGenUtils.createField(factors);
		show(field, factors);

		List<Text> texts = visibleTexts(field);
		assertEquals(4, texts.size());
		texts.get(0).setText("2");
		texts.get(1).setText("0.5");
		readEvents();
		assertEquals("2__0.5", ((Map<?, ?>) factors.getActualValue()).get("A-Objective"));
	}

	/**
	 * The running time and feasibility labels of the optimization open on the defaults of their
	 * inputs.
	 */
	@Test
	public void optimizationLabelsOpenOnTheirDefaults() throws Exception {
		AnalysisNode node = node("temporaryHousingOptimization");
		for (String key : new String[] { "runningTimeLabel", "feasibilityLabel" }) {
			ParameterNode label = node.getParameter(key);
			BindableFormField field = AutoGenUtils.createField(label);
			show(field, label);
			assertEquals(label.getActualValue(), field.getCurrentValue());
			shell.dispose();
		}
	}

	/**
	 * Before it is built and bound, the feasibility label answers the text it is built with.
	 */
	@Test
	public void feasibilityLabelAnswersItsTextBeforeItIsBuilt() throws Exception {
		BindableFormField field = AutoGenUtils.createField(node("temporaryHousingOptimization").getParameter("feasibilityLabel"));
		assertEquals("(You must first select analyzed data from part 1 before feasibility can be determined)",
				field.getCurrentValue());
	}

	/**
	 * The weights of the environmental areas of a temporary housing analysis whose table of areas,
	 * Env_Area1 at 0.6 and Env_Area2 at 0.4, is loaded.
	 */
	private static ParameterNode weightsOfLoadedTable() {
		AnalysisNode node = node("temporaryHousing");
		TableDataset areas = new TableDataset();
		areas.setTableModel(new DefaultTableModel(new Object[][] { { "Env_Area1", "Toxic", "0.6" },
				{ "Env_Area2", "Air", "0.4" } }, new String[] { "Env_Area_ID", "Name", "Weight" }));
		areas.setTypeId("ncsa.maeviz.socialscience.schemas.environmentalAreas.v1.0");
		node.getParameter("environmentalAreasTable").setActualValue(areas);
		return node.getParameter("environmentalareas");
	}

	private static AnalysisNode node(String analysis) {
		return new UseCase().addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(analysis));
	}

	/**
	 * Builds the field into a form of a new shell and binds it to the input, as the analysis view
	 * does, and shows it.
	 */
	private ManagedForm show(final BindableFormField field, final ParameterNode input) {
		shell = new Shell(Display.getDefault());
		shell.setSize(600, 400);
		shell.setLayout(new FillLayout());
		final ManagedForm form = new CustomManagedForm(shell);
		Realm.runWithDefault(SWTObservables.getRealm(Display.getDefault()), new Runnable() {
			public void run() {
				field.setForm(form);
				field.build(form.getForm().getBody());
				field.bindTo(input, "actualValue");
			}
		});
		shell.open();
		shell.layout(true, true);
		readEvents();
		return form;
	}

	private static List<Text> visibleTexts(BindableFormField field) {
		List<Text> texts = new ArrayList<Text>();
		collect(field.getControl(), texts);
		List<Text> visible = new ArrayList<Text>();
		for (Text text : texts)
			if (text.isVisible())
				visible.add(text);
		return visible;
	}

	private static void collect(Control control, List<Text> texts) {
		if (control instanceof Text)
			texts.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, texts);
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	private static void readEvents() {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
	}
}
