/*
 * Builds a wizard page that lets the user pick one dataset of the type named by the report
 * descriptor, and hands that choice back as a map. The constructor stores the scenario and
 * descriptor, createControl builds a filtered combo from them, and getInputs reads the combo's
 * current selection, so getInputs works only after createControl has set datasetInput.
 */
package ncsa.gis.ui.reporting.wizard;

import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.Dataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.providers.FilteredDatasetContentProvider;
import ncsa.gis.ui.reporting.Activator;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ReportInputPage extends BasePage {

	/**
	 * Read when the combo's content provider is built, so replacing it later through setScenario
	 * leaves an existing combo's contents unchanged.
	 */
	protected Scenario scenario;

	/**
	 * Stays null until createControl runs.
	 */
	protected ComboViewer datasetInput;
	protected ReportDescriptor report;


	@SuppressWarnings("restriction")
	public ReportInputPage(Activator plugin, Scenario s, ReportDescriptor report) {
		super(plugin, Messages.getString("ReportInputPage.selectInputsName"));
		this.scenario = s;
		this.report = report;
		setTitle(Messages.getString("ReportInputPage.title"));
		setDescription(Messages.getString("ReportInputPage.description"));
	}

	@Override
	protected void dialogModified() {
	}

	@Override
	public void createControl(Composite parent) {

		Composite top = EclipseUtils.createFormishContainer(parent);

		// The combo accepts only the single dataset type named by the descriptor.
		String[] typesAccepted = new String[] { report.getDatasetType() };
		// No modify listener is attached, and 0 is passed to the content provider as its minimum
		// count.
		this.datasetInput = createFilteredDatasetCombo( 
				top, 
				Messages.getString("ReportInputPage.dataSelectLabel"),  //$NON-NLS-1$
				null, 
				typesAccepted, 
				0);
		

		setControl(top);
	}

	/**
	 * Adds an optional label, then a nested container holding a bordered combo, and wraps the
	 * combo in a viewer whose contents come from a filter over the current scenario and the
	 * accepted types.
	 */
	@SuppressWarnings("restriction")
	protected ComboViewer createFilteredDatasetCombo(
			Composite top, 
			String label, 
			ModifyListener mods, 
			String[] typesAccepted,
			int minCount) {
		
		FilteredDatasetContentProvider fdcp = new FilteredDatasetContentProvider(scenario, typesAccepted, minCount);
		DatasetLabelProvider dlp = new DatasetLabelProvider();

		if(label != null) {
			Label l = new Label(top, SWT.NONE);
			l.setText(label);
		}

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Composite inputGroup = EclipseUtils.createFormishContainer(top);
		inputGroup.setLayoutData(gd);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		Combo input = new Combo(inputGroup, SWT.BORDER);
		input.setLayoutData(gd);
		
		if(mods != null)
			input.addModifyListener(mods);
		
		ComboViewer comboViewer = new ComboViewer(input);
		comboViewer.setContentProvider(fdcp);
		comboViewer.setLabelProvider(dlp);
		// The empty string only serves as the provider's input object; the listed elements come
		// from the scenario and types given to the provider when it was built.
		comboViewer.setInput("");
		
		// Preselects the first entry, so when there is at least one candidate getInputs returns a
		// dataset even if the user never touches the combo.
		if(input.getItemCount() > 0)
			comboViewer.setSelection(new StructuredSelection(comboViewer.getElementAt(0))); 
		
		return comboViewer;
	}

	/**
	 * Get the selected inputs for the current report
	 * 
	 * @return the selected dataset keyed by "DATASET", or an empty map
	 */
	public Map<String,Dataset> getInputs() {
		IStructuredSelection sel = (IStructuredSelection) datasetInput.getSelection();
		Object chosenObj = sel.getFirstElement();
		Map<String,Dataset> connections = new HashMap<String,Dataset>();
		// An empty selection gives a null first element, which fails this test and leaves the map
		// empty.
		if(chosenObj instanceof Dataset)
			connections.put("DATASET",(Dataset)chosenObj);
		
		return connections;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

}
