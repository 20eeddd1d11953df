/*
 * Fills in inputs for the whole use case of the prototype analysis view in a background job. It
 * gathers every input parameter of every node and indexes the scenario's datasets by type id. It
 * then gives empty result-name parameters a default and binds each unconnected dataset parameter
 * to a dataset of an accepted type.
 */
package ncsa.analysis.ui.actions;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SetAllInputsAction implements IViewActionDelegate {

	private final Logger logger = Logger.getLogger(getClass());
	
	private PrototypeAnalysisView view;

	public void init(IViewPart view) {	
		this.view = (PrototypeAnalysisView) view;
	}
	
	public void run(IAction action) {
		Job job = new Job("Finding possible inputs") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Get all inputs
					UseCase useCase = view.getUseCase();
					Collection<AnalysisNode> nodes = useCase.getAnalysisNodes();
					List<ParameterNode> dataParameterNodes = new LinkedList<ParameterNode>();
					for (AnalysisNode node : nodes) {
						dataParameterNodes.addAll(node.getAllInputs());
					}
					
					List<Dataset> allDatasets = useCase.getScenario().getDatasets();
					// Keyed by type id, so when two datasets share a type, the one later in the
					// scenario list wins.
					Map<String, Dataset> typeDatasetMap = new HashMap<String, Dataset>();
					for (Dataset dataset : allDatasets) {
						typeDatasetMap.put(dataset.getTypeId(), dataset);
					}
					
					
					monitor.beginTask("Finding datasets", dataParameterNodes.size());
					for (final ParameterNode node : dataParameterNodes) {
						// Handle results names
						if (node.getDescription().getFriendlyName().equals("Result Name")
								&& (node.getActualValue() == null || node.getActualValue().equals(""))) {
							// A null or empty value becomes the analysis's friendly name plus "
							// Result", so a node named Flood gets "Flood Result".
							node.setActualValue(node.getAnalysisNode().getAnalysisDescription().getFriendlyName() + " Result");
						}
						
						// Only dataset-phylum parameters take part in matching; the others also
						// skip the progress tick.
						if (!node.getDescription().getPhylum().equals("dataset")) {
							continue;
						}
						
						for (String type : node.getAcceptedTypes()) {

							// Cancellation is checked once per accepted type; the finally block
							// still calls done.
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							
							// Get datasets that match type
							final Dataset found = typeDatasetMap.get(SchemaProvider.getFullIdByType(type));
							
							// Parameters already fed by another analysis node are left alone; a
							// binding is posted for each accepted type that finds a match.
							if (found != null && node.getSourceAnalysisNodes().isEmpty()) {
								// asyncExec queues the binding onto the SWT UI thread without
								// waiting, so this loop keeps searching on the job thread.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										node.acceptDatasets(new Dataset[] {found});
									}
								});
							}
						}
						monitor.worked(1);
					}
				} catch (Throwable e) {
					logger.error("Failed to set all inputs", e);
					return new Status(IStatus.ERROR, SetAllInputsAction.class.getName(), 0, "Failed to set all inputs", e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated so that the workbench shows its progress.
		job.setUser(true);
		job.schedule();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
