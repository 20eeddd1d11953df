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
	Text x;
	Text y;
	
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

		// x is the latitude and y the longitude; both start with preset coordinates the user can
		// edit.
		x = EclipseUtils.createLabelledText(control, "Latitude", null);
		x.setText("32.77");
		y = EclipseUtils.createLabelledText(control, "Longitude", null);
		y.setText("-80.01");

		setControl(control);
		
	}

	@Override
	protected void createParameters() {
		// Double.parseDouble trims surrounding whitespace but throws NumberFormatException on
		// empty or non-numeric text.
		Double x_loc = Double.parseDouble(x.getText());
		Double y_loc = Double.parseDouble(y.getText());
		logger.debug("x_loc: "+x_loc);
		logger.debug("y_loc: "+y_loc);
		
		DatasetParameter hazard = createDatasetParameter(selectHazard, "hazard");
		AttributeParameter latitude = new AttributeParameter(x_loc.doubleValue());
		latitude.setName("latitude");
		AttributeParameter longitude = new AttributeParameter(y_loc.doubleValue());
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
