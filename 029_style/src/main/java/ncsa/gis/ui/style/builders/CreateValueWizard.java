package ncsa.gis.ui.style.builders;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.jface.wizard.Wizard;

public class CreateValueWizard extends Wizard  {
	protected AddValuePage inputPage;
	private final GISMapLayer layer;
	private String fieldName;
	private String valueString;

	public CreateValueWizard(GISMapLayer layer, String fieldName) {
		this.layer = layer;
		this.fieldName = fieldName;
	}

	public void addPages() {
		inputPage = new AddValuePage(UIPlugin.getDefault(), layer, fieldName);
		addPage(inputPage);
	}

	/**
	 * The text of the page's value combo at finish: a value chosen from the list, or one typed.
	 */
	public String getValueString() {
		return valueString;
	}

	/**
	 * Hex form of the page color, which stays random unless the user picked one.
	 */
	public String getHexColor() {
		return UIUtils.rgbToHex(inputPage.getColor().getRGB());
	}

	public boolean performFinish() {
		valueString = inputPage.getValue(AddValuePage.KEY_VALUE);
		inputPage.saveSettings();
		return true;
	}
}
