package ncsa.maeviz.socialscience.ui.widgetbuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import ncsa.maeviz.socialscience.ui.fields.TempHousingEnvironmentalAreasFormField;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.Test;

/**
 * The temporary housing analysis's form, as the analysis view builds it from the description: the
 * weights of the environmental areas are a table of the areas with a weight field each, and the
 * validator of the description refuses weights that don't add to one.
 */
public class TempHousingWidgetBuildersTest {

	@Test
	public void environmentalAreaWeightsMustAddToOne() throws Exception {
		PluginRegistry.install();
		// the workbench's display, on which the form's images are made
		Display display = Display.getDefault();
		new CorePlugin() {
			protected void initializeImageRegistry(ImageRegistry reg) {
			}
		};
		AnalysisNode node = new UseCase().addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions()
				.get("temporaryHousing"));
		TableDataset areas = new TableDataset();
		areas.setTableModel(new DefaultTableModel(new Object[][] { { "Env_Area1", "Toxic", "0.6" },
				{ "Env_Area2", "Air", "0.4" } }, new String[] { "Env_Area_ID", "Name", "Weight" }));
		areas.setTypeId("ncsa.maeviz.socialscience.schemas.environmentalAreas.v1.0");
		node.getParameter("environmentalAreasTable").setActualValue(areas);
		ParameterNode weights = node.getParameter("environmentalareas");

		final BindableFormField field = AutoGenUtils.createField(weights);
		assertTrue(field instanceof TempHousingEnvironmentalAreasFormField);
		// the weights of the table are the defaults
		assertEquals("0.4", ((Map<?, ?>) field.getCurrentValue()).get("Env_Area2"));

		Shell shell = new Shell(display);
		shell.setSize(600, 400);
		shell.setLayout(new FillLayout());
		try {
			final ManagedForm form = new CustomManagedForm(shell);
			Realm.runWithDefault(SWTObservables.getRealm(Display.getDefault()), new Runnable() {
				public void run() {
					field.setForm(form);
					field.build(form.getForm().getBody());
				}
			});
			shell.open();
			shell.layout(true, true);
			readEvents();
			assertTrue(field.validate());

			// the user lowers the weight of the second area: 0.6 + 0.3 is refused
			List<Text> texts = new ArrayList<Text>();
			collect(field.getControl(), texts);
			Text second = null;
			for (Text text : texts)
				if (text.isVisible() && "0.4".equals(text.getText()))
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
		} finally {
			shell.dispose();
		}
	}

	private static void collect(Control control, List<Text> texts) {
		if (control instanceof Text)
			texts.add((Text) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, texts);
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
