/*
 * Edit part that shows an AnalysisParameterAdaptor as an AnalysisParameterFigure, labelled with
 * the parameter name and placed by the adaptor's constraint. It installs no edit policies, so no
 * editing behaviour is added.
 */
package ncsa.analysis.ui.gef.parts;

import ncsa.analysis.ui.gef.figures.AnalysisParameterFigure;
import ncsa.analysis.ui.gef.model.AnalysisParameterAdaptor;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class AnalysisParameterEditPart extends AbstractGraphicalEditPart {
	private final Logger logger = Logger.getLogger(getClass());

	public AnalysisParameterEditPart(AnalysisParameterAdaptor analysisParameter) {
		setModel(analysisParameter);
	}
	
	@Override
	protected IFigure createFigure() {
		return new AnalysisParameterFigure();
	}

	@Override
	protected void createEditPolicies() {
		
	}

	public void refreshVisuals() {
		logger.debug("Refreshing visuals...");
		AnalysisParameterAdaptor param = (AnalysisParameterAdaptor)getModel();
		AnalysisParameterFigure figure = (AnalysisParameterFigure) getFigure();
		figure.getLabel().setText(param.getParameter().getName());
		
		// The constraint is copied, so the parent's layout data does not share the adaptor's
		// Rectangle, which setConstraint callers may replace or change.
		Rectangle r = new Rectangle(param.getConstraint());
		
		((GraphicalEditPart)getParent()).setLayoutConstraint(this, figure, r );
	}
	
}
