/*
 * Input field group that, besides the fields its base class keeps, indexes the fields that produce
 * analysis parameters so all their values can be gathered in one call. addInputField sorts each
 * registered field into a single-parameter or multi-parameter map by id. getAnalysisParameterList
 * then reads the current parameters from both maps.
 */
package ncsa.gis.analysis.ui.fields;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.fields.BaseInputField;
import ncsa.eclipse.core.fields.InputFieldGroup;
import ncsa.gis.types.AnalysisParameter;

public class AnalysisParameterGroup extends InputFieldGroup {
	/**
	 * Keyed by field id, so adding a field under an id already in use replaces the earlier field.
	 */
	private Map<String, HasAnalysisParameter> parameters = new HashMap<String, HasAnalysisParameter>();
	private Map<String, HasMultipleAnalysisParameters> multiParameters =
		new HashMap<String, HasMultipleAnalysisParameters>();
	
	public List<AnalysisParameter> getAnalysisParameterList(){
		List<AnalysisParameter> retList = new LinkedList<AnalysisParameter>();
		
		// Single parameters come first, then multi-parameter lists; order within each map follows
		// HashMap iteration, not insertion, and null results are skipped.
		for(HasAnalysisParameter ase : parameters.values()){
			AnalysisParameter ap = ase.getAnalysisParameter();
			if(ap != null){
				retList.add(ap);
			}
		}
		for(HasMultipleAnalysisParameters ase : multiParameters.values()){
			List<AnalysisParameter> aplist = ase.getAnalysisParameters();
			if(aplist != null){
				retList.addAll(aplist);
			}
		}
		
		return retList;
	}
	
	@Override
	public void addInputField(String id, BaseInputField ipField){
		super.addInputField(id, ipField);

		//Additional list
		if(ipField instanceof HasAnalysisParameter){
			HasAnalysisParameter ipWithParam = (HasAnalysisParameter)ipField;
			parameters.put(id, ipWithParam);
		}
		// This is a separate if, not else-if, so a field implementing both interfaces is indexed
		// in both maps.
		if(ipField instanceof HasMultipleAnalysisParameters){
			HasMultipleAnalysisParameters hmAp = (HasMultipleAnalysisParameters)ipField;
			multiParameters.put(id, hmAp);
		}
	}
}
