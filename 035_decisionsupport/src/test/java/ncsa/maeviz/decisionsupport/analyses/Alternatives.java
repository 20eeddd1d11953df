package ncsa.maeviz.decisionsupport.analyses;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.test.FeatureDatasets;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The two alternatives the decision analyses and their wizards are tried on (published in the
 * ncsa.maeviz.decisionsupport test-jar): two RES1 C1 buildings appraised at 100000, as built
 * (Pre-Code) and retrofitted (Moderate-Code, at a cost of 20000 each).
 */
public class Alternatives {

	/**
	 * The damage of the two buildings in one alternative, with their codes and retrofit cost as
	 * the building retrofit analysis writes them: alternative 0 is completely damaged, alternative
	 * 1 insignificantly.
	 */
	public static FeatureDataset damage(String code, int alternative) throws Exception {
		String[] names = { "the_geom", "FeatureId", "guid", "struct_typ", "occ_type", "sq_foot", "appr_bldg",
				"insignific", "moderate", "heavy", "complete", "meandamage", "Old Code", "New Code", "Cost" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, String.class, String.class, Double.class,
				Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, String.class,
				String.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++) {
			rows.add(new Object[] { point(i), "b" + i, "b" + i, "C1", "RES1", 1000.0, 100000.0,
					alternative == 0 ? 0.0 : 1.0, 0.0, 0.0, alternative == 0 ? 1.0 : 0.0,
					alternative == 0 ? 0.9 : 0.005, "Pre-Code", code, alternative == 0 ? 0.0 : 20000.0 });
		}
		return FeatureDatasets.features("damage" + alternative, names, classes, rows,
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
	}

	public static FeatureDataset nonStructuralDamage() throws Exception {
		String[] names = { "the_geom", "FeatureId", "appr_bldg", "meandmg_as", "meandmg_ds", "meandmg_c", "occ_type" };
		Class<?>[] classes = { Geometry.class, String.class, Double.class, Double.class, Double.class, Double.class,
				String.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, 100000.0, 0.1, 0.1, 0.1, "RES1" });
		return FeatureDatasets.features("nsdamage", names, classes, rows,
				"ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0");
	}

	public static FeatureDataset costEstimate() throws Exception {
		String[] names = { "the_geom", "FeatureId", "currentcod", "tolow", "tomoderate", "tohigh" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, Double.class, Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, "Pre-Code", 10000.0, 20000.0, 40000.0 });
		return FeatureDatasets.features("costs", names, classes, rows,
				"ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0");
	}

	public static Geometry point(int i) {
		return new GeometryFactory().createPoint(new Coordinate(-90 + 0.1 * i, 35));
	}
}
