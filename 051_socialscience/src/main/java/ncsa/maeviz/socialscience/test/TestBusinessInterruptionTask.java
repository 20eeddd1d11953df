/*
 * Checks the business interruption loss calculation against a known total. setUp builds a fresh
 * BusinessInterruptionLossTask for each test and loads four table datasets into it.
 * testGetOutputLoss then sums getOutputLoss over four damage states and compares the sum with
 * expectedValue.
 */
package ncsa.maeviz.socialscience.test;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.test.GISTestCase;
import ncsa.maeviz.socialscience.tasks.BusinessInterruptionLossTask;
import ncsa.maeviz.unittest.util.UnitTestUtil;

public class TestBusinessInterruptionTask extends GISTestCase {

	/**
	 * Recreated in setUp before each test, so no state carries over between test methods.
	 */
	private BusinessInterruptionLossTask task;
	
	private static final String recoveryTimeDatasetLoc = "http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0/Building_Recovery_Time1168022695208";
	private static final String recoveryTimeMultDatasetLoc = "http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0/Building_Recovery_Time_Multiplier1168544356315";
	private static final String recaptureFactorsDatasetLoc = "http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.socialscience.schemas.businessRecaptureFactors.v1.0/Business_Recapture_Factors1182283264851";
	private static final String proprietorsIncomeDatasetLoc = "http://datasets.example:8081/sam/files/unitTest/datasets/ncsa.maeviz.socialscience.schemas.proprietorsIncomeTable.v1.0/Proprietors_Income_Table1182280788246";
	
	/**
	 * Expected sum of the four getOutputLoss results; testGetOutputLoss accepts values within 5%
	 * of it.
	 */
	private double expectedValue = 21213.31;
	
	public TestBusinessInterruptionTask(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();

		this.task = new BusinessInterruptionLossTask();
		// getRequiredDataset results are cast to TableDataset, so a dataset of another type fails
		// setUp with a ClassCastException.
		this.task.setBuildingRecoveryTime((TableDataset) UnitTestUtil.getRequiredDataset(TestBusinessInterruptionTask.recoveryTimeDatasetLoc));
		this.task.setBuildingRecoveryTimeMultiplier((TableDataset) UnitTestUtil.getRequiredDataset(TestBusinessInterruptionTask.recoveryTimeMultDatasetLoc));
		this.task.setBusinessRecaptureFactors((TableDataset) UnitTestUtil.getRequiredDataset(TestBusinessInterruptionTask.recaptureFactorsDatasetLoc));
		this.task.setProprietorIncomeTable((TableDataset) UnitTestUtil.getRequiredDataset(TestBusinessInterruptionTask.proprietorsIncomeDatasetLoc));
	
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetOutputLoss(){
		// The first arguments 0.355, 0.375, 0.165 and 0.105 add up to 1.0, and the other arguments
		// are the same in all four calls.
		double huh = this.task.getOutputLoss(.355, "Insignificant", "IND2", 20000);
		huh += this.task.getOutputLoss(.375, "Moderate", "IND2", 20000);
		huh += this.task.getOutputLoss(.165, "Heavy", "IND2", 20000);
		huh += this.task.getOutputLoss(.105, "Complete", "IND2", 20000);
		
		// 21213.31 * 0.05 gives a delta of about 1060.67, so any sum from roughly 20152.64 to
		// 22273.98 passes.
		double delta = this.expectedValue*.05;
		assertEquals(this.expectedValue, huh, delta );
	}
}
