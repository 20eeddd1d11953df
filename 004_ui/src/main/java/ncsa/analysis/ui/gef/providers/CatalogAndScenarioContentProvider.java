package ncsa.analysis.ui.gef.providers;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.gis.SchemaProvider;
import ncsa.gis.Dataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.Scenario;

/**
 * Fills this provider with scenario data, basically data attached to a scenario combined with 
 * the data browser provider (repositories) however in this case the provider will have multiple inputs, a repository
 * input and the other a scenario input, and for that mixed input this provider will create the data
 * set of the viewer. 
 */
public class CatalogAndScenarioContentProvider extends StreamingCatalogContentProvider {

	/**
	 * @param categorize
	 */
	public CatalogAndScenarioContentProvider(boolean categorize) {
		super(categorize);
	}

	/**
	 * @param types
	 */
	public CatalogAndScenarioContentProvider(String[] types) {
		super(types);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Only an Object[] input is handled: each element contributes its own section, and a later
		// element of the same kind replaces an earlier one's data. Any other input yields an empty
		// array.
		Object [] scenData = null;
		Object[] reposData = null;
		Object[] ucData = null;

		if(inputElement instanceof Object[]){   // Mixed collection of input objects
			for(Object o : (Object[])inputElement){ 
				if(o instanceof RepositoryManager){ // If from repository, call parent
					// The parent launches its repository search only on its first call and then
					// returns whatever has streamed in so far, so this section grows on later
					// refreshes.
					reposData = super.getElements(o); 		
				}
				if(o instanceof Scenario){ // If scenario, get our own content
					scenData = getDatasetsFromScenario((Scenario) o); 
				}
				if(o instanceof UseCase){
					ucData = getDataFromUseCases((UseCase)o);
				}
			}
			// Mixes all the data, those from scenarios and use cases, and those from repos
			return mergeArrays(mergeArrays(ucData, scenData, "Scenario"), reposData, "Repository");
		}
		// Reached when the input is not a mixed array of inputs.
		return new Object[0];
	}

	/*
	 * Gets the datasets of the scenario by matching dataset types according to this objects types.
	 */
	protected Object[] getDatasetsFromScenario(Scenario s){
		List<Object> retVal = new LinkedList<Object>();
		Map<String, List<Dataset>> dsets = s.getDatasetMap();
		for (String type : dsets.keySet()){ // Go thru the collected datasets
			if (getTypes() == null){ // No types given, so every dataset is displayed
				retVal.addAll(dsets.get(type));
				continue;
			}
			for(String desiredType : getTypes()){ // Are we displaying this dataset type?
				if (SchemaProvider.getFullIdByType(desiredType).equals(type)) // compare actual types
					retVal.addAll(dsets.get(type)); // YES, fill up the return list
			}
		}
		return retVal.toArray();
	}

	/*
	 * Merges two arrays of objects. 
	 */
	protected Object[] mergeArrays(Object[] one, Object[] two, String label){
		// With one side empty there is no delimiter; if both are null the result is null.
		if(one == null || one.length == 0) return two; 
		else if(two == null || two.length == 0) return one; 
		else{ // Merge together
			// One extra slot for the delimiter string. For example, 2 and 3 entries give 6 slots,
			// with the delimiter at index 2 and the second array copied from index 3.
			Object[] retVal = new Object[one.length + two.length + 1];
			System.arraycopy(one, 0, retVal, 0, one.length);
			String delim = "--------------------------";
			// The label names the section that follows the delimiter, so "Scenario" sits between
			// use-case nodes and scenario datasets.
			retVal[one.length] = delim + label + " Datasets" + "-----------------------"; // Put in a delimiter between sections

			System.arraycopy(two, 0, retVal, one.length+1, two.length); // Shift down one more for the delimiter
			return retVal;
		}
	}

	private Object[] getDataFromUseCases(UseCase uc){

		List<Object> retVal = new LinkedList<Object>();
		Collection<AnalysisNode> ans = uc.getAnalysisNodes();
		for (AnalysisNode an : ans){
			List<String> ots = AnalysisUIUtils.getOutputTypes(an);
			if (getTypes() == null){ // No types given, so every node with an output is displayed
				if (!ots.isEmpty())
					retVal.add(an);
				continue;
			}
			for(String type: getTypes()){
				// A node is kept when any of its output types matches the full id of a displayed
				// type. It is added once for each matching type.
				if(ots.contains(SchemaProvider.getFullIdByType(type))){
					retVal.add(an);
				}
			}
		}
		return retVal.toArray();
	}

}
