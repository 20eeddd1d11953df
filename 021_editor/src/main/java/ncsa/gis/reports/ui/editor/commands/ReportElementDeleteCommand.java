package ncsa.gis.reports.ui.editor.commands;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;

import org.eclipse.gef.commands.Command;

/**
 * Command to remove a report element from its report body. Undo puts it back.
 */
public class ReportElementDeleteCommand extends Command {
	private final ReportBody parent;
	private final BaseReportElement reportElement;
	/** Whether the element was in the body when the command ran, so undo only restores what it took. */
	private boolean wasRemoved;

	/** Create a command that will remove the report element from the report body. */
	public ReportElementDeleteCommand(ReportBody parent, BaseReportElement reportElement) {
		this.parent = parent;
		this.reportElement = reportElement;
		setLabel("report element deletion");
	}

	@Override
	public boolean canExecute() {
		return this.parent != null && this.reportElement != null;
	}

	@Override
	public void execute() {
		redo();
	}

	@Override
	public void redo() {
		this.wasRemoved = this.parent.removeChild(this.reportElement);
	}

	@Override
	public void undo() {
		if (this.wasRemoved) {
			this.parent.addChild(this.reportElement);
		}
	}
}
