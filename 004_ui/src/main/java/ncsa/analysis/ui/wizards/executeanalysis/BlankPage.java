/*
 * Wizard page whose control is an empty composite, giving a wizard a page that shows nothing. Both
 * constructors only pass the name, title and image on to WizardPage.
 */
package ncsa.analysis.ui.wizards.executeanalysis;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BlankPage extends WizardPage {

    public BlankPage(String pageName, String title,
            ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public BlankPage(String pageName) {
        super(pageName);
    }

    public void createControl(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        setControl(c);
    }

}
