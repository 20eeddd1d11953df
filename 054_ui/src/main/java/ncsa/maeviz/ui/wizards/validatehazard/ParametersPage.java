package ncsa.maeviz.ui.wizards.validatehazard;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage {

	private final Logger logger = Logger.getLogger(getClass());
	
	private ComboViewer selectHazard;
	Text latitudeText;
	Text longitudeText;
	
	public ParametersPage(AbstractUIPlugin plugin, String id,
			Scenario scenario) {
		super(plugin, id, scenario);
	}

	public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	
	public void createControl(Composite parent) {
		Composite control = EclipseUtils.createFormishContainer(parent);

		// The combo lists datasets of either hazard type.
		selectHazard = createFilteredDatasetCombo(control, "Hazard:", null,
				new String[] { "hazardRaster", "deterministicHazardRaster" }, 0);

		// Both start with preset coordinates the user can edit.
		latitudeText = EclipseUtils.createLabelledText(control, "Latitude", null);
		latitudeText.setText("32.77");
		longitudeText = EclipseUtils.createLabelledText(control, "Longitude", null);
		longitudeText.setText("-80.01");
		// Added after the preset texts and the combo's own listener, so each change ends with
		// dialogModified.
		latitudeText.addModifyListener(listener);
		longitudeText.addModifyListener(listener);
		selectHazard.getCombo().addModifyListener(listener);

		setControl(control);
		
	}

	/**
	 * A latitude or longitude that is no number marks the page incomplete and says so.
	 */
	@Override
	protected void dialogModified() {
		super.dialogModified();
		try {
			Double.parseDouble(latitudeText.getText());
			Double.parseDouble(longitudeText.getText());
		} catch (NumberFormatException e) {
			setErrorMessage("Latitude and longitude must be numbers");
			setPageComplete(false);
		}
	}

	@Override
	protected void createParameters() {
		// Double.parseDouble trims surrounding whitespace; dialogModified keeps the page incomplete
		// while either text is empty or non-numeric.
		Double latitudeValue = Double.parseDouble(latitudeText.getText());
		Double longitudeValue = Double.parseDouble(longitudeText.getText());
		logger.debug("x_loc: "+latitudeValue);
		logger.debug("y_loc: "+longitudeValue);
		
		DatasetParameter hazard = createDatasetParameter(selectHazard, "hazard");
		AttributeParameter latitude = new AttributeParameter(latitudeValue.doubleValue());
		latitude.setName("latitude");
		AttributeParameter longitude = new AttributeParameter(longitudeValue.doubleValue());
		longitude.setName("longitude");
		
		// A new list is built on every call, in the order hazard, latitude, longitude.
		parameters = new LinkedList<>();
		parameters.add(hazard);
		parameters.add(latitude);
		parameters.add(longitude);
	}
	
	@Override
	protected void init() {
		setDescription("Validates the hazard at a given point"); //$NON-NLS-1$
        setTitle("Hazard Validation"); //$NON-NLS-1$
	}

}
