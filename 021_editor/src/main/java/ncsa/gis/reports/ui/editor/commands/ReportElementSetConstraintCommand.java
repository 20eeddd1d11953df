package ncsa.gis.reports.ui.editor.commands;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.render.ReportRenderException;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Moves or resizes a report element, refusing bounds that would leave its report body. Undo
 * restores the position and size captured at execute time.
 */
public class ReportElementSetConstraintCommand extends Command {

    private final BaseReportElement reportElement;
    private final Rectangle newBounds;
    private Rectangle oldBounds;
    private final ChangeBoundsRequest request;

    /*
     * Constructor for a <tt>ReportElementSetConstraintCommand</tt> to change a
     * ReportElement's bounds. Calls to <code>execute()</code> will set the
     * bounds of the given ReportElement to the Rectangle that is passed in.
     * Calls to <code>undo()</code> will restore the ReportElement's bounds to
     * the old value.
     * 
     * @param reportElement The ReportElement to set constraint on.
     * 
     * @param req The change bounds request used to determine whether a
     * <code>canExecute()</code> call should yield true or false.
     * 
     * @param rect The new bounds for the ReportElement.
     */
    public ReportElementSetConstraintCommand(BaseReportElement reportElement,
            ChangeBoundsRequest req, Rectangle rect) {
        if (reportElement == null || req == null || rect == null) {
            throw new IllegalArgumentException();
        }
        this.reportElement = reportElement;
        this.request = req;
        // A copy is kept, so later changes to the caller's rectangle do not alter what redo
        // applies.
        this.newBounds = rect.getCopy();
        setLabel("move / resize");
    }

    @Override
    public boolean canExecute() {
        Object type = this.request.getType();

        // Only move, resize and align requests are accepted; any other request type disables the
        // command.
        boolean typeOK = RequestConstants.REQ_MOVE.equals(type)
                || RequestConstants.REQ_MOVE_CHILDREN.equals(type)
                || RequestConstants.REQ_RESIZE.equals(type)
                || RequestConstants.REQ_RESIZE_CHILDREN.equals(type)
                || RequestConstants.REQ_ALIGN_CHILDREN.equals(type);

        // Make sure the ReportElement stays inside its report body.
        boolean stayInside = false;

        // Body coordinates are truncated to int, so a fractional body position shifts the test
        // area by less than one unit.
        try {
            // Get the report body parent.
            ReportBody body = this.reportElement.getReportBody();

            // Create a rectangle with that size. Then we check whether our new
            // bounds fit into that rectangle.
            Rectangle srect = new Rectangle((int) body.getX(),
                    (int) body.getY(), (int) body.getWidth(),
                    (int) body.getHeight());
            // Full containment is required. A 50x20 element at (90,10) in a 100x100 body at (0,0)
            // would end at x 140, so it is refused.
            stayInside = srect.contains(this.newBounds);
        } catch (ReportRenderException e) {
            // If the element's report body cannot be resolved, the command is disabled instead of
            // failing.
            stayInside = false;
        }

        return typeOK && stayInside;
    }

    @Override
    public void execute() {
        // Old bounds are captured here rather than in the constructor, so undo restores the state
        // from just before this execute. Fractional values are truncated to int.
        this.oldBounds = new Rectangle((int) this.reportElement.getX(),
                (int) this.reportElement.getY(),
                (int) this.reportElement.getWidth(),
                (int) this.reportElement.getHeight());
        redo();
    }

    @Override
    public void redo() {
        // Size is set before location, and undo keeps the same order.
        this.reportElement.setSize(this.newBounds.getSize().width,
                this.newBounds.getSize().height);
        this.reportElement.setLocation(this.newBounds.getLocation().x,
                this.newBounds.getLocation().y);
    }

    @Override
    public void undo() {
        this.reportElement.setSize(this.oldBounds.getSize().width,
                this.oldBounds.getSize().height);
        this.reportElement.setLocation(this.oldBounds.getLocation().x,
                this.oldBounds.getLocation().y);
    }

}
