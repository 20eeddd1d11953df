/*
 * A wizard page built on the shared parameters-page base that shows only an empty form container.
 * Its init sets the title and description. Its parameter-creation and modification hooks do
 * nothing, so the page adds no inputs of its own.
 */
package ncsa.maeviz.ui.wizards.hazardselection;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Scenario;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class HazardSelectionPage extends BaseParametersPage {
	public HazardSelectionPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName, scenario);
	}
	public HazardSelectionPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
	}
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		setControl(container);
	}
	@Override
	protected void dialogModified() {
	}
	protected void createParameters() {
	}
	protected void init() {
		setDescription("Select the parameters...");
		setTitle("Bridge Damage");
	}
}
