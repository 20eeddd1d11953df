/*
 * Declares a wizard page that returns a chosen epicenter as a string map and can be made
 * standalone.
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

public interface IEpicenterSelectorPage extends IWizardPage {

    public Map<String, String> getEpicenterMap();

    public void setStandalone( boolean isStandalone );

}
