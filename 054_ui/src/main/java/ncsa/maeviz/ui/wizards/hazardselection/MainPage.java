/*
 * A wizard page that builds a form container, hands it to a combo-building helper and registers it
 * as the page control. The constructor sets the page name, title and description to the same text.
 */
package ncsa.maeviz.ui.wizards.hazardselection;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MainPage extends BasePage  {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * KEY_PAGE is the fully qualified class name; both keys are public constants for callers that
	 * store or look up this page's values.
	 */
	public static final String KEY_PAGE = MainPage.class.getName();
	public static final String KEY_VALUE = "KEY_VALUE";

	/**
	 * Constructor for MainPage.
	 * 
	 * @param plugin
	 */
	public MainPage(AbstractUIPlugin plugin) {
		super(plugin, "Select Hazard");
		setTitle("Select Hazard");
		setDescription("Select Hazard");
	}

	public void createControl(Composite parent) {
		
		Composite container = EclipseUtils.createFormishContainer(parent);
		
		createCombo(container);

		setControl(container);

	}

	private Combo createCombo(Composite container) {
		return null;
	}

	protected void dialogModified() {
	}

}
