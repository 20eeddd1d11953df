package ncsa.gis.ui.wizards.uniquevalue.feature;

import java.util.List;

import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.geotools.feature.Feature;

/**
 * Wizard to get a unique value from the user.  It gives unique entries
 * of the given field of the features.
 *
 */
public class FeatureUniqueValueWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	private final List<Feature> features;
	private final String fieldName;
	
	private FeatureMainPage inputPage;

	private String value;

	public FeatureUniqueValueWizard(List<Feature> features, String fieldName) {
		this.features  = features;
		this.fieldName = fieldName;
	}

	public void addPages() {
		inputPage = new FeatureMainPage(UIPlugin.getDefault(), features, fieldName);
		addPage(inputPage);
	}

	public boolean performFinish() {
		inputPage.saveSettings();
		
		// The settings are saved before the value is read back by key, and finish always succeeds.
		value = inputPage.getValue(FeatureMainPage.KEY_VALUE);
		
		return true;
	}
	
	
	public String getValue() {
		return value;
	}
}
