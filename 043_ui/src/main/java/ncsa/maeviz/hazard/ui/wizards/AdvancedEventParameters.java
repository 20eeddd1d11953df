package ncsa.maeviz.hazard.ui.wizards;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.StringValuePopulator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard Page for defining the advanced parameters for the user defined event in the hazard analysis
 */
public class AdvancedEventParameters extends NewBaseParametersPage {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	private SingleSelectionAnalysisParameterInputField faultTypeSelection;
	private SingleSelectionAnalysisParameterInputField geologySelection;
	private ManualInputAnalysisParameterInputField dipAngleField ;
	private ManualInputAnalysisParameterInputField azimuthAngleField;
	private ManualInputAnalysisParameterInputField rakeAngleField;
	private ManualInputAnalysisParameterInputField depthCoseismicRuptureField;
	private ManualInputAnalysisParameterInputField depthShearWave25Field;
	private ManualInputAnalysisParameterInputField seismogenicDepthField;
	
	private Map<String,String> attenuationMap;
	private Map<String, StandardAttenuation> attenuationModels;
	private String[] mechanisms;
	private boolean isFaultTypeUserDefined = true;
	
	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.advanced_parameters_page"; //$NON-NLS-1$
	
	public AdvancedEventParameters(
			AbstractUIPlugin dynamicAnalysisUIPlugin, String analysisId,
			Scenario scenario) {
		super(dynamicAnalysisUIPlugin, analysisId, scenario);
		
		attenuationModels = new HashMap<String, StandardAttenuation>();
	}
	
	public AdvancedEventParameters(AbstractUIPlugin dynamicAnalysisUIPlugin,
			Scenario scenario) {
		super(dynamicAnalysisUIPlugin, scenario);
		
		attenuationModels = new HashMap<String, StandardAttenuation>();
	}
	
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
	
	/**
	 * This method is used to setup the fields in the Hazard ui Wizard
	 */
	@Override
	protected void createFields() {
		
		faultTypeSelection = this.createSingleInputField(
				//optional
				false,
				//key
				"faulttype", //$NON-NLS-1$
				//label
				Messages.getString("AdvancedEventParameters.FaultTypeLbl"), //$NON-NLS-1$
				// types
				null,
				// input
				mechanisms,
				// populator
				new StringValuePopulator());
		
		// grab a dataset from the scenario if it exists
		String[] soilGeoTypes = new String[]{"soilGeology"}; //$NON-NLS-1$
		// Only datasets whose type id is soilGeology are offered, taken from the scenario.
		geologySelection = this.createSingleInputField(true,"soilgeology",Messages.getString("AdvancedEventParameters.GeologyLbl"), soilGeoTypes, scenario, new FilteredDatasetPopulator(new TypeIdFilter(soilGeoTypes))); //$NON-NLS-1$
		
		dipAngleField = this.createManualInputField(true, "dipangle", Messages.getString("AdvancedEventParameters.DipAngleLbl"), "90.0"); //$NON-NLS-1$
		azimuthAngleField = this.createManualInputField(true, "azimuthangle", Messages.getString("AdvancedEventParameters.AzimuthAngleLbl"), "130.0"); //$NON-NLS-1$
		rakeAngleField = this.createManualInputField(true, "rakeangle", Messages.getString("AdvancedEventParameters.RakeAngleLbl"), "176.0"); //$NON-NLS-1$
		seismogenicDepthField = this.createManualInputField(true, "seismogenicdepth", Messages.getString("AdvancedEventParameters.SeismogenicDepthLbl"), "3.0"); //$NON-NLS-1$
		depthCoseismicRuptureField = this.createManualInputField(true, "coseismicdepth", Messages.getString("AdvancedEventParameters.CoseismicDepthLbl"), "0.0"); //$NON-NLS-1$
		depthShearWave25Field = this.createManualInputField(true, "shearwavedepth", Messages.getString("AdvancedEventParameters.ShearWaveDepthLbl"), "2.0"); //$NON-NLS-1$
		String[] demSites = {"demSlopePolygon", "demSlopeRaster"};
		createSingleInputField(true, "elevationslopemap", Messages.getString("AdvancedEventParameters.ElevationSlopeMapLbl"), demSites, scenario, new FilteredDatasetPopulator(new TypeIdFilter(demSites)));
		
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
	}
	
	protected void init() {
		this.setDescription(Messages.getString("AdvancedEventParameters.PageDescription")); //$NON-NLS-1$
		this.setTitle(Messages.getString("AdvancedEventParameters.PageTitle")); //$NON-NLS-1$
	}
	
	/**
	 * This method is used to set the map of selected attenuation functions in 
	 * the Attenuation Function Selection page
	 * @param attenuationMap
	 */
	private void setAttenuationMap(Map<String, String> attenuationMap) {
		this.attenuationMap = attenuationMap;
		
		// Models are cached by id across page visits; an id whose creation fails is only logged at
		// debug level and is not cached.
		for (String key : attenuationMap.keySet()){
			StandardAttenuation stdAtt = null;
			if (attenuationModels.containsKey(key) == false){
				try {
					stdAtt = (StandardAttenuation)BaseDescriptorHelper.createNewById(key, "ncsa.maeviz.hazard.attenuationTypes");
					attenuationModels.put(key, stdAtt);
				} catch (UnknownExtensionException e) {
					logger.debug(Messages.getString("HazardSelectionPage.AttenuationErrorMessage")); //$NON-NLS-1$
				}		
			}else{
				stdAtt = attenuationModels.get(key);
			}
		}
	
		update();
	}
	
