/*
 * Checks StatCalculator against a bridge test dataset supplied by GISTestCase. The dataset's table
 * model is wrapped in a calculator, and statistics are computed for the "str_lng" field. Each
 * expected figure is then looked up under the matching DatasetStatsView key.
 */
package ncsa.gis.ui.tableview.test;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.test.GISTestCase;
import ncsa.gis.ui.tableview.types.StatCalculator;
import ncsa.gis.ui.tableview.views.DatasetStatsView;

public class TestStats extends GISTestCase {

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetFieldStatistics() {
		Dataset dataset = getTestDataset("ncsa.maeviz.schemas.bridges.v1.0/MemphisTestBridgeSet1177530166970");
		ITableDataModel tdm = ((ITabular)dataset).getTableDataModel();
		
		StatCalculator sc = new StatCalculator(tdm);

		Map<String, Double> values = sc.getFieldStatistics("str_lng");

		checkMapKey(values, DatasetStatsView.STAT_MIN, 51.837);
		checkMapKey(values, DatasetStatsView.STAT_MEDIAN, 257.5);
		checkMapKey(values, DatasetStatsView.STAT_DEV, 205.3);
		checkMapKey(values, DatasetStatsView.STAT_MAX, 835.9);
		checkMapKey(values, DatasetStatsView.STAT_MEAN, 305.3);
		checkMapKey(values, DatasetStatsView.STAT_COUNT, 24.000);
		checkMapKey(values, DatasetStatsView.STAT_SUM, 7328.7);
	}
	
	/**
	 * Compares by string prefix, not numeric tolerance, so an expected 51.837 passes for an actual
	 * 51.8372. The expected 24.000 is matched as "24.0". A missing key makes map.get return null,
	 * and the test then ends with a NullPointerException rather than an assertion failure.
	 */
	private void checkMapKey(Map<String,Double> map, String key, Double mapVal) {
		assertTrue(map.get(key).toString().startsWith(mapVal.toString()));
	}
}
