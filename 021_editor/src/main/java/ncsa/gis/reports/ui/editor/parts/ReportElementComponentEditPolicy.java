/*
 * Supplies the delete command for a report element part. When the parent part's model is a
 * ReportBody and the host's model is a BaseReportElement, deleting removes that element from the
 * body; otherwise GEF's default delete handling applies.
 */
package ncsa.gis.reports.ui.editor.parts;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.reports.ui.editor.commands.ReportElementDeleteCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * A specific ComponentEditPolicy for our report elements.
 */
class ReportElementComponentEditPolicy extends ComponentEditPolicy {

	
	protected Command createDeleteCommand(GroupRequest request) {
		Object parent = getHost().getParent().getModel();
		Object element = getHost().getModel();
		if (parent instanceof ReportBody
		    && element instanceof BaseReportElement) {
			return new ReportElementDeleteCommand((ReportBody)parent,
						(BaseReportElement)element);
		}
		
		return super.createDeleteCommand(request);
	}

}
