package ncsa.gis.ui.wizards;

import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * NamedPages only make sense in a wizard.  This class
 * helps a page get the wizard that it belongs to and
 * find other pages inside the wizard it belongs to.
 */
public abstract class NamedPage extends HelpPage {
	private String pageName;
	
	/**
	 * Falls back to this plugin's shared instance.
	 */
	public NamedPage(){
		// in case the plugin didn't pass itself in
		this(UIPlugin.getDefault());
	}

	public NamedPage(AbstractUIPlugin plugin) {
		super(plugin);
	}

	public NamedPage(AbstractUIPlugin plugin, String pageName) {
		super(plugin);
		// The page name set here is what NamedPageWizard.getNamedPage matches against.
		setPageName(pageName);
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageName() {
		return pageName;
	}

	/**
	 * Returns null when the page is not yet in a wizard or its wizard is not a NamedPageWizard.
	 */
	public NamedPageWizard getNamedPageWizard() {
		IWizard wizard = getWizard();
		if (wizard instanceof NamedPageWizard) {
			return (NamedPageWizard) wizard;
		}
		return null;
	}

	public IWizardPage getPageFromWizard(String pageName) {
		return this.getNamedPageWizard().getNamedPage(pageName);
	}
}
