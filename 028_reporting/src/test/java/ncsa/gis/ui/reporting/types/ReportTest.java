package ncsa.gis.ui.reporting.types;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.reporting.actions.RunReport;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;
import ncsa.gis.ui.reporting.wizard.ReportRunWizard;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.test.PluginRegistry;
import net.sf.jasperreports.engine.JasperExportManager;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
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

		Report report = new RunReport().getReportFromDescriptor(descriptor);
		report.setDescriptor(descriptor);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("DATASET", sites);
		data.put("SCENARIO", scenario);
		report.setReportData(data);
		assertTrue(report.processReport(new FakeProgressMonitor()));

		File pdf = new File(folder.getRoot(), "report.pdf");
		JasperExportManager.exportReportToPdfFile(report.jasperPrint, pdf.getPath());
		PdfReader reader = new PdfReader(pdf.getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Point Features"));
		assertTrue(text, text.contains("POINT (-90 38)"));
		assertTrue(text, text.contains("POINT (-89.5 37.5)"));
	}

	/** A point shapefile of two sites ingested into a local repository and read back from it. */
	private FeatureDataset ingestSites() throws Exception {
		return Shapefiles.ingestSites(LocalRepositories.open(folder.newFolder("repository")), folder.newFolder("source"),
				"Sites");
	}
}
