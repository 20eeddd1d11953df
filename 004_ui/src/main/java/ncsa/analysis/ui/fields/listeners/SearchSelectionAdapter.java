/*
 * Opens a dataset chooser for a parameter node when a widget is selected, then loads whatever was
 * chosen in a background job. The job gets the node and the bindable form field, so loading
 * updates them. Subclasses supply handleDataset for single datasets. The scenario, format, shell,
 * node and field are fixed at construction.
 */
package ncsa.analysis.ui.fields.listeners;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.analysis.ui.widgetbuilders.LoadSelectedDatasetsJob;
import ncsa.analysis.ui.widgetbuilders.SingleDatasetWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.types.Scenario;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

public abstract class SearchSelectionAdapter extends SelectionAdapter {
	
	protected Scenario scenario;
	protected String format;
	protected Shell shell;
	protected ParameterNode parameterNode;
	protected BindableFormField field;
	
	public SearchSelectionAdapter(Scenario scenario, ParameterNode node, BindableFormField field, String format, Shell shell) {
		this.scenario = scenario;
		this.parameterNode = node;
		this.field = field;
		this.format = format;
		this.shell = shell;
	}
	
	public void widgetSelected(SelectionEvent e) {
		ParameterDescription description = parameterNode.getDescription();
		// This local shadows the format field, so the dialog is filtered by the format on the
		// node's parameter description, not the one passed to the constructor.
		String format = description.getFormat();
		SingleDatasetWidgetBuilder.getFilterForParameter(description);
		Object[] datasets = AnalysisUIUtils.selectDatasets(shell, parameterNode, format, null);
		// A null or empty result means nothing was chosen, so no job is scheduled.
		if (datasets == null || datasets.length == 0) return;
		
		Object selection = datasets[0];
		
		// The whole selected array is passed on, so choosing several datasets loads each of them
		// through the same job.
		LoadSelectedDatasetsJob loadDatasetsJob = new LoadSelectedDatasetsJob(datasets, parameterNode, field);
		loadDatasetsJob.schedule();
	}
	
	protected abstract void handleDataset(Dataset dataset);
}
