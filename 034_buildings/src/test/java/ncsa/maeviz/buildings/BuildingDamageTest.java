package ncsa.maeviz.buildings;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.map.PropertyMatch;
import ncsa.maeviz.buildings.uncertainty.BuildingUncertaintyRow;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The damage of a concrete moment frame (C1) under PGA 0.3 g, with the building fragilities
 * ncsa.maeviz ships: standard normal curves, beta 0.6, medians 0.3, 0.6 and 1.0 g as built and 0.6,
 * 1.2 and 2.0 g at high code.
 */
public class BuildingDamageTest {

	private static final String KEY = "Non-Retrofit Fragility ID Code";

	private BuildingDamage damage;

	private Feature building;

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	@Before
	public void building() throws Exception {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE, 1, 1, 1), null);
		cells.setSample(0, 0, 0, 0.3);
		RasterDataset pga = new RasterDataset();
		pga.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", cells, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.1, 35.0, 0.1, 0.1)));
		pga.setAttrib("hazard", "PGA");
		pga.setAttrib("period", "0.0");
		pga.setAttrib("units", "g");
		FragilityHazardSet hazard = new FragilityHazardSet();
		hazard.setDatasets(pga);

		damage = new BuildingDamage();
		damage.setHazardSet(hazard);
		damage.setFragilities(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				"/data/fragilities/buildingFragilities.xml").toURI()));
		damage.setFragilityMapping(new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/data/fragilities/buildingFragilityMapping.xml").toURI()));

		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("guid", String.class),
				AttributeTypeFactory.newAttributeType("Struct_Typ", String.class),
				AttributeTypeFactory.newAttributeType("no_stories", Integer.class) }, "buildings");
		building = type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(-90.05, 35.05)), "b1",
				"C1", Integer.valueOf(2) });
	}

	/**
	 * At the median of the first curve its probability is 0.5; (ln 0.5 / 0.6) = -1.1552453 gives
	 * Phi = 0.1239950 for the second and (ln 0.3 / 0.6) = -2.0066213 gives Phi = 0.0223950 for the
	 * third. The demand is kept under its type.
	 */
	@Test
	public void limitStates() throws Exception {
		double[] p = damage.getLimitStateProbabilities(building, KEY);
		assertEquals(0.5, p[0], 1e-9);
		assertEquals(0.1239950, p[1], 1e-6);
		assertEquals(0.0223950, p[2], 1e-6);
		assertEquals(0.3, damage.getHazardVal("PGA"), 1e-12);
	}

	/**
	 * A building whose no_stories is left blank has none; the PGA curves need no period, so its
	 * first limit state is still at the median.
	 */
	@Test
	public void blankStories() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("guid", String.class),
				AttributeTypeFactory.newAttributeType("Struct_Typ", String.class),
				AttributeTypeFactory.newAttributeType("no_stories", String.class) }, "buildings");
		Feature blank = type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(-90.05, 35.05)), "b2",
				"C1", "" });
		assertEquals(0.5, damage.getLimitStateProbabilities(blank, KEY)[0], 1e-9);
	}

	/**
	 * A building stock of C1 and W1 frames, W1 mapping to the high code set: the alternative of
	 * this C1 building is evaluated as a W1 building, weighted by its fraction (all of it here):
	 * ln(0.3 / 0.6) / 0.6 gives 0.1239950 for the first limit state.
	 */
	@Test
	public void alternativeStructureTypes() throws Exception {
		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("Struct_Typ", "W1", MatchStatement.EQUALS));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch wood = new PropertyMatch();
		wood.setKey("STR_C1_HIGH");
		wood.setMatchFilter(filter);
		MappingDataset mapping = new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/data/fragilities/buildingFragilityMapping.xml").toURI());
		mapping.getFilterMap().addPropertyMatch(wood);
		damage.setFragilityMapping(mapping);

		Map<String, FragilitySet> alternatives = damage.getAlternativeFragilities(Arrays.asList(new String[] { "W1" }),
				KEY, building);
		assertEquals("STR_C1_HIGH", alternatives.get("W1").getPropertyValue("ID"));

		BuildingUncertaintyRow row = new BuildingUncertaintyRow();
		row.setStructureType("C1");
		Map<String, Double> fractions = new HashMap<String, Double>();
		fractions.put("C1", Double.valueOf(0.5));
		fractions.put("W1", Double.valueOf(0.5));
		row.setUncertaintyFraction(0.5);
		row.computeOtherUncertaintyFractions(fractions, 1.0);
		double[] p = damage.getUncertaintyLimitStateProbabilities(row, building, alternatives);
		assertEquals(0.1239950, p[0], 1e-6);
	}
}
