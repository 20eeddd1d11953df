package ncsa.gis.report.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.elements.SummaryTableReportElement;
import ncsa.gis.report.elements.TableReportElement;
import ncsa.gis.report.elements.TextReportElement;
import ncsa.gis.report.types.Dimensions;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.FormatUtils;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.jobs.Job;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * A shipped report template prepared for a scenario and one of its datasets, as the prepare-report
 * wizard does, and rendered to PDF as the report runner does.
 */
public class ReportRendererTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
	}

	@Test
	public void detailReportHoldsTheScenarioAndItsDatasetRows() throws Exception
	{
		File pdf = new File(folder.getRoot(), "report.pdf");
		String text = render(ReportTemplateManager.DEFAULT_DETAIL_REPORT, ingestSites(), pdf);
		assertTrue(text, text.indexOf("Quake study") >= 0);
		assertTrue(text, text.indexOf("school") >= 0);
		assertTrue(text, text.indexOf("hospital") >= 0);
		assertTrue(text, text.indexOf("1200") >= 0);

		// the template's preview is drawn from the report's first page
		ReportTemplate template = ReportTemplateManager.getInstance().getReportTemplate(
			ReportTemplateManager.DEFAULT_DETAIL_REPORT);
		new ReportRenderer().generateReportPreview(template, pdf);
		assertNotNull(ReportTemplateManager.getInstance().getPreviewForReport(template));
	}

	/**
	 * The summary table groups the sites by occupants, its main field, which it also lists as a
	 * summary field: each row fills the columns of the header.
	 */
	@Test
	public void summaryReportRowsFillTheColumns() throws Exception
	{
		String text = render(ReportTemplateManager.DEFAULT_SUMMARY_REPORT, ingestSites(), new File(folder.getRoot(),
			"summary.pdf"));
		assertTrue(text, text.contains("1200 1200\n350 350\nTotal Total"));
	}

	/**
	 * On the building damage analysis's result the summary table groups the four buildings by
	 * their structure type, C1, and names the aggregate of each column: their mean damage.
	 */
	@Test
	public void summaryReportGroupsTheDamageByStructureType() throws Exception
	{
		MaevizFixture.install(folder.newFolder("maeviz"));
		FeatureDataset damage = MaevizFixture.damage();
		double meanDamage = 0;
		for (Feature building : FeatureDatasets.features(damage)) {
			meanDamage += FeatureDatasets.number(building, "MeanDamage") / 4;
		}
		String text = render(ReportTemplateManager.DEFAULT_SUMMARY_REPORT, damage, new File(folder.getRoot(),
			"damage.pdf"));
		assertTrue(text, text.startsWith("Struct_Typ ") && text.contains(" MeanDamage (mean) "));
		String row = text.substring(text.indexOf("\nC1 "), text.indexOf("\nTotal "));
		assertTrue(text, row.contains(" " + FormatUtils.formatDatasetValue(meanDamage, null, "MeanDamage") + " "));
	}

	/** Two texts side by side, at the same height, are both in the report. */
	@Test
	public void textsSideBySideAreBothRendered() throws Exception
	{
		ReportBody body = new ReportBody();
		for (String name : new String[] { "North wing", "South wing" }) {
			TextReportElement text = new TextReportElement();
			text.setText(name);
			text.setX(body.getChildren().size() * 300 + 36);
			text.setY(100);
			body.addChild(text);
		}
		String text = render(body, new File(folder.getRoot(), "texts.pdf"));
		assertTrue(text, text.contains("North wing") && text.contains("South wing"));
	}

	/** A text without a position flows into the report. */
	@Test
	public void textWithoutPositionIsRendered() throws Exception
	{
		ReportBody body = new ReportBody();
		TextReportElement text = new TextReportElement();
		text.setText("Flowing note");
		body.addChild(text);
		String rendered = render(body, new File(folder.getRoot(), "flowing.pdf"));
		assertTrue(rendered, rendered.contains("Flowing note"));
	}

	/** A saved and reloaded text keeps its font size and, with replacements off, its placeholder. */
	@Test
	public void reloadedTextKeepsItsFontSizeAndReplacementFlag() throws Exception
	{
		ReportBody body = new ReportBody();
		TextReportElement text = new TextReportElement();
		text.setText("Printed on %DATE%");
		text.setFontSize(20);
		text.setEnableReplacements(false);
		text.setY(100);
		body.addChild(text);
		ReportBody reloaded = new ReportBody();
		reloaded.initializeFromElement(body.asElement());
		assertEquals(20, ((TextReportElement) reloaded.getChildren().get(0)).getFontSize(), 0);
		String rendered = render(reloaded, new File(folder.getRoot(), "reloaded.pdf"));
		assertTrue(rendered, rendered.contains("Printed on %DATE%"));
	}

	/** A report rendered to a format other than the three names fails instead of writing nothing. */
	@Test(expected = ReportRenderException.class)
	public void renderingToAnUnknownFormatFails() throws Exception
	{
		ReportRenderer renderer = new ReportRenderer();
		renderer.setBody(new ReportBody());
		renderer.renderReportTo(new File(folder.getRoot(), "report.doc"), "doc");
	}

	/** A table's computed dimensions are its width and the height of its rows. */
	@Test
	public void tableDimensionsHoldItsRows() throws Exception
	{
		TableReportElement table = new TableReportElement();
		table.setDataset(sites(new Object[][] { { "alpha", "1" }, { "bravo", "2" } }));
		table.setWidth(300);
		new ReportBody().addChild(table);
		Dimensions dims = table.getComputedDimensions();
		assertEquals(300, dims.width, 0);
		assertTrue("height " + dims.height, dims.height > 0);
	}

	/** A field summed and averaged per group shows its sum and its mean, and their totals. */
	@Test
	public void summaryTableShowsEachAggregateOfAField() throws Exception
	{
		SummaryTableReportElement table = new SummaryTableReportElement();
		table.setDataset(sites(new Object[][] { { "school", "1200" }, { "school", "350" }, { "hospital", "100" } }));
		table.setGroupByField("name");
		table.setFieldIds(Arrays.asList("occupants"));
		Map<String, List<String>> aggregates = new HashMap<String, List<String>>();
		aggregates.put("occupants", Arrays.asList(SummaryTableReportElement.AGGREGATE_SUM,
			SummaryTableReportElement.AGGREGATE_MEAN));
		table.setAggregates(aggregates);
		ReportBody body = new ReportBody();
		body.addChild(table);
		String text = render(body, new File(folder.getRoot(), "aggregates.pdf"));
		assertTrue(text, text.contains("\nschool " + number(1550) + " " + number(775) + "\n"));
		assertTrue(text, text.contains("\nTotal " + number(1650) + " " + number(550) + "\n"));
	}

	/** A table placed with a height keeps to it: the rows that do not fit go to the next page. */
	@Test
	public void placedTableRowsStayWithinItsHeight() throws Exception
	{
		TableReportElement table = new TableReportElement();
		table.setDataset(sites(new Object[][] { { "alpha", "1" }, { "bravo", "2" }, { "charlie", "3" } }));
		// the header and two rows, 9 points each, fit into 30 points
		table.setX(36);
		table.setY(100);
		table.setWidth(300);
		table.setHeight(30);
		ReportBody body = new ReportBody();
		body.addChild(table);
		String text = render(body, new File(folder.getRoot(), "placed.pdf"));
		assertTrue(text, text.contains("bravo 2\n") && text.contains("\nname occupants\ncharlie 3"));
	}

	private static TableDataset sites(Object[][] rows)
	{
		TableDataset sites = new TableDataset();
		sites.setFriendlyName("Sites");
		sites.setTableModel(new DefaultTableModel(rows, new Object[] { "name", "occupants" }));
		return sites;
	}

	private static String number(double value)
	{
		return FormatUtils.formatDatasetValue(value, null, "occupants");
	}

	/**
	 * Renders the shipped template prepared for a scenario of the dataset, as the prepare-report
	 * wizard and the report runner do, and returns the text of the PDF.
	 */
	private String render(String templateName, FeatureDataset dataset, File pdf) throws Exception
	{
		Scenario scenario = new Scenario();
		scenario.setName("Quake study");
		scenario.setDescription("");
		scenario.addDataset(dataset);
		// the layer is added by a background job; the map view then shows the layers' extent,
		// which the report's map draws
		Job.getJobManager().join(null, null);
		scenario.getMapContext().setAreaOfInterest(scenario.getMapContext().getLayerBounds());

		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		manager.setStateLocation(folder.newFolder("state").getPath());
		ReportTemplate template = manager.getReportTemplate(templateName);
		// the template names no schema, so the one dataset chosen is filed under null
		Map<String, Dataset> datasets = new HashMap<String, Dataset>();
		datasets.put(null, dataset);
		return render(template.getReportInstance(scenario, datasets), pdf);
	}

	/** Renders the report to PDF, as the report runner does, and returns the text of the PDF. */
	private String render(ReportBody body, File pdf) throws Exception
	{
		ReportRenderer renderer = new ReportRenderer();
		renderer.setBody(body);
		renderer.renderReportTo(pdf, ReportRenderer.FORMAT_PDF);

		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		return text.toString();
	}

	/** A point shapefile of two sites ingested into a local repository and read back from it. */
	private FeatureDataset ingestSites() throws Exception
	{
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("geom", Point.class),
			AttributeTypeFactory.newAttributeType("name", String.class, true, 20),
			AttributeTypeFactory.newAttributeType("occupants", Integer.class) }, "sites");
		File shp = new File(folder.newFolder("source"), "sites.shp");
		ShapefileDataStore store = Shapefiles.write(shp, type,
			new Object[] { gf.createPoint(new Coordinate(-90.0, 38.0)), "school", 1200 },
			new Object[] { gf.createPoint(new Coordinate(-89.5, 37.5)), "hospital", 350 });
		DatasetId id = Shapefiles.ingest(repository, shp, store, "Sites", "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
		return (FeatureDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
	}
}
