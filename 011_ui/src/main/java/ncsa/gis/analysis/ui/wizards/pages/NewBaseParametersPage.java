package ncsa.gis.analysis.ui.wizards.pages;

import java.util.List;

import ncsa.eclipse.core.fields.BaseInputField;
import ncsa.eclipse.core.fields.TextInputField;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.fields.AnalysisParameterGroup;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.util.MiscUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class NewBaseParametersPage extends BaseParametersPage {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	protected final Scenario scenario;
	protected AnalysisParameterGroup inputGroup = new AnalysisParameterGroup();
	protected List<AnalysisParameter> parameters;
	protected Composite container;
	
	protected static final String LABEL_CREATED = Messages.getString("NewBaseParametersPage.useCreated");

	public NewBaseParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName, scenario);
		this.scenario = scenario;
		// init() runs from the constructor after scenario is set. A subclass override therefore
		// runs before the subclass's own field initializers.
		init();
	}
	
	public NewBaseParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin, scenario);
		this.scenario = scenario;
		init();
	}
	
	/**
	 * Returns the list of analysis parameters that was created upon Finish in the wizard
	 */
	public List<AnalysisParameter> getParameters() {
		// The list is rebuilt from the current field values on every call, not cached from Finish.
		createParameters();
		return parameters;
	}
	
	/**
	 * Callback fired when any control in the analysis parameters group is modified.
	 */
	protected void dialogModified() {
		
		if (inputGroup.isValid()) {
			setErrorMessage(null);
			setPageComplete(true);			
		} 
		else {
			setPageComplete(false);
		}
		
		// Check to see if dataset exists with same name
		checkResultNameValid();
		// The catch covers a page not yet attached to a wizard container, as during createControl.
		try {
			getWizard().getContainer().updateButtons();
		}
		catch (NullPointerException e) {};
	}

	/**
	 * Check to see if we have a name clash with this new dataset's name.
	 */
	protected void checkResultNameValid() {
		// Check to see if the name is already in use
		BaseInputField resultField = inputGroup.getInputField("resultName");
		if (resultField==null) {
			// Can't be resultName is undefined
			return;
		}
		if (scenario.hasDatasetWithFriendlyName(resultField.getCurrentValue().toString())) {
			setErrorMessage(Messages.getString("NewBaseParametersPage.duplicateNameError"));
			setPageComplete(false);
		}
	}

	/**
	 * Create parameters from the input decoration groups.
	 */
	protected void createParameters() {
		
		parameters = inputGroup.getAnalysisParameterList();
	}
	
	public void createControl(final Composite parent) {
		
		this.container = EclipseUtils.createFormishContainer(parent);
		// Fields must exist before the default name is set, because setDefaultResultName looks up
		// the "resultName" field.
		createFields();
		setDefaultResultName();
		
		Group inputGroupComposite = EclipseUtils.createFillingGroup(container, 
			Messages.getString("NewBaseParametersPage.input"), inputGroup.getMaxColumns(), 2, true);
		// preInit, build, then init must run in this order around building the controls into the
		// group.
		inputGroup.preInit();
		inputGroup.build(inputGroupComposite);
		inputGroup.init();

		inputGroup.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				inputGroup.validate();
				dialogModified();
			}
		});
		
		// Validating once before any edit makes page completion and the name check reflect the
		// default values.
		inputGroup.validate();
		inputGroup.setEnabled(true);
		dialogModified();
		
		setControl(container);
	}
	
	/**
	 * Sets the result name to the name set from the wizard if it is available.
	 */
	protected void setDefaultResultName() {
		
		BaseInputField resultField = inputGroup.getInputField("resultName");
		if (resultField == null) {
			return;
		}
		IWizard wizard = this.getWizard();
		if (! (wizard instanceof AnalysisWizard)) {
			return;
		}
		AnalysisWizard analysisWizard = (AnalysisWizard) wizard;
		String defName = analysisWizard.getName();
		
		if (scenario.hasDatasetWithFriendlyName(defName)) {
			//  dataset with same name exists.
			String default2 = defName + " " + MiscUtils.getDateTime();
			String newDefault = default2;
			int i = 1;
			while (scenario.hasDatasetWithFriendlyName(newDefault)) {
				newDefault = default2 + "(" + i + ")";
				i++;
			}
			defName = newDefault;
		}
		// Only text fields receive the default name; other field types keep their own value.
		if (resultField instanceof TextInputField) {
			((TextInputField) resultField).setInitalValue(defName);
		}
	}
	
	protected abstract void createFields();
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#performHelp()
	 */
	public void performHelp() {
		String cid = getHelpContextId();
		if (cid != null) {
		    PlatformUI.getWorkbench().getHelpSystem().displayHelp(cid);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#enableHelp(org.eclipse.swt.widgets.Control)
	 */
	public void enableHelp(Control control) {
		String cid = getHelpContextId();
		if (cid != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, cid);
		}		
	}
	
	/**
	 * Gets the Context ID for the Eclipse help system for this EclipsePage.
	 * 
	 * @return the context ID for this page.
	 * @see PlatformUI#getHelpSystem()
	 * @see IHelpSystem#setHelp(org.eclipse.swt.widgets.Control, String)
	 */
	public String getHelpContextId() {
		// This is a shared placeholder help id; pages with their own help override it.
		return "ncsa.gis.ui.no_help"; //$NON-NLS-1$
	}

}
