/*
 * Hyperlink listener that opens a dataset selection dialog for a parameter node when clicked, then
 * loads the chosen paths in a background job. The dialog gets the parameter's format, and it also
 * gets a filter derived from the parameter description when useFilter is true. Before the job is
 * scheduled, the instruction label shows a loading message and the status label is cleared.
 */
package ncsa.analysis.ui.builders;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.analysis.ui.widgetbuilders.LoadSelectedDatasetsJob;
import ncsa.analysis.ui.widgetbuilders.SingleDatasetWidgetBuilder;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class SearchHyperlinkListener extends HyperlinkAdapter {
	private ParameterNode parameterNode;
	private Shell shell;
	private Label instructionLabel;
	private Label statusLabel;
	/**
	 * The constructor always overwrites this. It decides whether the description-based filter is
	 * passed to the dialog.
	 */
	private boolean useFilter = false;
	
	public SearchHyperlinkListener(ParameterNode parameterNode, Shell shell, Label instructionLabel, Label statusLabel, boolean useFilter) {
		super();
		this.parameterNode = parameterNode;
		this.shell = shell;
		this.instructionLabel = instructionLabel;
		this.statusLabel = statusLabel;
		this.useFilter = useFilter;
		
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		ParameterDescription description = parameterNode.getDescription();
		String format = description.getFormat();
		Object[] paths = AnalysisUIUtils.selectDatasets(shell, parameterNode, format,
				useFilter ? SingleDatasetWidgetBuilder.getFilterForParameter(description) : null);
		
		// Both labels change as soon as the dialog returns, and the returned paths go to the job
		// unchanged.
		instructionLabel.setText(Messages.getString("ParameterNodeChoicesBuilder.loadingDataset")); //$NON-NLS-1$
		statusLabel.setText(""); //$NON-NLS-1$
		
		// Load the selected datasets on a background thread
		Job loadDatasetsJob = new LoadSelectedDatasetsJob(paths, parameterNode, null);
		// Marking the job as user-initiated lets the Eclipse job framework show its progress to
		// the user.
		loadDatasetsJob.setUser(true);
		loadDatasetsJob.schedule();
	}
}
