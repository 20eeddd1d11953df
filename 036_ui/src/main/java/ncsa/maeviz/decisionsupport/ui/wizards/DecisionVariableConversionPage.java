package ncsa.maeviz.decisionsupport.ui.wizards;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.maeviz.decisionsupport.types.DecisionAttribute;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shows one editable conversion value for each category of the non-monetary decision variables
 * chosen on the "attributes" page. It turns each value into a numeric parameter named by the
 * category id.
 */
public class DecisionVariableConversionPage extends BaseParametersPage {
	
	private final Logger logger = Logger.getLogger(getClass());
	
	private Composite parent;
	private Composite container;
	
	 /**
     * Map containing names of the decision variables mapped to the decision 
     * variable type id.   These are extracted in the attributes page and passed in
     * here use in this wizard.
     */
    private Map<String, String> decisionVariables;
    
    /**
     * Map containing the text fields that are used to display the decision variable
     * conversion values.  These text fields are mapped by the decision
     * variable's category id.
     */
    private Map<String, Text> decisionVariableValues = new HashMap<String, Text>();
    
    private static final String HELP_CONTEXT_ID = "ncsa.maeviz.decisionsupport.ui.decision_variable_conversion_page";

    public DecisionVariableConversionPage(AbstractUIPlugin plugin, String name, Scenario scn) {
        super(plugin, name, scn);
        decisionVariables = new HashMap<String, String>();
        // Starts with every registered decision attribute. setVisible replaces this with the
        // user's selection.
        populateDecisionVariables();
    }
    
    public DecisionVariableConversionPage(AbstractUIPlugin plugin, Scenario scn) {
        super(plugin, scn);
        decisionVariables = new HashMap<String, String>();
        populateDecisionVariables();
    }
    
    public String getHelpContextId() {
        return HELP_CONTEXT_ID;
    }

    /**
     * Set the decision variables to show on the page.
     * 
     * @param decisionVariables Map containing the names of the variables
     * 			mapped to the variable type's id.
     */
    private void setDecisionVariables(Map<String, String> decisionVariables) {
    	this.decisionVariables = decisionVariables;
		// A fresh container keeps fields from an earlier showing of the page from piling up.
		clearContainer();
		update();
	}

	/**
     * Creates the control for the wizard.
     */
    public void createControl(Composite parent) {
    	// The parent is kept so clearContainer can build a replacement container in it.
    	this.parent = parent;
    	container = EclipseUtils.createFormishContainer(parent, true, 2, 0);
    	setControl(container);
    }
	
    private void clearContainer(){
		if(container != null && !container.isDisposed()){
			container.dispose();
		}
		container = EclipseUtils.createFormishContainer(this.parent, true, 2, 0);		
		setControl(container);
	}

	/**
     * Updates the fields in the container with a conversion value field for each
     * category of the non-monetary decision variables.
     */
    public void update() {
    	List<String> nonMonetaryVariables = getNonMonetaryVariables();
    	// Sorting fixes the field order by category id rather than by map iteration order.
    	Collections.sort(nonMonetaryVariables);
    	
    	// Cleared so that createParameters reads only the fields built in this pass.
    	decisionVariableValues.clear();
    	for(String category : nonMonetaryVariables){
    		Text tf = EclipseUtils.createLabelledText(container, getVariableName(category), getVariableValue(category), null);
    		decisionVariableValues.put(category, tf);
    	}
    	
    	// The fields are added after the page already exists, so the parent must be laid out again
    	// to show them.
    	parent.layout(true);
    	parent.redraw();
    }
    
    /**
     * Populate the internal map with the decision variables.
     */
    private void populateDecisionVariables(){
        BaseDescriptor[] decisionAttributesDiscriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.maeviz.decisionsupport.decisionAttribute");
        
        for(BaseDescriptor descriptor : decisionAttributesDiscriptors){
        	// Names are the keys, so two descriptors with the same name keep only the last id.
        	decisionVariables.put(descriptor.getName(), descriptor.getId());
        }
    }
    
    private String getVariableName(String categoryID){
    	BaseDescriptor descriptor = BaseDescriptorHelper.getDescriptor(categoryID, "ncsa.maeviz.decisionsupport.variableCategory");
    	return descriptor.getName();
    }
    
    private String getVariableValue(String categoryID){
    	VariableCategoryDescriptor descriptor = null;
		try {
			descriptor = (VariableCategoryDescriptor)BaseDescriptorHelper.getDescriptor(categoryID, "ncsa.maeviz.decisionsupport.variableCategory", VariableCategoryDescriptor.class);
		} catch (UnknownExtensionException e) {
			e.printStackTrace();
		}
    	// The category descriptor's conversion value becomes the field's initial text.
    	return descriptor.getConversionValue();
    }
    
    private List<String> getNonMonetaryVariables(){
    	
    	List<String> nonMonetaryVariables = new LinkedList<String>();
    	
    	for(String variableName : decisionVariables.keySet()){
    		String variableId = decisionVariables.get(variableName);
    		try {
				DecisionAttribute decisionAttribute = (DecisionAttribute)BaseDescriptorHelper.createNewById(variableId, "ncsa.maeviz.decisionsupport.decisionAttribute");
				if(!decisionAttribute.isMonetary()){
					String category = decisionAttribute.getDescriptor().getCategory();
					// Several variables can share a category. For example, two non-monetary
					// variables in one category produce one field.
					if(!nonMonetaryVariables.contains(category)){
						nonMonetaryVariables.add(category);
					}
				}
			} catch (UnknownExtensionException e) {
				// A variable that cannot be created is left out, and no field is built for its
				// category.
				logger.debug("Error createing the decision variable with id = " + variableId + ", and name = " + variableName );
			}
        }
    	
    	return nonMonetaryVariables;
    }
    
    @Override
    protected void init() {
    	setTitle(Messages.getString("DecisionVariableConversionPage.PageTitle"));
    	setDescription(Messages.getString("DecisionVariableConversionPage.PageDescription"));
    }

	@Override
	protected void createParameters() {
		
		// Builds one parameter per category, named by the category id. A field that does not
		// hold a number is logged and gets the category's default conversion value.
		this.parameters = new LinkedList<>();
		for(String name : decisionVariableValues.keySet()){

			Text value = decisionVariableValues.get(name);
			String text = value.getText();
			double textValueDouble;
			try {
				textValueDouble = Double.parseDouble(text);
			} catch (NumberFormatException e) {
				logger.debug("Conversion value for category id = " + name + " is not a number: " + text);
				textValueDouble = Double.parseDouble(getVariableValue(name));
			}
			
			AttributeParameter parameter = new AttributeParameter(textValueDouble);
			parameter.setName(name);
			
			parameters.add(parameter);
		}
		
	}
	
	@Override
	public void setVisible(boolean visible) {
		if(visible == true){
			// The wizard must hold a SelectDecisionAttributesPage named "attributes". Its
			// selection is re-read on every showing, so changes made there take effect here.
			SelectDecisionAttributesPage page = (SelectDecisionAttributesPage)this.getWizard().getPage("attributes");
			setDecisionVariables(page.getAttributes());
		}
		super.setVisible(visible);
	}
}
