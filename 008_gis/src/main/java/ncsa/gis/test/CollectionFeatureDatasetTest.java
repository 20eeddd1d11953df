/*
 * Tests that a collection of two fetched feature datasets can be ingested into the cache
 * repository and read back. It also tests that fetching one remote dataset by location yields
 * shapefile data. Both tests use the private fetch helper, which depends on the repositories that
 * the base class constructor registers.
 */
package ncsa.gis.test;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.DatasetId;

public class CollectionFeatureDatasetTest extends GISTestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testWriteCollectionDataset() {
		CollectionFeatureDataset cds = new CollectionFeatureDataset();
		try {
			
			
			// The same location is fetched twice, so the collection holds two datasets from one
			// source.
			Dataset ds = retrieveDataset();
			Dataset ds2 = retrieveDataset();
			
			cds.addDataset(ds);
			cds.addDataset(ds2);
			
			cds.setFriendlyName("collectiontest");
		
			LocalRepository theCache = (LocalRepository)RepositoryManager.getInstance().getCacheRepository();
			
			// The id returned by the ingest is used right away to read the collection back from
			// the cache, so the write path and the read path are exercised in turn.
			DatasetId destId = theCache.ingest(null,cds, new FakeProgressMonitor());
			
			ds = theCache.retrieveDataset(destId,new FakeProgressMonitor(),null);
			
		} catch (DatasetAdditionException e) {
			// Each exception is printed and then turned into a test failure rather than
			// propagated.
			e.printStackTrace();
			fail("addition exception");
		} catch (DataIngestException e) {
			e.printStackTrace();
			fail("addition exception");
		} catch (Exception e) {
			e.printStackTrace();
			fail("exception");
		}
	}
	
	public void testRetrieveDataset() throws Exception {
		Dataset ds = retrieveDataset();

		assertNotNull(ds);
		assertEquals(ds.getDataFormat(),"shapefile");	
	}
	
	private Dataset retrieveDataset() throws Exception {
		String locationOfDataset = "http://maeviz.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.schemas.freeway.v1.0/Unit_Test_Freeways1174340028522";
		DatasetId testDS = new DatasetId();
		testDS.setLocation(locationOfDataset);
		return ncsa.gis.managers.RepositoryManager.getInstance().retrieveDataset(testDS,new FakeProgressMonitor(),null);
	}
}
