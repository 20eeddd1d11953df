package ncsa.gis.reports.ui.wizard.prepareReportTemplate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.reports.ui.types.ReportRunner;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A shipped report template prepared for the selected scenario and one of its datasets, as the
 * Run Report action of the report template view does, and then run.
 */
public class PrepareReportTemplateWizardTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void preparesTheTemplateForTheScenarioAndTheChosenDataset() throws Exception {
		PluginRegistry.install();
		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		manager.setStateLocation(folder.getRoot().getPath());
		ReportTemplate template = manager.getReportTemplate(ReportTemplateManager.DEFAULT_SUMMARY_REPORT);

		Scenario scenario = new Scenario();
		scenario.setName("Quake study");
		scenario.setDescription("");
		TableDataset sites = new TableDataset();
		sites.setFriendlyName("Sites");
		sites.setTableModel(new DefaultTableModel(new Object[][] { { "school", "1200" }, { "hospital", "350" } },
				new Object[] { "name", "occupants" }));
		scenario.addDataset(sites);
		ScenarioManager.getScenarioManager().setSelectedScenario(scenario);

		Shell shell = new Shell(Display.getDefault());
		try {
			PrepareReportTemplateWizard wizard = new PrepareReportTemplateWizard(template);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			// the scenario is already selected, so the first page asks for the dataset
			assertFalse(wizard.canFinish());
			GisTestSupport.choose(dialog.getShell(), "Sites");
			assertTrue(wizard.performFinish());

			ReportBody body = wizard.getInitializedTemplate();
			assertSame(scenario, body.getScenario());
			// the template names no schema, so each of its elements reports on the chosen dataset
			for (BaseReportElement element : body.getChildren())
				assertSame(scenario, element.getScenario());
			assertSame(sites, body.getChildren().get(body.getChildren().size() - 1).getDataset());

			// run as the action does: the report is written, and the template gets its preview
			ReportRunner.runReport(body, template);
			Job.getJobManager().join(null, null);
			assertNotNull(manager.getPreviewForReport(template));
			dialog.close();
		} finally {
			shell.dispose();
		}
	}

	/**
	 * With no scenario selected the wizard asks for one first. A user who goes back and chooses
	 * another is offered that scenario's datasets, and the report is prepared for it.
	 */
	@Test
	public void scenarioChosenAgainOffersItsDatasets() throws Exception {
		PluginRegistry.install();
		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		manager.setStateLocation(folder.getRoot().getPath());
		ReportTemplate template = manager.getReportTemplate(ReportTemplateManager.DEFAULT_SUMMARY_REPORT);
		Scenario first = scenario("First study", "First sites");
		Scenario second = scenario("Second study", "Second sites");
		ScenarioManager.getScenarioManager().setSelectedScenario(null);

		Shell shell = new Shell(Display.getDefault());
		try {
			PrepareReportTemplateWizard wizard = new PrepareReportTemplateWizard(template);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			GisTestSupport.choose(dialog.getShell(), "First study");
			dialog.showPage(wizard.getPages()[1]);
			dialog.showPage(wizard.getPages()[0]);
			GisTestSupport.choose(dialog.getShell(), "Second study");
			dialog.showPage(wizard.getPages()[1]);
			GisTestSupport.choose(dialog.getShell(), "Second sites");
			assertTrue(wizard.performFinish());

			ReportBody body = wizard.getInitializedTemplate();
			assertSame(second, body.getScenario());
			assertSame(second.getDatasets().get(0), body.getChildren().get(body.getChildren().size() - 1).getDataset());
			dialog.close();
		} finally {
			shell.dispose();
			ScenarioManager.getScenarioManager().removeScenario(first);
			ScenarioManager.getScenarioManager().removeScenario(second);
		}
	}

	/** A scenario of the scenario manager with one table of sites */
	private static Scenario scenario(String name, String sitesName) throws Exception {
		Scenario scenario = new Scenario();
		scenario.setName(name);
		scenario.setDescription("");
		TableDataset sites = new TableDataset();
		sites.setFriendlyName(sitesName);
		sites.setTableModel(new DefaultTableModel(new Object[][] { { "school", "1200" } },
				new Object[] { "name", "occupants" }));
		scenario.addDataset(sites);
		ScenarioManager.getScenarioManager().addScenario(scenario);
		return scenario;
	}
}
