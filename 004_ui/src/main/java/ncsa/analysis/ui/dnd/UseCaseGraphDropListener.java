package ncsa.analysis.ui.dnd;

import java.util.List;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.IDatasetAcceptor;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.ui.util.DNDUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.mylyn.zest.core.viewers.GraphViewer;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Takes datasets dragged from the repository and catalog views onto the use case graph: each goes
 * to the selected input if that takes it, otherwise to the first input of the use case that takes
 * it and has neither a value nor an analysis feeding it.
 */
public class UseCaseGraphDropListener extends DropTargetAdapter {

	private final GraphViewer viewer;
	private UseCase useCase;

	public UseCaseGraphDropListener(GraphViewer viewer, UseCase useCase) {
		this.viewer = viewer;
		this.useCase = useCase;
	}

	public void setUseCase(UseCase useCase) {
		this.useCase = useCase;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (useCase == null)
			return;
		List<Dataset> datasets = DNDUtils.getDatasetsFromProperties(viewer.getControl().getShell(), event);
		for (Dataset dataset : datasets) {
			IDatasetAcceptor acceptor = findAcceptor(dataset);
			if (acceptor != null)
				acceptor.acceptDatasets(new Dataset[] { dataset });
		}
		viewer.refresh();
	}

	private IDatasetAcceptor findAcceptor(Dataset dataset) {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (selected instanceof IDatasetAcceptor && ((IDatasetAcceptor) selected).canAccept(dataset))
			return (IDatasetAcceptor) selected;
		for (AnalysisNode node : useCase.getAnalysisNodes()) {
			for (ParameterNode input : node.getAllInputs()) {
				if ("dataset".equals(input.getDescription().getPhylum()) && input.getActualValue() == null //$NON-NLS-1$
						&& input.getSourceAnalysisNodes().isEmpty() && input.canAccept(dataset))
					return input;
			}
		}
		return null;
	}
}
