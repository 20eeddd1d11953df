/*
 * Supplies a wizard page whose control is just an empty composite; with two pages registered, the
 * default Wizard shows Back and Next buttons.
 */
package ncsa.gis.ui.wizards.executeanalysis;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BlankPage extends WizardPage {

	public BlankPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public BlankPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(new Composite(parent,SWT.NULL));
	}
}
