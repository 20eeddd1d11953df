/*
 * Drives each GIS analysis wizard through WizardFixture the way a user would. Datasets are added
 * to the fixture's scenario under friendly names, a wizard is opened by its analysis tag, and its
 * combos and text fields are filled by position. Then finishAndRun runs the recipe and returns the
 * datasets the run added. Inputs are picked by the text the combos show, so the friendly names
 * given to addFeatures and addDataset are what the tests choose. A new fixture with its own state
 * folder is made before each test, and its shell is disposed after it.
 */
package ncsa.gis.analysis.ui.wizards;

import static ncsa.gis.ui.GisTestSupport.square;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.RasterFactory;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.analyses.FeatureOverlap;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.map.PropertyMatch;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.eclipse.jface.wizard.IWizardPage;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Each GIS analysis wizard as a user runs it: opened from the execute-analysis wizard on a scenario
 * holding datasets, its inputs chosen, finished; its analysis then runs and the result is added to
 * the scenario.
 */
public class GisAnalysisWizardsTest {

	/**
	 * Type ids of the anonymous polygon and point datasets the tests add.
	 */
	private static final String POLYGON_TYPE = "ncsa.gis.schemas.anonymousPolygon.v.1.0";
	private static final String POINT_TYPE = "ncsa.gis.schemas.anonymousPoint.v.1.0";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();
	private WizardFixture fixture;

	@Before
	public void start() throws Exception {
		// Each fixture gets a fresh folder for its state.
		fixture = new WizardFixture(folder.newFolder("state"));
	}

	@After
	public void stop() {
		// Disposes the fixture's shell, and with it any wizard dialog opened on it.
		fixture.dispose();
	}

	@Test
	public void aggregateToPolygon() throws Exception {
		fixture.addFeatures(polygons("zones", new Object[][] { { square(gf, 0, 0, 10), "a" }, { square(gf, 20, 0, 10), "b" } }),
				"Zones", POLYGON_TYPE, "Polygon");
		// Unlike the analysis test, there are no extra points: a gets 1 + 3 = 4 from (2,2) and
		// (5,5), and b gets 5 from (25,5).
		fixture.addFeatures(points("sites", new double[][] { { 2, 2, 1 }, { 5, 5, 3 }, { 25, 5, 5 } }), "Sites",
				POINT_TYPE, "Point");

		AnalysisWizard wizard = fixture.open("aggregate-to-polygon");
		IWizardPage parameters = wizard.getPages()[0];
		// Index 0 of type is the first typed field, the result name. choose counts combos
		// separately, so combo 0 is the polygon dataset and combo 1 the point dataset.
		WizardFixture.type(parameters.getControl(), 0, "Sums");
		WizardFixture.choose(parameters.getControl(), 0, "Zones");
		WizardFixture.choose(parameters.getControl(), 1, "Sites");
		// The second page is made current, as Next would make it, before its first combo is set to
		// Sum.
		IWizardPage fields = parameters.getNextPage();
		fixture.getDialog().showPage(fields);
		WizardFixture.choose(fields.getControl(), 0, "Sum");
		List<Dataset> results = fixture.finishAndRun(wizard);

		assertEquals(1, results.size());
		assertEquals("Sums", results.get(0).getFriendlyName());
		Map<String, Object> sums = valuesByName((FeatureDataset) results.get(0), "value");
		assertEquals(4.0, ((Number) sums.get("a")).doubleValue(), 1e-9);
		assertEquals(5.0, ((Number) sums.get("b")).doubleValue(), 1e-9);
	}

