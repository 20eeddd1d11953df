/*
 * Checks that the shared RepositoryManager, configured by the base class constructor, can fetch a
 * remote dataset given only its location, and that the result reports the shapefile data format.
 */
package ncsa.gis.test;

import ncsa.gis.Dataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetId;

public class RepositoryManagerTest extends GISTestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testRetrieveDataset() throws Exception {
		String locationOfDataset = "http://maeviz.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.schemas.freeway.v1.0/Unit_Test_Freeways1174340028522";
		DatasetId testDS = new DatasetId();
		testDS.setLocation(locationOfDataset);
		// The third argument is null, so no scenario is supplied with the fetch.
		Dataset ds = RepositoryManager.getInstance().retrieveDataset(testDS,new FakeProgressMonitor(),null);
		
		
		assertNotNull(ds);
		assertEquals(ds.getDataFormat(),"shapefile");
		
	}

}
