/*
 * Simulates a slow task for exercising progress reporting. It makes 99 progress steps 25 ms apart,
 * about 2.5 seconds, then builds a FeatureDataset. That dataset shares the input's feature source,
 * geometry type, type id and style, and is named "Result-" plus the nonsense string. An interrupt
 * during the wait ends the task without a result. getResults exposes whatever was built under the
 * key "result".
 */
package ncsa.gis.analysis.tasks;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class FakeBridgeMakerTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());
	// Task Fields
	// ===========

	// Input fields
	private FeatureDataset dataset;
	private String nonsense;
	
	// Output fields
	private FeatureDataset result;

	public FeatureDataset getDataset() {
		return this.dataset;
	}

	public void setDataset(FeatureDataset dataset) {
		this.dataset = dataset;
	}

	public void setNonsense(String nonsense) {
		this.nonsense = nonsense;
	}

	public void execute(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Wasting your time cloning a bridge", 100);
			// Only 99 of the 100 declared units are reported before done() closes the task.
			for (int stepNum = 0; stepNum < 99; stepNum++) {
				try {
					monitor.worked(1);
					logger.debug("fake work step " + stepNum);
					Thread.sleep(25);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag that sleep cleared, so code further up the call
					// stack can still see the interruption.
					Thread.currentThread().interrupt();
					monitor.done();
					return;
				}
			}
			result = new FeatureDataset();
			result.setFeatureSource(dataset.getFeatureSource());
			result.setFeatureGeometryType(dataset.getFeatureGeometryType());
			// String concatenation turns an unset nonsense value into "Result-null".
			result.setFriendlyName("Result-" + nonsense);
			result.setTypeId(dataset.getTypeId());
			result.setStyle(dataset.getStyle());
			monitor.done();
			return;
		} catch(Exception e) {
			// Any failure, such as a null input dataset, is logged. In that case result
			// stays null and done() closes the task.
			logger.error("Fake bridge maker task failed", e);
			monitor.done();
		}
	}

	/**
	 * The value is null when execute was interrupted, failed or has not run.
	 */
	public Map<String, Dataset> getResults() {
		Map results = new HashMap<String, Dataset>();
		results.put("result", result);
		return results;
	}

}
