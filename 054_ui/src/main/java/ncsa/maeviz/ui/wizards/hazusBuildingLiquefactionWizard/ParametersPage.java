/*
 * A parameters page for the HAZUS building liquefaction analysis that declares five inputs: a
 * free-text result name and four dataset selectors, each tied to the page's scenario and to one
 * fixed type id. The two helpers build a field and set its key and label. They apply optional
 * settings only when those are non-null. Each field is then registered with the inherited input
 * group under its key, which becomes the parameter name.
 */
package ncsa.maeviz.ui.wizards.hazusBuildingLiquefactionWizard;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends NewBaseParametersPage {

	public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super( plugin, pageName, scenario );
	}

	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super( plugin, scenario );
	}

	protected void createFields() {

		// Passing null as the default skips setting an initial value for the result name.
		createManualInputField(             false,	"resultName"          , "Result Name"                        , null);

	    String[] buildingTypes = new String[] { "buildingv4" };
	    
		// The same type array is given both to the field and to the type-id filter of its
		// populator, so the two stay consistent.
		createSingleInputField(         false,	"buildings"           , "Buildings"                        , buildingTypes, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(buildingTypes)));

	    String[] hazardTypes = new String[] { "deterministicHazardRaster" };
		createSingleInputField(               false,	"hazard"                 , "Hazard"                             , hazardTypes, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(hazardTypes)));

		String[] geologyTypes = new String[] { "liqSusceptibility" };
		createSingleInputField(                false,	"geology"                , "Liquefaction Susceptibility Map"      , geologyTypes, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(geologyTypes)));

	    String[] groundwaterTypes = new String[] { "groundWaterDepthMap" };
	    // The ground water map is the only field created as optional; the other four pass false.
	    createSingleInputField( true,				 "groundwaterdataset"              , "Ground Water Map"            , groundwaterTypes, scenario,
	    		new FilteredDatasetPopulator(new TypeIdFilter(groundwaterTypes)));
	}

	protected void init() {
		setDescription("Set the parameters to use the HAZUS liquefaction estimation methodology.");
		setTitle("Liquefaction Parameters");
	}

	/**
	 * Create a ManualInputField for the specified key in an analysis
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String label,  String defaultValue) {
		ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField(optional);
		field.setKey(key);
		field.setLabel( label );

		// A null default leaves the field with whatever initial value its own class gives it.
		if (defaultValue != null)  
			field.setInitalValue(defaultValue);
		inputGroup.addInputField(key, field);
		return field;
	}




	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean	optional,String 	key,
			String 	label,
			String[]	types,
			Object							 	input,
			BaseAnalysisParameterPopulator 		populator) {
		SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField(optional);
		field.setKey(key);
		field.setLabel( label );
		// createFields always passes the page's scenario as the input here.
		field.setInput( input );
		// Types are applied only when non-null, while the populator is set even when it is null.
		if (types != null)  field.setTypes(types);
		field.setParameterPopulator(populator);
		inputGroup.addInputField(key, field);
		return field;
	}

}
