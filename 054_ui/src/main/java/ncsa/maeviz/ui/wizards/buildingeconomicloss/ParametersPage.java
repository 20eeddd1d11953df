/*
 * Defines the wizard page that gathers the building economic loss inputs: a result name and four
 * dataset selectors. createFields registers each field in the inherited inputGroup under its key.
 * Each dataset field gets the scenario as input and is filled by a FilteredDatasetPopulator. That
 * populator's TypeIdFilter uses the same type IDs that are passed to setTypes.
 */
package ncsa.maeviz.ui.wizards.buildingeconomicloss;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage
    extends NewBaseParametersPage
{
    private ComboViewer buildingDamageViewer;
    private ComboViewer buildingNSDamageViewer;
    private ComboViewer buildingOccupancyMultiViewer;
    /**
     * Keys under which the dataset fields are registered in inputGroup.
     */
    public static final String PARAM_BUILDINGDAMAGE = "buildingdamage";
    public static final String PARAM_BUILDINGNSDAMAGE = "buildingnsdamage";
    public static final String PARAM_BUILDINGOCCMULTI = "buildingoccmulti";
    public static final String PARAM_OCCMAPPING = "occ-mapping";
    private ComboViewer occupancyMappingViewer;
    /**
     * Returned by getHelpContextId to link the page to its help topic.
     */
    private final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.building_econ_loss";
    
    public ParametersPage( AbstractUIPlugin plugin,
                           String pageName,
                           Scenario scenario )
    {
        super( plugin, pageName, scenario );
    }

    public ParametersPage( AbstractUIPlugin plugin, Scenario scenario )
    {
        super( plugin, scenario );
    }
    
    public String getHelpContextId()
    {
        return HELP_CONTEXT_ID;
    }

    /**
     * Title and description come from the messages bundle; an absent key shows as the key between
     * exclamation marks.
     */
    protected void init()
    {
        setDescription( Messages.getString( "ParametersPage.PageDescription" ) );
        setTitle( Messages.getString( "ParametersPage.PageTitle" ) );
    }
    
    @Override
    public void createControl( Composite composite )
    {
        super.createControl( composite );
    }

    protected void createFields()
    {
        // default name for the result
        String resultName = "Building Economic Loss";
        // A required field under key resultName, prefilled with the default name.
        createManualInputField( false, "resultName", Messages.getString( "ParametersPage.resultName" ), resultName );      

        // The structural damage field accepts datasets of either listed type; the same array feeds
        // both setTypes and the filter.
        String[] structuralFilterTypes = new String[]{ "buildingDamage","buildingDamagev4" };        
        createSingleInputField( false, PARAM_BUILDINGDAMAGE,
        		Messages.getString("ParametersPage.StructuralDamageInputLabel"), structuralFilterTypes, scenario, new FilteredDatasetPopulator( new TypeIdFilter( structuralFilterTypes ) ) );

        String[] nonStructuralFilterTypes = new String[]{ "buildingNSContentDamageV4","buildingNSContentDamage" };        
        // The first argument is the field's optional flag: true for non-structural damage and
        // occupancy mapping, false for the other fields.
        createSingleInputField( true, PARAM_BUILDINGNSDAMAGE, 
        		Messages.getString("ParametersPage.NonStructuralDamageInputLabel"), nonStructuralFilterTypes, scenario, new FilteredDatasetPopulator( new TypeIdFilter( nonStructuralFilterTypes ) ) );

        // A required occupancy damage multiplier input, limited to a single dataset type.
        String[] occupancyFilterTypes = new String[]{ "buildingOccupancyDmgMultiplier" };  
        createSingleInputField( false, PARAM_BUILDINGOCCMULTI, 
        		Messages.getString("ParametersPage.OccupancyInputLabel"), occupancyFilterTypes, scenario, new FilteredDatasetPopulator( new TypeIdFilter( occupancyFilterTypes ) ) );
        
        
        String[] occupancyMapFilterTypes = new String[]{ "buildingOccupancyMapping" };
        createSingleInputField( true, PARAM_OCCMAPPING, 
        		Messages.getString("ParametersPage.OccupancyMappingLabel"), occupancyMapFilterTypes, scenario, new FilteredDatasetPopulator( new TypeIdFilter( occupancyMapFilterTypes ) ) );
        
    }
    
	 /**
	  * Builds a manual text field and sets its key, label and initial value. The same key serves
	  * as the field's own key and as its inputGroup key.
	  */
	 public ManualInputAnalysisParameterInputField createManualInputField( boolean optional, String key,
     String labelText, String resultName)
	 {
		 
	     ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField( optional );
	     field.setKey( key );
	     field.setLabel( labelText );
	     field.setInitalValue( resultName );
	     inputGroup.addInputField( key, field );
	     return field;
	}

	 public SingleSelectionAnalysisParameterInputField createSingleInputField( boolean optional, String key,
            String labelText, String[] types, Object input, BaseAnalysisParameterPopulator populator )
    {
		
        // The optional flag is fixed when the field is constructed.
        SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField( optional );
        
        field.setKey( key );
        field.setLabel( labelText );
        field.setInput( input );
        
        // A null types array leaves the field's types unset; the populator is still attached.
        if (types != null) field.setTypes( types );
        
        field.setParameterPopulator( populator );
        // Registered under the same key set on the field, which for the dataset inputs is one of
        // the PARAM_ constants.
        inputGroup.addInputField( key, field );
        return field;
    }
	 
}
