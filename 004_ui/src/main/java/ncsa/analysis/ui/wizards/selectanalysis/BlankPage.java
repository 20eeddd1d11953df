/*
 * A wizard page whose control is an empty composite, so the page shows only its name, title and
 * optional title image.
 */
package ncsa.analysis.ui.wizards.selectanalysis;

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
		Composite composite = new Composite(parent, SWT.NONE);
		// Registering the composite gives the wizard container a control to display for this page.
		setControl(composite);
	}

}
