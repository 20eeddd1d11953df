package ncsa.gis.analysis.ui.fields;

import ncsa.eclipse.core.fields.ButtonedComboInputField;
import ncsa.eclipse.core.fields.ComboInputField;
import ncsa.eclipse.core.validators.EmptyInputValidator;
import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.searchfordataset.SearchForDatasetWizard;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo field for choosing one value of an analysis parameter. Unless its values are fixed
 * strings, it adds a button to search for a dataset, and sometimes a button to create one by
 * analysis.
 */
public class SingleSelectionAnalysisParameterInputField extends ButtonedComboInputField
		implements HasAnalysisParameter {
	private final Logger logger = Logger.getLogger(getClass());
	private String types[];
	private String key;
	private Scenario scenario;

	public SingleSelectionAnalysisParameterInputField(boolean optional) {
		super(optional);
		this.readOnly = true;
	}

	/**
	 * @param optional if the field may be left empty
	 * @param key the keyword from the analysis cml parameter XML
	 * @param name label to put next to the input field
	 * @param types the types of dataset this field cares about
	 * @param scenario the scenario the field works with
	 * @param populator the strategy for filling the contents of the input field
	 * @param validator the strategy for validating changes to the field
	 * @param listener to call when the contents of the field change
	 */
	public SingleSelectionAnalysisParameterInputField(boolean optional,
			String key, String name, String types[],
			Scenario scenario,
			BaseAnalysisParameterPopulator populator,
			IInputValidator validator, ISelectionChangedListener listener) {
		super(optional, true, scenario, name, populator, validator, listener);
		this.key = key;
		this.types = types;
		this.populator = populator;
		this.scenario = scenario;
	}

	public void preInit() {
		super.preInit();

		// This runs after super.preInit(). A required field therefore always gets an
		// EmptyInputValidator, replacing any validator passed to the constructor.
		if (!optional) {
			validator = new EmptyInputValidator();
		}
	}

	public void setInput(Object input) {
        super.setInput(input);
        // Only a Scenario input updates the scenario. Any other input keeps the previous one.
        if (input instanceof Scenario) {
        	this.scenario = (Scenario) input;
        }
    }
	
	@Override
	protected void createButtons(final Composite parent) {
		// A StringValuePopulator offers a fixed list of strings, so there is no dataset to search
		// for or create.
		if (!(populator instanceof StringValuePopulator)) {
			final Button browseButton = new Button(parent, SWT.PUSH);
			final Image image = Activator.getDefault().getImageRegistry().get("search.gif"); //$NON-NLS-1$
			browseButton.setImage(image);
			browseButton.setToolTipText(Messages
					.getString("SingleSelectionAnalysisParameterInputField.searchReposTooltip")); //$NON-NLS-1$
			browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					final SearchForDatasetWizard wizard = new SearchForDatasetWizard(
							types, null);
					WizardDialog dialog = new WizardDialog(
							parent.getShell(), wizard);
					// Cancelling leaves the combo contents and selection unchanged.
					if (dialog.open() == Window.CANCEL) {
						return;
					}

					DatasetProperties properties = wizard.getDatasetProperties();
					try {
						Dataset dataset = RegistryHelper.loadDataset(properties
								.getDatasetUniqueId());
						// The dataset must be in the viewer before it can be selected.
						viewer.add(dataset);
						viewer.setSelection(new StructuredSelection(dataset));
						
						if (wizard.addToScenario()) {
							((Scenario) input).addDataset(dataset);
						}
					} catch (DatasetCreationException e) {
						// Failures are only logged. If adding to the scenario fails, the dataset
						// stays in the combo and selected.
						logger.error("Failed", e); //$NON-NLS-1$
					} catch (DatasetAdditionException e) {
						logger.error("Failed", e); //$NON-NLS-1$
					}
				}
			});

			// The create button appears only when at least one analysis produces one of these
			// types. If types is null, the button is skipped.
			if (types != null && AnalysisManager.getInstance().findAnalysesByProducedType(types).size() > 0) {
				new CreateByAnalysisButton(parent, types, viewer, scenario);
			}
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public BaseAnalysisParameterPopulator getParameterPopulator() {
		return (BaseAnalysisParameterPopulator) populator;
	}

	public void setParameterPopulator(BaseAnalysisParameterPopulator populator) {
		this.populator = populator;
	}

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	@Override
	protected int getNumButtons() {
		// Return number of buttons to create
		return 2;
	}
	
	/**
	 * The parameter is named after the key. Callers must handle a null return, which means the
	 * parameter is optional and unset.
	 */
	@Override
	public AnalysisParameter getAnalysisParameter() {
		AnalysisParameter analysisParameter = getParameterPopulator()
				.getAnalysisParameter();
		analysisParameter.setName(key);

		if (analysisParameter.getActualValue() == null && optional) {
			// As a special case, if a parameter is optional and not set, do NOT
			// send it to the server at all!
			return null;
		}

		return analysisParameter;
	}
}
