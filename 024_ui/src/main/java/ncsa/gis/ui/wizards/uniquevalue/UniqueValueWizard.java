package ncsa.gis.ui.wizards.uniquevalue;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to get a unique value from the user.  It gives unique entries
 * of the given field of the layer.
 *
 */
public class UniqueValueWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	private final GISMapLayer layer;
	private final String fieldName;
	
	private MainPage inputPage;

	/**
	 * Stays null until performFinish runs.
	 */
	private String value;

	public UniqueValueWizard(GISMapLayer layer, String fieldName) {
		this.layer     = layer;
		this.fieldName = fieldName;
	}

	public void addPages() {
		inputPage = new MainPage(UIPlugin.getDefault(), layer, fieldName);
		addPage(inputPage);
	}

	public boolean performFinish() {
		// Settings are saved first, then the value is read under the key the page registered its
		// combo with.
		inputPage.saveSettings();
		
		value = inputPage.getValue(MainPage.KEY_VALUE);
		
		return true;
	}
	
	
	public String getValue() {
		return value;
	}
}