	@Test
	public void demSlopeMap() throws Exception {
		// 3 x 3 cells of 0.01 degrees, rising 100 m per column from west to east
		WritableRaster elevation = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, 3, 3, 1, null);
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 3; x++)
				elevation.setSample(x, y, 0, 100f * x);
		// The same 3 x 3 grid of 0.01-degree cells as in the analysis test, rising 100 m per
		// column.
		GridCoverage2D coverage = FactoryFinder.getGridCoverageFactory(null).create("dem", elevation,
				new Envelope2D(DefaultGeographicCRS.WGS84, -90, 38, 0.03, 0.03));
		RasterDataset dem = new RasterDataset();
		dem.setGridCoverage(coverage);
		fixture.addDataset(dem, "Elevation", "ncsa.gis.schemas.demRaster.v1.0");

		AnalysisWizard wizard = fixture.open("dem-slope-map");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.type(page.getControl(), 0, "Slope");
		WizardFixture.choose(page.getControl(), 0, "Elevation");
		// The second combo holds the slope method.
		WizardFixture.choose(page.getControl(), 1, "Zevenbergen and Thorne 1987");
		// The page's error message serves as the assertion message, so a failure says which input
		// the page rejected.
		assertTrue(page.getErrorMessage(), page.isPageComplete());
		List<Dataset> results = fixture.finishAndRun(wizard);

		assertEquals(1, results.size());
		Raster cells = ((RasterDataset) results.get(0)).getGridCoverage().getRenderedImage().getData();
		// dx is about 1113.2 m, so the centre cell is expected to hold atan(100 / 1113.2), about
		// 5.13 degrees.
		double dx = 0.01 * Math.PI * 6378100 / 180;
		assertEquals(Math.toDegrees(Math.atan(100 / dx)), cells.getSampleDouble(1, 1, 0), 1e-3);
	}

	@Test
	public void fakeBridgeMaker() throws Exception {
		// The dataset is given the bridges type id, not POINT_TYPE.
		fixture.addFeatures(points("bridges", new double[][] { { 1, 1, 2 } }), "Bridges", "ncsa.gis.analysis.ui.tests.bridges",
				"Point");

		AnalysisWizard wizard = fixture.open("fake-bridge-maker");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.choose(page.getControl(), 0, "Bridges");
		// The typed text copy becomes the suffix of the result's name, Result-copy.
		WizardFixture.type(page.getControl(), 0, "copy");
		List<Dataset> results = fixture.finishAndRun(wizard);

		assertEquals(1, results.size());
		assertEquals("Result-copy", results.get(0).getFriendlyName());
		assertEquals(2.0, ((Number) valuesByName((FeatureDataset) results.get(0), "value").get("p2.0")).doubleValue(), 1e-9);
	}

	@Test
	public void featureIntersect() throws Exception {
		fixture.addFeatures(polygons("first", new Object[][] { { square(gf, 0, 0, 10), "a" } }), "First", POLYGON_TYPE, "Polygon");
		// Only b overlaps a, in a 5 x 5 square, so one feature with an area of 25 is expected.
		fixture.addFeatures(polygons("second", new Object[][] { { square(gf, 5, 5, 10), "b" }, { square(gf, 30, 30, 5), "c" } }),
				"Second", POLYGON_TYPE, "Polygon");

		AnalysisWizard wizard = fixture.open("feature-intersect");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.choose(page.getControl(), 0, "First");
		WizardFixture.choose(page.getControl(), 1, "Second");
		List<Dataset> results = fixture.finishAndRun(wizard);

		assertEquals(1, results.size());
		FeatureCollection features = ((FeatureDataset) results.get(0)).getFeatures();
		assertEquals(1, features.size());
		assertEquals(25.0, ((Feature) features.iterator().next()).getDefaultGeometry().getArea(), 1e-9);
	}

	/**
	 * The feature intersection wizard hands FeatureOverlap the chosen boundary and features. (The
	 * analysis itself makes no result dataset.)
	 */
	@Test
	public void featureIntersection() throws Exception {
		// addFeatures returns the stored dataset, the same object the recipe must carry, which
		// assertSame checks below.
		FeatureDataset boundary = fixture.addFeatures(polygons("zones", new Object[][] { { square(gf, 0, 0, 10), "a" } }),
				"Zones", POLYGON_TYPE, "Polygon");
		FeatureDataset sites = fixture.addFeatures(points("sites", new double[][] { { 2, 2, 1 } }), "Sites", POINT_TYPE,
				"Point");

		AnalysisWizard wizard = fixture.open("feature-overlap");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.choose(page.getControl(), 0, "Zones");
		WizardFixture.choose(page.getControl(), 1, "Sites");
		// Only finishes the wizard; the recipe is inspected, not run.
		assertTrue(wizard.performFinish());

		Recipe recipe = wizard.getRecipe();
		assertEquals(FeatureOverlap.ID, recipe.getAnalysisId());
		// Maps each parameter name to its actual value; a repeated name would keep the last value.
		Map<String, Object> values = new HashMap<String, Object>();
		for (AnalysisParameter parameter : recipe.getParameters())
			values.put(parameter.getName(), parameter.getActualValue());
		assertSame(boundary, values.get("PARAM_BOUNDARY"));
		assertSame(sites, values.get("PARAM_INPUT"));
	}

	@Test
	public void reclassify() throws Exception {
		fixture.addFeatures(points("buildings", new double[][] { { 1, 1, 2 }, { 2, 2, 9 } }), "Buildings", POINT_TYPE,
				"Point");
		// The same single class as in the analysis test: a value of at most 5 is low.
		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("value", Double.valueOf(5), MatchStatement.LE));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch low = new PropertyMatch();
		low.setKey("low");
		low.setMatchFilter(filter);
		MappingDataset mapping = new MappingDataset();
		mapping.getFilterMap().addPropertyMatch(low);
		fixture.addDataset(mapping, "Classes", "ncsa.gis.schemas.mapping.v1.0");

		AnalysisWizard wizard = fixture.open("reclassify");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.choose(page.getControl(), 0, "Buildings");
		WizardFixture.choose(page.getControl(), 1, "Classes");
		// Only the low class of p2.0 is checked here.
		List<Dataset> results = fixture.finishAndRun(wizard);

		assertEquals(1, results.size());
		Map<String, Object> classes = valuesByName((FeatureDataset) results.get(0), "newType");
		assertEquals("low", classes.get("p2.0"));
	}

	/**
	 * The pages refuse to finish without the inputs their analysis needs: a required dataset the
	 * scenario doesn't have, an empty result name, or one a dataset of the scenario already has.
	 */
	@Test
	public void refusesWrongOrEmptyInput() throws Exception {
		// On an empty scenario the intersect page has no datasets to choose, so it can't finish.
		AnalysisWizard wizard = fixture.open("feature-intersect");
		assertFalse(wizard.getPages()[0].isPageComplete());
		assertFalse(wizard.canFinish());

		fixture.addFeatures(polygons("zones", new Object[][] { { square(gf, 0, 0, 10), "a" } }), "Zones", POLYGON_TYPE, "Polygon");
		fixture.addFeatures(points("sites", new double[][] { { 2, 2, 1 } }), "Sites", POINT_TYPE, "Point");
		// Opening a new wizard closes the previous dialog.
		wizard = fixture.open("aggregate-to-polygon");
		IWizardPage page = wizard.getPages()[0];
		WizardFixture.choose(page.getControl(), 0, "Zones");
		WizardFixture.choose(page.getControl(), 1, "Sites");
		// Clears the result name, and that alone must keep the page from finishing.
		WizardFixture.type(page.getControl(), 0, "");
		assertFalse(page.isPageComplete());

		// Sites is the friendly name of a dataset already in the scenario, so the page refuses it
		// and sets an error message.
		WizardFixture.type(page.getControl(), 0, "Sites");
		assertFalse(page.isPageComplete());
		assertNotNull(page.getErrorMessage());

		// A new name clears the error and lets the page complete.
		WizardFixture.type(page.getControl(), 0, "Sums");
		assertTrue(page.getErrorMessage(), page.isPageComplete());
	}

	/**
	 * @param rows geometry and name of each polygon
	 */
	private FeatureCollection polygons(String typeName, Object[][] rows) throws Exception {
		// Unlike in the analysis test, name is nillable with a field length of 10, and the
		// collection is returned bare for the fixture to wrap into a dataset.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10) }, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		return features;
	}

	/**
	 * @param rows x, y and value of each point; its name is "p" and the value
	 */
	private FeatureCollection points(String typeName, double[][] rows) throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10),
				AttributeTypeFactory.newAttributeType("value", Double.class) }, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		// Names such as p2.0 fit within the 10-character name field.
		for (double[] row : rows)
			features.add(type.create(new Object[] { gf.createPoint(new Coordinate(row[0], row[1])), "p" + row[2],
					Double.valueOf(row[2]) }));
		return features;
	}

	/**
	 * @return the attribute of each feature of the dataset, by the feature's name
	 */
	private Map<String, Object> valuesByName(FeatureDataset dataset, String attribute) throws Exception {
		// A repeated name keeps the value of the last feature read.
		Map<String, Object> values = new HashMap<String, Object>();
		for (Object o : dataset.getFeatures()) {
			Feature feature = (Feature) o;
			values.put((String) feature.getAttribute("name"), feature.getAttribute(attribute));
		}
		return values;
	}
}
