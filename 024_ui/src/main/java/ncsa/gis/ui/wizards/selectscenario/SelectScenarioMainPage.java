/*
 * Shows a combo of scenarios whose content provider gets the combo, takes the wizard as its input
 * and supplies an initial scenario to preselect. An optional "Create New Scenario" checkbox
 * disables the combo, which makes getScenario return null. dialogModified keeps the page
 * incomplete, with an error message, until getScenario returns a scenario.
 */
package ncsa.gis.ui.wizards.selectscenario;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.ScenarioManagerContentProvider;
import ncsa.gis.ui.providers.ScenarioManagerLabelProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Select Scenario Main Page
 *
 */
public class SelectScenarioMainPage extends BasePage {
	private ComboViewer viewer;

	/**
	 * When true, createControl adds the create-new checkbox; otherwise the combo stays enabled.
	 */
	private boolean showNew=false;

	public static final String KEY_MAIN_PAGE = "KEY_MAIN_PAGE";
	public static final String KEY_SCENARIO_NAME = "KEY_SCENARIO_NAME";

	public SelectScenarioMainPage(AbstractUIPlugin plugin, boolean showNewWidgets) {
		super(plugin);
		this.showNew=showNewWidgets;
		this.KEY = KEY_MAIN_PAGE;

		setTitle(Messages.getString("MainPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("MainPage.description")); //$NON-NLS-1$
	}
	

	
	/**
	 * @return the selected scenario.
	 */
	public Scenario getScenario() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// A disabled combo means the user ticked the create-new checkbox, so any selection still
		// shown is ignored and null is returned.
		if (selection.isEmpty() || !viewer.getCombo().isEnabled()) return null;
		
		return (Scenario) selection.getFirstElement();
	}

	
	/**
	 * @see ncsa.eclipse.core.wizards.BasePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		// Add the scenario combo viewer
		Combo scenarioCombo = EclipseUtils.createCombo(container, Messages.getString("MainPage.scenarioLabel"), null, 1); //$NON-NLS-1$
		ScenarioManagerContentProvider cp = new ScenarioManagerContentProvider(scenarioCombo);
		ScenarioManagerLabelProvider lp = new ScenarioManagerLabelProvider();
		viewer = new ComboViewer(scenarioCombo);
		viewer.setContentProvider(cp);
		viewer.setLabelProvider(lp);
		viewer.setInput(getWizard());
		
		// Try to set the initial value of the combo box to the current selection
		Object o = cp.getInitialValue();
		if (o != null) {
			IStructuredSelection s = new StructuredSelection(new Object[]{o});
			viewer.setSelection(s);
		}
		if (showNew) {
			EclipseUtils.createFillingButton(container, "Create New Scenario", SWT.CHECK, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button btn = (Button) e.widget;
					// Ticking the box disables the combo and unticking enables it again, which
					// switches getScenario between null and the selected scenario.
					scenarioCombo.setEnabled(!btn.getSelection());
				};
			});
		}

		setControl(container);
	}

	@Override
	protected void dialogModified() {
		// Setting the page incomplete first means it ends complete only when a scenario is found,
		// and that case also clears any earlier error.
		setPageComplete(false);
		if (getScenario() == null)
			setErrorMessage(Messages.getString("MainPage.mustSelectScenarioPrompt")); //$NON-NLS-1$
		else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
}
