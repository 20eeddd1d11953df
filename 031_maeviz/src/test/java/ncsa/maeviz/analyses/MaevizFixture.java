package ncsa.maeviz.analyses;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.datasets.factories.TableDatasetFactory;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Recipes;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * The scenario the analysis tests share: a strip of four hazard cells whose PGA grows eastward
 * (0.1, 0.3, 0.6 and 1.0 g), one building or bridge at the centre of each cell, the fragility data
 * this bundle ships, and a cache repository for the results (published in the ncsa.maeviz
 * test-jar). Analyses run from a recipe as the wizards run them, through ncsa.gis.test.Recipes.
 */
public class MaevizFixture {

	public static final double[] PGA = { 0.1, 0.3, 0.6, 1.0 };

	public static final String BUILDINGS_V4 = "ncsa.maeviz.schemas.buildingInventoryVer4.v1.0";

	public static final String BRIDGES = "ncsa.maeviz.schemas.bridges.v1.0";

	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	/**
	 * Installs the registry of the plugin.xml files and a cache repository in the folder.
	 */
	public static void install(File folder) throws Exception {
		PluginRegistry.install();
		LocalRepositories.cache(new File(folder, "cache"));
	}

	/**
	 * x of the centre of hazard cell i
	 */
	public static double lon(int i) {
		return -90.35 + 0.1 * i;
	}

	public static final double LAT = 35.05;

	/**
	 * A PGA raster (g) of four cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	public static RasterDataset hazard() {
		return raster(PGA, "PGA", "g");
	}

	public static RasterDataset raster(double[] values, String hazard, String units) {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE, values.length, 1, 1), null);
		for (int i = 0; i < values.length; i++) {
			cells.setSample(i, 0, 0, values[i]);
		}
		RasterDataset raster = new RasterDataset();
		raster.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create(hazard, cells,
				new Envelope2D(DefaultGeographicCRS.WGS84, -90.4, 35.0, 0.1 * values.length, 0.1)));
		raster.setAttrib("hazard", hazard);
		raster.setAttrib("period", "0.0");
		raster.setAttrib("units", units);
		raster.setTypeId("ncsa.maeviz.hazard.schemas.hazard.v1.0");
		raster.setFriendlyName(hazard);
		return raster;
	}

	/**
	 * Four concrete moment frames (C1) of two stories, 1000 square feet and appraised at 100000,
	 * one in each hazard cell, with guids and parcel ids b1..b4 and 1..4.
	 */
	public static FeatureDataset buildings() throws Exception {
		String[] names = { "the_geom", "guid", "Parid", "bldg_id", "Struct_Typ", "No_Stories", "Occ_Type",
				"Sq_Foot", "Appr_Bldg", "Year_Built" };
		Class[] classes = { Geometry.class, String.class, String.class, String.class, String.class, Integer.class,
				String.class, Double.class, Double.class, Integer.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < PGA.length; i++) {
			rows.add(new Object[] { point(i), "b" + (i + 1), Integer.toString(i + 1), "b" + (i + 1), "C1",
					Integer.valueOf(2), "RES1", Double.valueOf(1000), Double.valueOf(100000), Integer.valueOf(1970) });
		}
		return FeatureDatasets.features("buildings", names, classes, rows, BUILDINGS_V4);
	}

	/**
	 * Four HWB1 bridges of one span, 1000 dm long and 100 dm wide, one in each hazard cell.
	 */
	public static FeatureDataset bridges() throws Exception {
		String[] names = { "the_geom", "guid", "id", "class", "spans", "LIQ", "str_lng", "dckwidth" };
		Class[] classes = { Geometry.class, String.class, String.class, String.class, String.class, String.class,
				Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < PGA.length; i++) {
			rows.add(new Object[] { point(i), "r" + (i + 1), "r" + (i + 1), "HWB1", "1", "N",
					Double.valueOf(1000), Double.valueOf(100) });
		}
		return FeatureDatasets.features("bridges", names, classes, rows, BRIDGES);
	}

	public static Geometry point(int i) {
		return GEOMETRY.createPoint(new Coordinate(lon(i), LAT));
	}

	/**
	 * A fragility dataset this bundle ships under data/fragilities.
	 */
	public static FragilityDataset fragilities(String name, String typeId) throws Exception {
		FragilityDataset dataset = new FragilityDatasetFactory().readFragilityDatasetFromFile(MaevizFixture.class
				.getResource("/data/fragilities/" + name).toURI());
		dataset.setTypeId(typeId);
		return dataset;
	}

	/**
	 * A fragility mapping this bundle ships under data/fragilities.
	 */
	public static MappingDataset mapping(String name) throws Exception {
		MappingDataset mapping = new MappingDatasetFactory().readInDataset(MaevizFixture.class.getResource(
				"/data/fragilities/" + name).toURI());
		mapping.setTypeId("ncsa.maeviz.schemas.buildingFragilityMapping.v1.0");
		return mapping;
	}

	/**
	 * The result of the building damage analysis on the four buildings, as its wizard runs it, with
	 * the mean damage factors of buildingDamageRatios.csv.
	 */
	public static FeatureDataset damage() throws Exception {
		return (FeatureDataset) Recipes.result(BuildingDamage.ID, "buildingDamagev4", Recipes.dataset("buildings",
				buildings()), Recipes.datasets("hazard", hazard()), Recipes.dataset("fragilities", fragilities(
				"buildingFragilities.xml", "ncsa.maeviz.schemas.buildingFragilities.v1.0")), Recipes.dataset(
				"damageratio", table("ncsa.maeviz.schemas.buildingDamageRatio.v1.0", new String[] { "DamageState",
						"MeanDamageFactor", "StdDevDamageFactor" }, new String[][] { { "Insignificant", "0.005", "0.005" },
						{ "Moderate", "0.155", "0.1" }, { "Heavy", "0.55", "0.2" }, { "Complete", "0.9", "0.1" } })),
				Recipes.dataset("fragility-mapping", mapping("buildingFragilityMapping.xml")), Recipes.attribute(
						"resultName", "Damage"), Recipes.attribute("fragilitykey", "Non-Retrofit Fragility ID Code"));
	}

	/**
	 * A table of text cells, as the table dataset factory reads them from CSV.
	 */
	public static TableDataset table(String typeId, String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		table.setTypeId(typeId);
		return table;
	}

	/**
	 * A table this bundle ships under data/tables, in the CSV form of the table dataset factory.
	 */
	public static TableDataset table(String name, String typeId) throws Exception {
		TableDataset table = new TableDatasetFactory().createDatasetFromCSV(MaevizFixture.class.getResource(
				"/data/tables/" + name).toURI(), null);
		table.setTypeId(typeId);
		return table;
	}
}
