/*
 * Parameter page for the building non-structural damage analysis, built from explicit SWT widgets.
 * createControl lays out dataset combos for buildings, building components, hazards and
 * fragilities, plus a read-only output combo and a history combo for the result name.
 * createParameters then reads these into an ordered list of parameters. It uses fields that
 * createControl assigns, so the control must exist first.
 */
package ncsa.maeviz.ui.wizards.buildingnsdamage;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {
	
	// The combo box for buildings. 
	private ComboViewer buildingViewer;

	// The combo box for buildingsNS
	private ComboViewer buildingNSViewer;

	// The combo box for hazard results.
	private ComboViewer hazardViewer;
	
	private ComboViewer fragilityViewer;
	
	/**
	 * Read-only combo offering "Low" or "Retrofit"; its selected item becomes the "output"
	 * attribute.
	 */
	private Combo outputType;
	
	public ParametersPage(AbstractUIPlugin plugin, String pageName,
			Scenario scenario) {
		super(plugin, pageName, scenario);
	}

	
	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	
	protected void createParameters() {
		
		DatasetParameter buildingParameter = createDatasetParameter(buildingViewer, "buildings");
		DatasetParameter buildingNSParameter = createDatasetParameter(buildingNSViewer, "buildingcomponents");	
		DatasetParameter hazardParameter = createDatasetParameter(hazardViewer, "hazard");
		DatasetParameter fragilityParameter = createDatasetParameter(fragilityViewer, "fragilities");
		// getSelectionIndex returns -1 when nothing is selected, and getItem then throws, so a
		// selection must exist; the combo is created with "Low" as its initial item.
		AttributeParameter outputParameter = createAttributeParameter
		(outputType.getItem(outputType.getSelectionIndex()), "output");

		// Reads the value of the history combo registered under "resultName" in createControl.
		AttributeParameter resultName = new AttributeParameter(getValue("resultName"));
		resultName.setName("resultName");

		// Each call replaces the list, in a fixed order: buildings, components, hazard,
		// fragilities, output, then result name.
		parameters = new LinkedList<>();
		parameters.add(buildingParameter);
		parameters.add(buildingNSParameter);
		parameters.add(hazardParameter);
		parameters.add(fragilityParameter);
		parameters.add(outputParameter);
		parameters.add(resultName);

	}

	protected void init() {
		setDescription(Messages.getString("ParametersPage.PageDescription"));
		setTitle(Messages.getString("ParametersPage.PageTitle"));		
	}
	
	@Override
	protected void dialogModified() {
		super.dialogModified();
	}

	public void createControl(Composite parent) {
		
		Composite container = EclipseUtils.createFormishContainer(parent);

		buildingViewer =  createFilteredDatasetCombo(
				container,
				Messages.getString("ParametersPage.BuildingSelectionLabel"),
				null,
				"building",
				0);
		
		buildingNSViewer =  createFilteredDatasetCombo(
				container,
				Messages.getString("ParametersPage.BuildingComponentsLabel"),
				null,
				"nsBuilding",
				0);

		// Hazard combo accepts either of these two dataset type ids.
		String [] hazardTypes = {"hazardRaster", "deterministicHazardRaster"};

		hazardViewer =  createFilteredDatasetCombo(
				container,
				Messages.getString("ParametersPage.HazardSelectionLabel"),
				null,
				hazardTypes,
				0);

		// Fragilities come from the repository-filtered combo, unlike the other dataset combos.
		fragilityViewer = createRepositoryFilteredDatasetCombo(
				container, 
				Messages.getString("ParametersPage.FragilitySelectionLabel"), 
				null,
				"nsFragilities",
				0, 
				false);

		String [] outputTypes = {"Low", "Retrofit"};
		
		outputType = EclipseUtils.createReadOnlyItemCombo(container,
				Messages.getString("ParametersPage.OutputSelectionLabel"),
				outputTypes, "Low", null);	

		registerHistoryCombo(container, "resultName",  Messages.getString("ParametersPage.ResultNameLabel"));

		// JFace requires setControl so the wizard knows this page's top-level control to display.
		setControl(container);

	}
}
