/*
 * Computes five functionality values for each bridge feature, for days 0, 1, 3, 7 and 30, and
 * writes them to resultMap under "day0" to "day30". preProcess builds a Functionality helper from
 * the table passed to setFunctionalityTable. handleFeature then uses one of two paths, picked by
 * the string passed to setFunctionalityMethod. The step path passes the feature's expectval text
 * to the helper. The continuous path passes five damage-state attributes to the helper.
 */
package ncsa.maeviz.bridges.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.bridges.Functionality;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeBridgeFunctionality extends SimpleFeatureTask {

	
	//Method types
	public static final String STEP_FUNCTIONALITY_METHOD = "Step Functionality";
	public static final String CONTINUOUS_FUNCTIONALITY_METHOD = "Continuous Functionality";
	
	public static final String RESULT = "bridgeFunctionality";
	public static final String KEY_BRIDGES = "bridges";
	public static final String KEY_FUNCT = "functionality";
	
	private TableDataset functionality;
	private String functionality_method;
	private Functionality bridge_func;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		
		// Runs before any feature is handled, so setFunctionalityTable must already have been
		// called or the helper receives a null table.
		bridge_func = new Functionality();
		bridge_func.setFunctionality(functionality);
		
	}
	
	@Override
	protected void handleFeature(IProgressMonitor monitor)throws ScriptExecutionException {
		
		// find returns -1 when the attribute is absent. The array then stays all zeros, so all
		// five day values are written as 0.0.
		int expectValIndex = feature.getFeatureType().find("expectval");
		
		double[] values = new double[5];
		
		if (expectValIndex != -1) {
			String expectVal = feature.getAttribute(expectValIndex).toString();
			
			// A method string matching neither constant also leaves the zero array in place.
			if(functionality_method.equals(STEP_FUNCTIONALITY_METHOD)) {
				values = bridge_func.getStepFunctionality(expectVal);
			}
			else if(functionality_method.equals(CONTINUOUS_FUNCTIONALITY_METHOD)) {
				
				double[] inputs = new double[5];
				// Inputs are ordered from none to complete. Each cast assumes the attribute exists
				// and holds a Double.
				inputs[0] = (Double)feature.getAttribute(feature.getFeatureType().find("none"));
				inputs[1] = (Double)feature.getAttribute(feature.getFeatureType().find("slight-mod"));
				inputs[2] = (Double)feature.getAttribute(feature.getFeatureType().find("mod-extens"));
				inputs[3] = (Double)feature.getAttribute(feature.getFeatureType().find("ext-comple"));
				inputs[4] = (Double)feature.getAttribute(feature.getFeatureType().find("complete"));
				
				values = bridge_func.getContinuousFunctionality(inputs);
				
			}
		}
		
		// Array positions 0 to 4 map to days 0, 1, 3, 7 and 30, so the helper must return at least
		// five entries.
		resultMap.put("day0", values[0]);
		resultMap.put("day1", values[1]);
		resultMap.put("day3", values[2]);
		resultMap.put("day7", values[3]);
		resultMap.put("day30", values[4]);
		
	}
	
	/**
	 * Maps the level name to a table row, for example "Moderate" to row 2, and reads columns 2 to
	 * 6 of that row as strings parsed to doubles. Any unmatched level, including "None", falls
	 * back to row 0.
	 */
	public double[] getBridgeFunctionality(String level) {
		double[] values = new double[5];
		
		int row = 0; //By default set to None
		
		if(level.equals("Slight")) {
			row = 1;
		} else if (level.equals("Moderate")) {
			row = 2;
		} else if (level.equals("Extensive")) {
			row = 3;
		} else if (level.equals("Complete")) {
			row = 4;
		}
		
		for(int j=0; j < values.length; j++) {
			values[j] = Double.parseDouble((String)functionality.getTableModel().getValueAt(row, 2+j));
		}
		return values;
	}
	
	public TableDataset getFunctionalityTable() {
		return functionality;
	}

	public void setFunctionalityTable(TableDataset functionality) {
		this.functionality = functionality;
	}
	
	public void setFunctionalityMethod(String functionality_method) {
		this.functionality_method = functionality_method;
	}
	
}
