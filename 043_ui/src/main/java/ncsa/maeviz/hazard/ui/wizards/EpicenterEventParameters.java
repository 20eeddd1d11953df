/*
 * Wizard page collecting an epicenter event (latitude, longitude, magnitude, focal depth), site
 * class inputs and a rectangular grid definition. The three-argument constructor reads the bounds
 * of the region of interest to seed the grid extent fields and the initial point count; the
 * two-argument one leaves them at zero. Each time the page is shown, it reads the selected
 * attenuation map from the attenuation selection page, then instantiates and caches the matching
 * attenuation models. It also enables or disables the two site class fields from those models'
 * soil requirements. Edits to the spacing or to any bound recompute the read-only grid point
 * count.
 */
package ncsa.maeviz.hazard.ui.wizards;

import com.vividsolutions.jts.geom.Envelope;

import java.io.IOException;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class EpicenterEventParameters extends NewBaseParametersPage {
	private final Logger logger = Logger.getLogger(getClass());

	protected Scenario scenario;

	private ManualInputAnalysisParameterInputField latitude;

	private ManualInputAnalysisParameterInputField longitude;

	private ManualInputAnalysisParameterInputField magnitude;

	private ManualInputAnalysisParameterInputField depth;

	/**
	 * The enabled state of this field and the next is set by update() from the soil requirements
	 * of the selected attenuation models.
	 */
	private SingleSelectionAnalysisParameterInputField siteClass;

	private SingleSelectionAnalysisParameterInputField siteClassMap;

	private ManualInputAnalysisParameterInputField gridSpacing;

	private ManualInputAnalysisParameterInputField gridPoints;
	
	private ManualInputAnalysisParameterInputField gridMaxX;
	private ManualInputAnalysisParameterInputField gridMaxY;

	private ManualInputAnalysisParameterInputField gridMinX;
	private ManualInputAnalysisParameterInputField gridMinY;



	/**
	 * Function id to value map from the attenuation selection page, replaced each time the page is
	 * shown.
	 */
	private Map<String, String> attenuationMap;

	/**
	 * Cache of attenuation instances by function id, kept across showings so each id is
	 * instantiated once unless creation fails.
	 */
	private Map<String, StandardAttenuation> attenuationModels;

	/**
	 * Guards setVisible so the listeners are attached only once, however often the page is shown.
	 */
	private boolean addedTextListener = false;
	
	/**
	 * Width and height of the grid extent in the bounds' units; with the two-argument constructor,
	 * or when the region lacks a dataset, they stay zero and the initial point count is 1.
	 */
	private double length0 = 0;
	private double length1 = 0;
	
	private double maxx = 0;
	private double maxy = 0;
	private double minx = 0;
	private double miny = 0;

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.epicenter_parameters_page";

	public EpicenterEventParameters(AbstractUIPlugin plugin, String name, Scenario scenario) {
		super(plugin, name, scenario);
		this.scenario = scenario;
		attenuationModels = new HashMap<String, StandardAttenuation>();
		if (scenario.getRegionOfInterest() == null || scenario.getRegionOfInterest().getFeatureDataset() == null) {
			return;
		}
		
		// Grab default grid spacing parameters
		try {
			Envelope envelope = scenario.getRegionOfInterest().getFeatureDataset().getFeatureSource().getBounds();
			maxx = envelope.getMaxX();
			maxy = envelope.getMaxY();
			minx = envelope.getMinX();
			miny = envelope.getMinY();

			// Find Length and Width of Region of Interest
			length0=Math.abs(maxx-minx);
			length1=Math.abs(maxy-miny);
		} catch (IOException e) {
			// On failure the extent stays zero, so the initial grid is a single point.
			logger.debug("could not get the bounds of the region of interest");
		}
		
		
	}

	public EpicenterEventParameters(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
		this.scenario = scenario;
		attenuationModels = new HashMap<String, StandardAttenuation>();
	}

	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@Override
	protected void dialogModified() {
		super.dialogModified();
	}

	/**
	 * Null clears the four epicenter fields; otherwise values are read by key, and a map without
	 * focaldepth sets depth to 0.0 rather than leaving the old value. The fields are assigned in
	 * createFields, so this must be called after that.
	 */
	public void setEpicenterParameters(Map<String, String> eventMap) {
		if (eventMap == null) {
			latitude.setCurrentValue("");
			longitude.setCurrentValue("");
			magnitude.setCurrentValue("");
			depth.setCurrentValue("");
		} else {
			latitude.setCurrentValue(eventMap.get("latitude"));
			longitude.setCurrentValue(eventMap.get("longitude"));
			magnitude.setCurrentValue(eventMap.get("magnitude"));
			if(eventMap.containsKey("focaldepth"))
				depth.setCurrentValue(eventMap.get("focaldepth"));
			else 
				depth.setCurrentValue("0.0");
	
		}
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Site class D is the default selection.
		siteClass.setCurrentValue("D");
	}

	@Override
	protected void init() {
		setDescription(Messages.getString("EpicenterEventParameters.PageDescription"));
		setTitle(Messages.getString("EpicenterEventParameters.PageTitle"));
	}

	public ManualInputAnalysisParameterInputField createManualInputField(boolean optional, String key, String label,
			String inputValue) {
		ManualInputAnalysisParameterInputField paramField = new ManualInputAnalysisParameterInputField(optional);
		paramField.setKey(key);
		paramField.setLabel(label);
		paramField.setInitalValue(inputValue);
		inputGroup.addInputField(key, paramField);

		return paramField;
	}

	public SingleSelectionAnalysisParameterInputField createSingleInputField(boolean optional, String key, String label,
			String[] types, Object input, BaseAnalysisParameterPopulator populator) {
		SingleSelectionAnalysisParameterInputField paramField = new SingleSelectionAnalysisParameterInputField(optional);
		paramField.setKey(key);
		paramField.setLabel(label);
		paramField.setInput(input);
		// Null types leaves the field's types unset, as for the plain site class list.
		if (types != null) {
			paramField.setTypes(types);
		}
		paramField.setParameterPopulator(populator);
		inputGroup.addInputField(key, paramField);

		return paramField;
	}

	@Override
	protected void createFields() {
		createManualInputField(false, "resultName", Messages.getString("EpicenterEventParameters.ResultNameLbl"),
				Messages.getString("EpicenterEventParameters.ResultNameDefault"));
		latitude = createManualInputField(false, "latitude", Messages.getString("EpicenterEventParameters.LatitudeLbl"),
				"");
		longitude = createManualInputField(false, "longitude",
				Messages.getString("EpicenterEventParameters.LongitudeLbl"), "");
		magnitude = createManualInputField(false, "magnitude",
				Messages.getString("EpicenterEventParameters.MagnitudeLbl"), "");
		depth = createManualInputField(false, "focaldepth", Messages.getString("EpicenterEventParameters.DepthLbl"),
				"0.0");
		siteClass = createSingleInputField(true, "siteclass",
				Messages.getString("EpicenterEventParameters.SiteClassLbl"), null, new String[] { "A", "B", "C", "D", "E" },
				new StringValuePopulator());
		siteClassMap = createSingleInputField(true, "siteclassmap",
				Messages.getString("EpicenterEventParameters.SiteClassMapLbl"), new String[] { "soilType" }, scenario,
				new FilteredDatasetPopulator(new TypeIdFilter(new String[] { "soilType" })));		
		gridSpacing = createManualInputField(false, "gridspacing",
				Messages.getString("EpicenterEventParameters.GridSpacingLbl"), "0.1");

		// The initial point count uses the 0.1 default spacing: a 1.0 by 0.5 extent gives (10 + 1)
		// times (5 + 1) = 66 points. The cast truncates, so a partial step adds no point.
		int x_points = (int)(length0/0.1) + 1;
		int y_points = (int)(length1/0.1)  + 1;
		int grid = x_points*y_points;
		gridPoints = createManualInputField(
				false,
				"gridpoints",
				Messages.getString("EpicenterEventParameters.GridPointsLbl"),
				Integer.toString(grid));
		gridMaxX = createManualInputField(false, "maxx", "Maximum x", Double.toString(maxx));
		gridMaxY = createManualInputField(false, "maxy", "Maximum y", Double.toString(maxy));
		gridMinX = createManualInputField(false, "minx", "Minimum x", Double.toString(minx));
		gridMinY = createManualInputField(false, "miny", "Minimum y", Double.toString(miny));
	}

	/**
	 * Instantiates any attenuation id not yet cached; an id whose extension is unknown is logged
	 * and stays uncached, so update skips it.
	 */
	private void setAttenuationMap(Map<String, String> attenuationMap) {
		this.attenuationMap = attenuationMap;
		for (String key : attenuationMap.keySet()) {
			StandardAttenuation obj = null;
			if (attenuationModels.containsKey(key)) {
				obj = attenuationModels.get(key);
			} else {
				try {
					obj = (StandardAttenuation) BaseDescriptorHelper.createNewById(key,
							"ncsa.maeviz.hazard.attenuationTypes");
					attenuationModels.put(key, obj);
				} catch (UnknownExtensionException e) {
					logger.debug(Messages.getString("HazardSelectionPage.AttenuationErrorMessage"));
				}
			}
		}
		update();
	}

	/**
	 * siteClass ends enabled only when every cached model for the current ids requires a soil
	 * type, and siteClassMap only when every one requires a soil map; with no cached model, both
	 * stay enabled.
	 */
	private void update() {
		boolean disableSoilMapPopulator = true;
		boolean disableSoilTypePopulator = true;
		
		for (String key : attenuationMap.keySet()) {
			StandardAttenuation desc = attenuationModels.get(key);
			if (desc == null) {
				continue;
			}
			if (!desc.isSoilMapRequired()) {
				disableSoilMapPopulator = false;
			}

			if (!desc.isSoilTypeRequired()) {
				disableSoilTypePopulator = false;
			}
		}

		siteClass.setEnabled(disableSoilTypePopulator);
		siteClassMap.setEnabled(disableSoilMapPopulator);
	}
	
	/**
	 * A bound that does not parse keeps its previous value, so the lengths come from the last
	 * readable numbers.
	 */
	private void updateGridDimensions() {
		try {
			maxx = Double.parseDouble(gridMaxX.getCurrentValue().toString());
		} catch (NumberFormatException e) {}
		try {
			maxy = Double.parseDouble(gridMaxY.getCurrentValue().toString());
		} catch (NumberFormatException e) {}
		try {
			minx = Double.parseDouble(gridMinX.getCurrentValue().toString());
		} catch (NumberFormatException e) {}
		try {
			miny = Double.parseDouble(gridMinY.getCurrentValue().toString());
		} catch (NumberFormatException e) {}
		
		// The absolute value keeps the lengths positive even when a minimum is entered above its
		// maximum.
		length0=Math.abs(maxx-minx);
		length1=Math.abs(maxy-miny);
		
		updateGridPoints();
	}
	
	/**
	 * A spacing that does not parse, or is not above zero, leaves the point count as it was.
	 */
	private void updateGridPoints() {
		try {
			Double newSpacing = Double.parseDouble((String)gridSpacing.getCurrentValue());
			if (!(newSpacing > 0)) {
				return;
			}
			// Example: spacing 0.5 over lengths 1.0 and 2.0 gives (2 + 1) times (4 + 1) = 15
			// points.
			int x_points = (int)(length0/newSpacing) + 1;
			int y_points = (int)(length1/newSpacing)  + 1;
			int grid = x_points*y_points;
			gridPoints.setCurrentValue(Integer.toString(grid));
		} catch (NumberFormatException e) {}
	}
	
	/**
	 * Shared handler for the four bound fields; any edit re-reads all four bounds and then
	 * recomputes the point count.
	 */
	private class MyModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			updateGridDimensions();
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Work runs only when the page is shown; hiding just passes to the superclass.
		if (b) {
			if (!addedTextListener) {
				addedTextListener = true;
				((Text)gridPoints.getControl()).setEditable(false);
				gridSpacing.addModifyListener(new ModifyListener(){
					public void modifyText(ModifyEvent event) {
						updateGridPoints();
					}	
				});
				
				gridMaxX.addModifyListener(new MyModifyListener());
				gridMaxY.addModifyListener(new MyModifyListener());
				gridMinX.addModifyListener(new MyModifyListener());
				gridMinY.addModifyListener(new MyModifyListener());				
			}			
			// Looks up the attenuation page by its wizard page name. Its selected map is set in
			// that page's createControl and on each combo selection, so showing this page
			// refreshes the site class fields for the current choice.
			AttenuationFunctionSelection attenuationSelectionPage = (AttenuationFunctionSelection) this.getWizard()
					.getPage("attenuationselection");
			
			setAttenuationMap(attenuationSelectionPage.getSelectedEvent());
		}
		super.setVisible(b);
	}
}
