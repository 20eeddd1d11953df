/*
 * Builds the shortest path wizard page: createFields registers five input fields (a result name, a
 * street network dataset picked from the scenario, start and end node ids and a cost field), each
 * stored in the inherited inputGroup under its key. The two helper methods each build, label and
 * register one field and return it to the caller.
 */
package ncsa.gis.network.wizards.shortestpath;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends NewBaseParametersPage {
	
	private final Logger logger = Logger.getLogger(this.getClass());

	public ParametersPage(AbstractUIPlugin plugin,
			String parametersKey, Scenario scenario) {
		super(plugin, parametersKey, scenario);
	}
	
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}

	protected void init() {
		this.setDescription("Set the parameters for finding shortest path ");
		this.setTitle("Shortest Path Analysis");		
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	/**
	 * Fields are added to inputGroup in this order, each under the key given as its second
	 * argument.
	 */
	protected void createFields() {						
        this.createManualInputField(true, "resultName",
        		"Result name:", "");
        
        // Only datasets with type id streetNetwork are offered, both through the types array and
        // through the populator's filter.
        this.createSingleInputField(true, "network",
                "Network:",
                new String [] {"streetNetwork"},
                this.scenario, 
                new FilteredDatasetPopulator(
                		new TypeIdFilter(new String[] { "streetNetwork" })));
        
        // The start node defaults to 0 and the end node starts empty; both are typed by hand.
        this.createManualInputField(true, "startNodeId",
        		"Start Node:", "0");
        
        this.createManualInputField(true, "endNodeId",
        		"End Node:", "");
        
        // The cost field starts as len_mile.
        this.createManualInputField(true, "costField",
        		"Cost Field:", "len_mile");	
	}
	
	/**
	 * Builds a free-text field, sets its key, label and starting value, and registers it in
	 * inputGroup under that same key.
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean unbound, String fieldKey, String label, String initialValue)
	{
		ManualInputAnalysisParameterInputField parameterInput = new ManualInputAnalysisParameterInputField(unbound);
		parameterInput.setKey(fieldKey);
		parameterInput.setLabel(label);
	    parameterInput.setInitalValue(initialValue);       
	    this.inputGroup.addInputField(fieldKey, parameterInput);
		return parameterInput;
	}
	
	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean unbound, String fieldKey, String label, String[] types, Object input, BaseAnalysisParameterPopulator parameterPopulator)
	{
		SingleSelectionAnalysisParameterInputField parameterInput = new SingleSelectionAnalysisParameterInputField(false);		
		parameterInput.setKey(fieldKey);
		parameterInput.setLabel(label);
		parameterInput.setInput(input);
		// Types are set only when an array is given, so a null array leaves them unset by this
		// method.
		if(types != null)
			parameterInput.setTypes(types);
		parameterInput.setParameterPopulator(parameterPopulator);
		this.inputGroup.addInputField(fieldKey, parameterInput);
		return parameterInput;
	}

}