	/**
	 * The fault type field is enabled only when the first page says fault type is user defined and
	 * at least one selected model requires it.
	 */
	private void update(){
		
		//if the faulttype is user defined, then set the field
		boolean flag = false;
		if (isFaultTypeUserDefined){
			for (String key : attenuationMap.keySet()){
				StandardAttenuation stdAtt = attenuationModels.get(key);
				if (stdAtt != null && stdAtt.isFaultTypeRequired()){
					flag = true;
					break;
				}
			}	
		}
		
		faultTypeSelection.setEnabled(flag);
		
		checkRequiredParameters();
	}
	
	/**
	 * Each field is enabled when any selected model requires it; with no models selected every
	 * field stays disabled.
	 */
	private void checkRequiredParameters(){
		boolean soilGeology = false, rakeAngle = false, dipAngle = false;
		boolean azimuthAngle = false, coseismicrupture=false, shearwave = false;
		boolean seismogenicDepth = false;
		
		// go thru the attenuations and check if the parameters are required
		for (String key:attenuationMap.keySet()){
			StandardAttenuation stdAtt = attenuationModels.get(key);
			if (stdAtt == null){
				continue;
			}
			
				// check if soil geology is required
				if (stdAtt.isGeologyRequired()){
					soilGeology = true;
				}
				
				// check if azimuth angle is required
				if (stdAtt.isAzimuthAngleRequired()){
					azimuthAngle = true;
				}
				
				// check if dip angle is required
				if (stdAtt.isDipAngleRequired()){
					dipAngle = true;
				}
				
				// check if rake angle is required
				if (stdAtt.isRakeAngleRequired()){
					rakeAngle = true;
				}
				
				// check if depth coseismic rupture is required
				if (stdAtt.isCoseismicRuptureDepthRequired()){
					coseismicrupture = true;
				}
				
				// check if depth shear wave is required
				if (stdAtt.isShearWaveDepthRequired()){
					shearwave = true;
				}
				
				// check if seismogenic depth is required
				if (stdAtt.isSeismogenicDepthRequired()){
					seismogenicDepth = true;
				}
		}
		
		geologySelection.setEnabled(soilGeology);
		azimuthAngleField.setEnabled(azimuthAngle);
		dipAngleField.setEnabled(dipAngle);
		rakeAngleField.setEnabled(rakeAngle);
		depthCoseismicRuptureField.setEnabled(coseismicrupture);
		depthShearWave25Field.setEnabled(shearwave);
		seismogenicDepthField.setEnabled(seismogenicDepth);
		
	}
	
	/**
	 * This method is used to create a manual input empty field
	 * @param optional if the field may be left empty
	 * @param key
	 * @param label
	 * @param defaultValue
	 */
	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String label, String defaultValue) {
		// The field is registered in the input group under its key; defaultValue becomes its
		// initial text.
		ManualInputAnalysisParameterInputField field = new ManualInputAnalysisParameterInputField(optional);
		
		field.setKey(key);
		field.setLabel(label);
		field.setInitalValue(defaultValue);
		
		inputGroup.addInputField(key, field);
		
		return field;
	}
	
	/**
	 * This method is used to create a input field for a single selection
	 * @param optional if the field may be left empty
	 * @param key
	 * @param label
	 * @param types
	 * @param input
	 * @param populator
	 */
	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean optional, String key, String label, String[] types,
			Object input, BaseAnalysisParameterPopulator populator) {
		
		SingleSelectionAnalysisParameterInputField field = new SingleSelectionAnalysisParameterInputField(optional);
		
		field.setKey(key);
		field.setLabel(label);
		field.setInput(input);
		// A null types array leaves the field's own types unchanged.
		if (types != null){
			field.setTypes(types);
		}
		field.setParameterPopulator(populator);
		
		inputGroup.addInputField(key, field);
		
		return field;
	}

	private void setFaultMechanisms(String[] mechanisms) {
		this.mechanisms = mechanisms;
		
		faultTypeSelection.setItems(mechanisms);
		faultTypeSelection.setInput(mechanisms);
		// The first mechanism is selected, so the array must hold at least one entry.
		faultTypeSelection.setCurrentValue(mechanisms[0]);
	}
	
	public void setVisible(boolean visible) {
		// Each time the page is shown it rereads the attenuation selection page, so changes made
		// there take effect here.
		if (visible){
			AttenuationFunctionSelection wizardPageOne = (AttenuationFunctionSelection)this.getWizard().getPage("attenuationselection"); //$NON-NLS-1$
			// Must be read before setAttenuationMap, because update() uses it to enable the fault
			// type field.
			isFaultTypeUserDefined = wizardPageOne.isFaultTypeUserDefined();
			
			this.setAttenuationMap(wizardPageOne.getSelectedEvent());
			this.setFaultMechanisms(wizardPageOne.getMechanisms());
		}
		
		// Called after the fields are updated, so the page is shown already populated.
		super.setVisible(visible);
	}
}
