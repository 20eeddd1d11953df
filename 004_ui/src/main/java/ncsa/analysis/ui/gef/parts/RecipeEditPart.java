/*
 * Edit part for a RecipeAdaptor that exposes the adaptor's outgoing and incoming Connection lists
 * to GEF and positions its figure from the adaptor's constraint. Selection requests are recognised
 * but not acted on, and no edit policies are installed.
 */
package ncsa.analysis.ui.gef.parts;

import java.util.List;

import ncsa.analysis.ui.gef.figures.AnalysisNodeFigure;
import ncsa.analysis.ui.gef.model.RecipeAdaptor;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.SelectionRequest;

public class RecipeEditPart extends AbstractGraphicalEditPart {
    private final Logger logger = Logger.getLogger(getClass());
    private static int counter = 0;
    private static int max = 1;

    public RecipeEditPart(RecipeAdaptor recipe) {
        setModel(recipe);
    }

    /**
     * GEF turns each Connection in this list into a connection edit part that starts at this part;
     * the target list below works the same way for incoming ends.
     */
    protected List getModelSourceConnections() {
        return ((RecipeAdaptor) getModel()).getSourceConnections();
    }

    protected List getModelTargetConnections() {
        return ((RecipeAdaptor) getModel()).getTargetConnections();
    }

    @Override
    protected IFigure createFigure() {
        return null;
    }

    @Override
    protected void createEditPolicies() {

    }

    public void performRequest(Request req) {
        if (req instanceof SelectionRequest) {
            SelectionRequest selReq = (SelectionRequest) req;
        }
    }

    public void refreshVisuals() {
        AnalysisNodeFigure figure = (AnalysisNodeFigure) getFigure();
        RecipeAdaptor recipeAdaptor = (RecipeAdaptor) getModel();

        ((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure, new Rectangle(
                recipeAdaptor.getConstraint()));
    }
}
