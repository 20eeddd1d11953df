package ncsa.gis.ui.reporting.types;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Recipes;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.reporting.actions.RunReport;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;
import ncsa.gis.ui.reporting.wizard.ReportRunWizard;
import ncsa.maeviz.analyses.BuildingEconomicLoss;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.test.PluginRegistry;
import net.sf.jasperreports.engine.JasperExportManager;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.geotools.feature.Feature;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.vividsolutions.jts.geom.Point;

/**
 * JasperReports reports: a design compiled by CompileReports, and a contributed report run on the
 * one dataset of its type in a scenario, as the Run Report action does.
 */
public class ReportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void compilesTheReportDesignsOfAFolder() throws Exception {
		File design = new File(folder.getRoot(), "Tiny.jrxml");
		FileWriter out = new FileWriter(design);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"Tiny\">\n"
				+ "  <field name=\"name\" class=\"java.lang.String\"/>\n"
				+ "  <detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
				+ "<textFieldExpression class=\"java.lang.String\"><![CDATA[$F{name}]]></textFieldExpression></textField></band></detail>\n"
				+ "</jasperReport>\n");
		out.close();

		CompileReports.compileAllReportsIn(folder.getRoot().getPath());

		assertTrue(new File(folder.getRoot(), "Tiny.jasper").length() > 0);
	}

	@Test
	public void runsAReportOnTheScenariosDatasetOfItsType() throws Exception {
		PluginRegistry.install();
		Scenario scenario = new Scenario();
		scenario.setName("Quake study");
		scenario.setDescription("");
		FeatureDataset sites = ingestSites();
		scenario.addDataset(sites);
		Job.getJobManager().join(null, null);

		ReportDescriptor descriptor = BaseDescriptorHelper.getDescriptor("pointFeatures", "ncsa.gis.ui.reporting.reports",
				ReportDescriptor.class);
		// the scenario has one dataset of the report's type, so it is taken without asking
		Display.getDefault();
		ReportRunWizard wizard = new ReportRunWizard();
		wizard.setScenario(scenario);
		wizard.setReport(descriptor);
		assertSame(sites, wizard.getChoiceIfExactlyOne());

		String text = run(descriptor, sites, scenario);
		assertTrue(text, text.contains("Point Features"));
		assertTrue(text, text.contains("POINT (-90 38)"));
		assertTrue(text, text.contains("POINT (-89.5 37.5)"));
	}

	/**
	 * The Building Damage Summary is offered the result of the building damage analysis and
	 * reports the mean damage of its four buildings.
	 */
	@Test
	public void buildingDamageSummaryOfTheDamageAnalysisResult() throws Exception {
		MaevizFixture.install(folder.newFolder("state"));
		FeatureDataset damage = MaevizFixture.damage();
		double meanDamage = 0;
		for (Feature building : FeatureDatasets.features(damage))
			meanDamage += FeatureDatasets.number(building, "MeanDamage") / 4;
		String text = offeredAndRun("buildingDamageSummary", damage);
		assertTrue(text, text.contains("C1 4 "));
		assertTrue(text, text.contains(new DecimalFormat("0.000").format(meanDamage)));
	}

	/**
	 * The Building Economic Loss Summary of the economic loss analysis's result on that damage
	 * totals the losses of the four buildings, which the analysis writes as StrLoss, TotLoss...
	 */
	@Test
	public void buildingLossSummaryOfTheEconomicLossAnalysisResult() throws Exception {
		MaevizFixture.install(folder.newFolder("state"));
		FeatureDataset loss = (FeatureDataset) Recipes.result(BuildingEconomicLoss.ID, "BuildingEconomicLoss", Recipes
				.dataset("buildingdamage", MaevizFixture.damage()), Recipes.dataset("buildingoccmulti", MaevizFixture.table(
				"ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0", new String[] { "Occupancy", "Structural",
						"AccelerationSensitive", "DriftSensitive", "Content" }, new String[][] { { "RES1", "50", "20",
						"30", "25" } })),
				Recipes.attribute("resultName", "Loss"));
		double strLoss = 0, totLoss = 0;
		for (Feature building : FeatureDatasets.features(loss)) {
			strLoss += FeatureDatasets.number(building, "StrLoss");
			totLoss += FeatureDatasets.number(building, "TotLoss");
		}
		String text = offeredAndRun("buildingLossSummary", loss);
		DecimalFormat format = new DecimalFormat("#,##0");
		assertTrue(text, totLoss > 0 && text.contains("C1 " + format.format(strLoss) + " "));
		assertTrue(text, text.contains(" " + format.format(totLoss)));
	}

	/**
	 * The text of the first page of the report, which the wizard offers the dataset, the one of its
	 * type in a scenario, as the Run Report action runs it.
	 */
	private String offeredAndRun(String reportTag, Dataset dataset) throws Exception {
		Scenario scenario = new Scenario();
		scenario.setName("Quake study");
		scenario.setDescription("");
		scenario.addDataset(dataset);
		Job.getJobManager().join(null, null);

		ReportDescriptor descriptor = BaseDescriptorHelper.getDescriptor(reportTag, "ncsa.gis.ui.reporting.reports",
				ReportDescriptor.class);
		Display.getDefault();
		ReportRunWizard wizard = new ReportRunWizard();
		wizard.setScenario(scenario);
		wizard.setReport(descriptor);
		assertSame(dataset, wizard.getChoiceIfExactlyOne());
		return run(descriptor, dataset, scenario);
	}

	/** The text of the first page of the report run on the dataset, as the Run Report action runs it. */
	private String run(ReportDescriptor descriptor, Dataset dataset, Scenario scenario) throws Exception {
		Report report = new RunReport().getReportFromDescriptor(descriptor);
		report.setDescriptor(descriptor);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("DATASET", dataset);
		data.put("SCENARIO", scenario);
		report.setReportData(data);
		assertTrue(report.processReport(new FakeProgressMonitor()));

		File pdf = new File(folder.getRoot(), "report.pdf");
		JasperExportManager.exportReportToPdfFile(report.jasperPrint, pdf.getPath());
		return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
	}

	/** A point shapefile of two sites ingested into a local repository and read back from it. */
	private FeatureDataset ingestSites() throws Exception {
		return Shapefiles.ingestSites(LocalRepositories.open(folder.newFolder("repository")), folder.newFolder("source"),
				"Sites");
	}
}
