package ncsa.eclipse.core.wizards;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is a generic page that belongs to a wizard, with a uniform help
 * experience. <code>registerXXX</code> are available from BasePage.
 * 
 */
public abstract class HelpPage extends BasePage {
	/** Do not associate any help with this page. */
	public static final String NO_HELP = "ncsa.eclipse.core.no_help"; //$NON-NLS-1$

	/**
	 * Construct a new help page for the given plugin.
	 * 
	 * @param plugin
	 *            plugin used to invoke the page
	 */
	public HelpPage(AbstractUIPlugin plugin) {
		super(plugin);
	}

	/**
	 * Construct a new help page for the given plugin and page name.
	 * 
	 * @param plugin
	 *            plugin used to invoke the page
	 * @param pageName
	 *            name used to refer to this page
	 * @see BasePage
	 */
	public HelpPage(AbstractUIPlugin plugin, String pageName) {
		super(plugin, pageName);
	}

	/**
	 * <p>
	 * Get the plugin help context for this page. Override to provide the
	 * plugin's help context and topic that will be used.
	 * </p>
	 * <p>
	 * Uses the id "ncsa.eclipse.core.no_help" when the plugin help is not
	 * provided.
	 * </p>
	 * 
	 * @return the plugin's help context id and topic
	 */
	public String getHelpContextId() {
		// The default is NO_HELP, not null, so performHelp and enableHelp still hand this id to
		// the help system. Override it to return null to skip help entirely.
		return NO_HELP;
	}

	/**
	 * Perform a help operation in this page.
	 */
	public void performHelp() {
		String helpContext = this.getHelpContextId();
		// A null context id skips displaying help entirely.
		if (helpContext != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContext);
		}
	}

	/**
	 * Enable the help display for the specified widget.
	 * 
	 * @param control
	 *            the widget to bind with help
	 */
	public void enableHelp(Control control) {
		String helpContext = this.getHelpContextId();
		// A null context id leaves the control without help.
		if (helpContext != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control,
					helpContext);
	}

}
