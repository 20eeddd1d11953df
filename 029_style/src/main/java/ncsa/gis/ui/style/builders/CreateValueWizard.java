package ncsa.gis.ui.style.builders;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.jface.wizard.Wizard;

public class CreateValueWizard extends Wizard  {
	protected AddValuePage inputPage;
	private final GISMapLayer layer;
	private String fieldName;

	public CreateValueWizard(GISMapLayer layer, String fieldName) {
		this.layer = layer;
		this.fieldName = fieldName;
	}

	public void addPages() {
		inputPage = new AddValuePage(UIPlugin.getDefault(), layer, fieldName);
		addPage(inputPage);
	}

	/**
	 * Requires a value to have been selected on the page.
	 */
	public String getValueString() {
		return inputPage.getValue().toString();
	}

	/**
	 * Hex form of the page color, which stays random unless the user picked one.
	 */
	public String getHexColor() {
		return UIUtils.rgbToHex(inputPage.getColor().getRGB());
	}

	public boolean performFinish() {
		inputPage.saveSettings();
		return true;
	}
}
