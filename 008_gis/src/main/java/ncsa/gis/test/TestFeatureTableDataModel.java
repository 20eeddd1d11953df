/*
 * Tests the table view of a bridge feature dataset fetched from the unit-test repository. setUp
 * casts the fetched dataset to ITabular to obtain the model, so the dataset must implement that
 * interface. The expected values are specific to this data: 24 rows, nine fields of which six are
 * numeric, row 0 with id 666 and class MSC_Steel, and row 23 with id 196.
 */
package ncsa.gis.test;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;

import org.geotools.feature.Feature;

/**
 * This test uses the Memphis Test Bridges data set.
 * 
 * 
 */
public class TestFeatureTableDataModel extends GISTestCase {

	/**
	 * Assigned again in setUp before each test method runs.
	 */
	ITableDataModel model;
	
	protected void setUp() throws Exception {
		super.setUp();
		Dataset ds = getTestDataset("ncsa.maeviz.schemas.bridges.v1.0/MemphisTestBridgeSet1177530166970");
		
		model = ((ITabular)ds).getTableDataModel();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetNumericFieldIds() {
		assertList(model.getNumericFieldIds(),
				new Object[] {
					"id",
					"str_lng",
					"linkID",
					"length",
					"len_mile",
					"len_feet"
				});
	}

	public void testGetFieldIds() {
		assertList(model.getFieldIds(),
				new Object[] {
					"id",
					"class",
					"spans",
					"str_lng",
					"dckwidth",
					"linkID",
					"length",
					"len_mile",
					"len_feet"
				});
	}


	public void testGetRow() {
		Map row = model.getRow(0);
		
		// Values are compared through toString, so the test does not depend on the Java type of
		// each attribute.
		assertEquals(row.get("id").toString(),"666");
		assertEquals(row.get("class").toString(),"MSC_Steel");
		
		row = model.getRow(23);
		
		assertEquals(row.get("id").toString(), "196");
		assertEquals(row.get("class").toString(), "MSSS_Concrete");
		
	}
	
	public void testGetRowNative() {
		Object row = model.getRowNative(0);
		
		assertNotNull(row);
		assertTrue(row instanceof Feature);
		
		Feature feat = (Feature)row;
		
		assertEquals(feat.getAttribute("id").toString(), "666");
		
	}

	public void testNativeToRow() {
		checkNativeTranslation(0);
		checkNativeTranslation(1);
		checkNativeTranslation(4);
		checkNativeTranslation(23);
		// An object that is not one of the rows, here a boxed integer, maps to -1.
		assertEquals(model.nativeToRow(24),-1);
	}
	
	private void checkNativeTranslation(int row) {
		Object nativeObject = model.getRowNative(row);
		
		// A row index turned into its native feature and back must give the same index.
		assertEquals(model.nativeToRow(nativeObject),row);
	}

	public void testGetValueIntInt() {
		assertEquals(model.getValue(0, 0).toString(),"666");
		// startsWith accepts any further digits after 263.12, so the exact decimal formatting does
		// not matter.
		assertTrue(model.getValue(23, 3).toString().startsWith("263.12"));
	}

	public void testGetValueIntString() {

		assertTrue(model.getValue(0, "class").toString().equals("MSC_Steel"));
		
	}

	public void testGetRowCount() {
		assertEquals(model.getRowCount(),24);
	}


	public void testGetFriendlyName() {
		assertEquals(model.getFriendlyName(),"MemphisTestBridgeSet");
	}

	public void testGetSourceDataset() {
		Dataset ds = model.getSourceDataset();
		
		assertTrue(ds instanceof FeatureDataset);
		assertTrue(((FeatureDataset)ds).getDataFormat().equals("shapefile"));
	}

	public void testGetRowCountEstimate() {
		// The estimate follows the requested limit up to the real row count and is capped there: 5
		// gives 5, while 100 and 1000 give 24.
		assertEquals(model.getRowCountEstimate(1),1);
		assertEquals(model.getRowCountEstimate(5),5);
		assertEquals(model.getRowCountEstimate(100),24);
		assertEquals(model.getRowCountEstimate(1000),24);
	}

}
