/*
 * Lets the user pick an analysis from a fixed list and attaches the choice to a parameter node
 * when a widget is selected. Subclasses decide what else happens through handleDescription. The
 * shell, node and list are held from construction and reused on every selection.
 */
package ncsa.analysis.ui.fields.listeners;

import java.util.List;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.tools.common.exceptions.DeserializationException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

public abstract class CreateSelectionAdapter extends SelectionAdapter {
	protected Shell shell;
	protected ParameterNode currentNode;
	protected List<AnalysisDescription> possibleAnalyses;
	
	public CreateSelectionAdapter(Shell shell, ParameterNode currentNode, List<AnalysisDescription> possibleAnalyses) {
		this.shell = shell;
		this.currentNode = currentNode;
		this.possibleAnalyses = possibleAnalyses;
	}
	
	public void widgetSelected(SelectionEvent e) {
		try {
			AnalysisDescription desc = AnalysisUIUtils.selectAnalysisDescription(possibleAnalyses, shell, false);
			// The chosen description is stored on the node before the hook runs, so
			// handleDescription sees a node that already refers to it.
			currentNode.setSourceAnalysisOption(desc);
			handleDescription(desc);
		} catch (DeserializationException de) {
			ErrorMessage.showSimpleErrorDlg(shell, "Error Creating Analysis", "Failed to create analysis");
		}
	}
	
	protected abstract void handleDescription(AnalysisDescription analysis);
}
