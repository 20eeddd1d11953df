/*
 * GEF command that adds a report element to a report body at the bounds the user chose. undo
 * removes the element again and redo adds it back.
 */
package ncsa.gis.reports.ui.editor.commands;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Command to create a report element.
 * 
 */
public class ReportElementCreateCommand extends Command {
    private BaseReportElement reportElement;
    private final ReportBody parent;
    // User-defined location and (possibly also) size.
    private Rectangle bounds;

    /** Create a command that will add a new report element to a report body. */
    public ReportElementCreateCommand(BaseReportElement reportElement,
            ReportBody parent, Rectangle bounds) {
        this.reportElement = reportElement;
        this.parent = parent;
        this.bounds = bounds;
        setLabel("report element creation");
    }

    @Override
    public boolean canExecute() {
        // A missing element, parent or bounds makes the command unexecutable, so execute never
        // works with nulls.
        if (this.reportElement == null || this.parent == null
                || this.bounds == null) {
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        redo();
        this.reportElement.setLocation(this.bounds.getLocation().x,
                this.bounds.getLocation().y);
        Dimension size = this.bounds.getSize();
        // Size is applied only when both sides are positive, so bounds (10,20,0,0) only move the
        // element to (10,20) and keep its own size.
        if ((size.width > 0) && (size.height > 0)) {
            this.reportElement.setSize(size.width, size.height);
        }
    }

    @Override
    public void redo() {
        // redo only re-adds the element; the location and size set by execute remain on the same
        // object, so an undo and redo puts it back as placed.
        this.parent.addChild(this.reportElement);
    }

    @Override
    public void undo() {
        this.parent.removeChild(this.reportElement);
    }
}
