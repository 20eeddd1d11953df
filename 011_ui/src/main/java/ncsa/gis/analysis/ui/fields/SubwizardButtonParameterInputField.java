/*
 * A push button that opens a sub-wizard in a dialog and collects the list of analysis parameters
 * it produces. The scenario, sub-wizard creator and parameters page should be set before
 * createControl, which builds the first sub-wizard and the button that init, setEnabled and
 * getAnalysisParameters rely on. Each time the dialog closes, a fresh sub-wizard is built and
 * seeded with the previous one's parameters. On finish the parameters are stored, the label
 * changes and modify listeners are notified. The button is enabled only while the sub-wizard
 * reports dependent parameters.
 */
package ncsa.gis.analysis.ui.fields;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.fields.BaseInputField;
import ncsa.gis.analysis.ui.subwizard.AnalysisSubWizard;
import ncsa.gis.analysis.ui.subwizard.ISubWizardCreator;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SubwizardButtonParameterInputField extends BaseInputField
		implements HasMultipleAnalysisParameters {
	protected Button button;
	protected String buttonText = "";
	protected NewBaseParametersPage page;
	protected List<ModifyListener> listenerList = new LinkedList<ModifyListener>();
	protected ISubWizardCreator subWizardCreator;
	protected AnalysisSubWizard subWizard;
	protected Scenario scenario;
	/**
	 * Stays null until a dialog is finished; until then getAnalysisParameters falls back to the
	 * current sub-wizard's list.
	 */
	public List<AnalysisParameter> analysisParameters;

	public SubwizardButtonParameterInputField(boolean optional) {
		super(optional);
	}

	public SubwizardButtonParameterInputField(boolean optional, Scenario scenario) {
		this(optional);
		setScenario(scenario);
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}
	
	public void setSubWizardCreator(ISubWizardCreator creator) {
		this.subWizardCreator = creator;
	}

	public void setParametersPage(NewBaseParametersPage page) {
		this.page = page;
	}

	public void addModifyListener(ModifyListener listener) {
		listenerList.add(listener);
	}

	private void fireListeners() {
		for (ModifyListener ml : listenerList) {
			// Listeners get a null event; they learn only that the parameters changed.
			ml.modifyText(null);
		}
	}

	private void createSubWizard() {
		// On the first call there is no earlier sub-wizard, so null is handed to the new one.
		List<AnalysisParameter> oldAnalysisParameters = null;
		if (subWizard != null) {
			oldAnalysisParameters = subWizard.getAnalysisParameters();
		}
		subWizard = subWizardCreator.createSubWizard();
		subWizard.setParentParametersPage(page);
		subWizard.setScenario(scenario);
		subWizard.setAnalysisParameters(oldAnalysisParameters);
	}

	public void createControl(Composite parent) {
		createSubWizard();
		
		GridData layout = new GridData(GridData.FILL_VERTICAL);
		// Spans all but two of the available columns, with a minimum of one: four columns give a
		// span of 2, two or fewer give 1.
		layout.horizontalSpan = Math.max(getMaxColumns() - 2, 1);
		layout.grabExcessVerticalSpace = true;
		layout.grabExcessHorizontalSpace = false;

		button = new Button(parent, SWT.PUSH);
		button.setLayoutData(layout);
		// Only a finished dialog replaces this with the finished label.
		button.setText(subWizard.getUnfinishedLabel());
		button.addSelectionListener(new MyListener());
	}

	protected void error() {
	}

	public Object getCurrentValue() {
		return null;
	}

	public int getNumColumns() {
		return 1;
	}

	public String getStringValue() {
		return null;
	}

	public void init() {
		internalValidate();
	}

	/**
	 * Always reports valid; it only toggles the button from the sub-wizard's dependent-parameter
	 * flag.
	 */
	protected boolean internalValidate() {
		if (subWizard.hasDependentParameters()) {
			setInternalEnabled(true);
		} else {
			setInternalEnabled(false);
		}
		return true;
	}

	protected void ok() {
	}

	public void preInit() {
	}

	public void setCurrentValue(Object o) {
	}

	/**
	 * The button exists only after createControl, so this must not run earlier.
	 */
	public void setInternalEnabled(boolean b) {
		this.button.setEnabled(b);
	}

	@Override
	public void setEnabled(boolean b) {
		// The requested state is ignored; enablement always follows the sub-wizard's dependent
		// parameters.
		internalValidate();
	}

	public List<AnalysisParameter> getAnalysisParameters() {
		if (analysisParameters == null) {
			return subWizard.getAnalysisParameters();
		}
		return analysisParameters;
	}

	private class MyListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			// Needs the parameters page to have been set, since its shell parents the dialog.
			WizardDialog d = new WizardDialog(page.getShell(), subWizard);
			int buttonId = d.open();
			//
			// We have to recreate the subwizard now, because otherwise it will keep
			// its state from before it was cancelled or finished. Ex: if you hit
			// cancel and then open it again it will still be in the page you were in
			// when you hit cancel. Worst of all, all of the parameters will still be
			// there too.
			//
			createSubWizard();
			// On cancel the previous parameters and label are kept.
			if (buttonId == WizardDialog.CANCEL) {
				// pressed cancel, so don't change the stuff below
				return;
			}
			// Read from the new sub-wizard, which createSubWizard seeded with the just-finished
			// one's parameters.
			analysisParameters = subWizard.getAnalysisParameters();
			button.setText(subWizard.getFinishedLabel());
			fireListeners();
		}
	}
}
