/*
 * Test that loads two polygon datasets from the repository by location, passes them to
 * FeatureIntersectTask and logs how long execute takes. Checked exceptions from loading or from
 * the task are printed and rethrown unchecked, so either one fails the test.
 */
package ncsa.gis.analysis.tests;

import ncsa.gis.analysis.tasks.FeatureIntersectTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.GISTestCase;
import ncsa.gis.types.DatasetId;

import org.apache.log4j.Logger;

public class TestFeatureIntersectTask extends GISTestCase {

	private final Logger logger = Logger.getLogger(getClass());
	
	private FeatureDataset dataset1;
	private FeatureDataset dataset2;
	
    public void testTestCompute() {
        try {
        	DatasetId id1 = new DatasetId();
        	id1.setLocation("http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.gis.schemas.anonymousPolygon.v.1.0/testSmallBlockGroup1181157516740");
			// The cast assumes the repository returns a FeatureDataset for this location; any
			// other dataset type throws ClassCastException.
			dataset1 = (FeatureDataset)RepositoryManager.getInstance().retrieveDataset(id1, new FakeProgressMonitor(), null);
			
        	DatasetId id2 = new DatasetId();
        	id2.setLocation("http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.gis.schemas.anonymousPolygon.v.1.0/testSmallDeveloped1181157626865");
			dataset2 = (FeatureDataset)RepositoryManager.getInstance().retrieveDataset(id2, new FakeProgressMonitor(), null);

			FeatureIntersectTask task = new FeatureIntersectTask();
			task.setDataset1(dataset1);
			task.setDataset2(dataset2);
			// Timing starts after both datasets are loaded, so the logged time covers only
			// execute.
			long start = System.currentTimeMillis();
			task.execute(new FakeProgressMonitor());
			logger.debug("Running time: " + (System.currentTimeMillis()-start));
		} catch (DatasetCreationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (TaskException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

    }

}
