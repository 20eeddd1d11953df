/*
 * Checks that RentalCost's expected rental cost for one building weights each damage state by its
 * odds. The test builds the analysis parameters as one-row lookup tables keyed by occupancy, with
 * the time, region and discount factors at 1. It hands them to a fresh RentalCost, then asks for
 * the monetary value of a single building whose damage feature holds the floor area, occupancy and
 * state odds.
 */
package ncsa.maeviz.decisionsupport.types;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.test.FeatureDatasets;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.analyses.Alternatives;

import com.vividsolutions.jts.geom.Geometry;

import org.junit.Test;

/**
 * The expected rental cost of a 1000 sq ft RES1 building, wholly rented out, that is moderately
 * or completely damaged with even odds.
 */
public class RentalCostTest {

	/**
	 * Rent 1 and 3 a sq ft a day, 30 and 360 days out, multipliers 0.5 and 1: each state's
	 * product weighted by its odds, 1000 * (0.5 * 1 * 30 * 0.5 + 0.5 * 3 * 360 * 1) = 547500.
	 */
	@Test
	public void expectedCostWeighsEachDamageState() throws Exception {
		// The first column is the occupancy key, then the four damage states from least to most
		// severe; each row below lines up with these columns.
		String[] states = { "Occupancy", "Insignificant", "Moderate", "Heavy", "Complete" };
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("buildingpercentowneroccupied", table(new String[] { "Occupancy", "Percent" }, "RES1", "100"));
		parameters.put("buildingrentalcost", table(states, "RES1", "0", "1", "2", "3"));
		parameters.put("buildingrecoverytime", table(states, "RES1", "0", "30", "120", "360"));
		parameters.put("buildingrecoverytimemultiplier", table(states, "RES1", "0", "0.5", "1", "1"));
		// At 1 these factors leave the 547500 in the test's arithmetic unscaled.
		parameters.put("timemultiplier", 1.0);
		parameters.put("regionmultiplier", 1.0);
		parameters.put("discountfactor", 1.0);
		RentalCost rentalCost = new RentalCost();
		rentalCost.setAnalysisParameters(parameters);

		DecisionSchemeElement element = new DecisionSchemeElement("b0", "Pre-Code");
		// The odds are 0.5 moderate and 0.5 complete with none elsewhere, so only the rents 1 and
		// 3, days 30 and 360 and multipliers 0.5 and 1 of those two states add to the expected
		// cost.
		element.addFeature("buildingDamage", FeatureDatasets.collection("damage", new String[] { "the_geom", "sq_foot",
				"occ_type", "insignific", "moderate", "heavy", "complete" }, new Class<?>[] { Geometry.class,
				Double.class, String.class, Double.class, Double.class, Double.class, Double.class },
				Collections.singletonList(new Object[] { Alternatives.point(0), 1000.0, "RES1", 0.0, 0.5, 0.0, 0.5 }))
				.iterator().next());
		assertEquals(547500.0, rentalCost.getECAMonetaryValue(false, element, 0), 1e-6);
	}

	/**
	 * The one-row table carries only its model and columns, with no type id and no repository
	 * storage.
	 */
	private static TableDataset table(String[] columns, String... row) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(new String[][] { row }, columns));
		return table;
	}
}
