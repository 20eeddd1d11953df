package ncsa.analysis.ogrescript.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;

/**
 * This task compares two features to check 
 * that they are the same within a certain tolerance. 
 * For non-numeric attributes it is a straight comparison, 
 * for numeric types, using doubles, it checks within a 
 * tolerance of 1% by default.
 * 
 * 
 */
public class FeatureComparison extends SimpleFeatureTask {
	final public static String COL_COMPARED_EQUAL = "comp_eql";

	// second dataset (first is input dataset)
	private FeatureDataset second;
	
	private double tolerance = 0.01;
	
	// Output	
	private boolean allOk = true;

	/* (non-Javadoc)
	 * @see ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask#handleFeature(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		// Each input feature needs a match with the same "guid" in the second dataset. feature2 is
		// used without a null check.
		Feature feature2 = AnalysisUtils.findFeatureByGuid((String) feature.getAttribute(feature.getFeatureType().find("guid")), second);
		for (int i = 0; i < feature.getNumberOfAttributes(); i++) {
			AttributeType attrType =  feature.getFeatureType().getAttributeType(i);
			// The second feature's attribute is found by name, so its attribute order may differ
			// from the first feature's.
			Object objComparison = compareObjects(feature.getAttribute(i), feature2.getAttribute(attrType.getLocalName()));
			resultMap.put(attrType.getLocalName(), objComparison);
		}
		
		// allOk builds up across every feature this task handles and is never reset here. One
		// mismatch makes all later features report false.
		resultMap.put(COL_COMPARED_EQUAL, allOk);
	}

	/**
	 * Compares two objects and returns the difference if they are different and the new object if same.
	 * This only supports a few basic types which are listed below:
	 * String, Number
	 * 
	 * @param a The first object to be compared.
	 * @param b The second object to be compared.
	 * @return The difference between a and b, a if they are equal strings, or b for other types
	 */
	private Object compareObjects(Object a, Object b) {
		Object comparison = null;
		boolean equal = false;
		
		// Strings are compared with equals, so a null or non-string b is reported as a DIFF.
		if (a instanceof String) {
			if (a.equals(b)) {
				equal = true;
				comparison = a;
			}
			else
				comparison = "DIFF ( " + a + " vs. " + b + ")";
		} else if (a instanceof Number) {
			Number n1 = (Number) a;
			Number n2 = (Number) b;
			// The tolerance is relative to the first value. For example, n1 200 and n2 198.5 give
			// an allowed diff of 2 and a difference of 1.5, so they count as equal. When n1 is 0,
			// only an exact match passes.
			double diff = n1.doubleValue() * tolerance;
			// The difference is boxed as a Double, which is why the cast on the next line holds.
			comparison = n1.doubleValue() - n2.doubleValue(); // even when not equal use the result
			if (Math.abs((Double) comparison) <= Math.abs(diff)) {
				equal = true;
			}
		} else {
			// no comparison is needed
			comparison = b;
			equal = true;
		}
		
		allOk = allOk && equal;
		
		return comparison;
	}
	
	/**
	 * The second dataset to compare to.
	 * @return The dataset of the second dataset.
	 */
	public FeatureDataset getSecond() {
		return second;
	}

	/**
	 * Sets the second dataset to compare to.
	 */
	public void setSecond(FeatureDataset second) {
		this.second = second;
	}
}
