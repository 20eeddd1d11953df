/*
 * Maps diagram model objects to their GEF edit parts, handling use cases, recipes, recipe
 * adaptors, analysis parameter adaptors and connections. A plain Recipe is wrapped in a
 * RecipeAdaptor first. Recipes and parameters are stacked down the canvas using counters that this
 * factory instance keeps across calls, so the order in which models are requested decides where
 * each one lands.
 */
package ncsa.analysis.ui.gef.factories;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.gef.model.AnalysisParameterAdaptor;
import ncsa.analysis.ui.gef.model.Connection;
import ncsa.analysis.ui.gef.model.RecipeAdaptor;
import ncsa.analysis.ui.gef.parts.AnalysisParameterEditPart;
import ncsa.analysis.ui.gef.parts.ConnectionEditPart;
import ncsa.analysis.ui.gef.parts.RecipeEditPart;
import ncsa.analysis.ui.gef.parts.UseCaseEditPart;
import ncsa.gis.types.Recipe;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class RecipeEditPartFactory implements EditPartFactory {
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Count every parameter part made so far; never reset, so each new one sits 50 pixels lower.
	 */
	private int parameterCount = 0;
	/**
	 * Shared by both the Recipe and the RecipeAdaptor branches, so the two kinds step through the
	 * same sequence.
	 */
	private int recipeCount = 0;

	@Override
	public EditPart createEditPart(EditPart context, Object model) {
		if (model instanceof UseCase) {
			logger.debug("Found DatasetId");
			UseCase uc = (UseCase) model;
			return new UseCaseEditPart(uc);
		} else if (model instanceof Recipe) {
			logger.debug("Found Recipe"); 
			Recipe r = (Recipe)model;
			recipeCount++;
			// The third recipe made gets y = 150 * 3 = 450.
			return new RecipeEditPart(new RecipeAdaptor(r,200,150*recipeCount)); 
		} else if (model instanceof RecipeAdaptor) {
			logger.debug("Found RecipeAdaptor");
			RecipeAdaptor r = (RecipeAdaptor) model;
			recipeCount++;
			// Width and height of -1 let the XYLayout use the figure's preferred size; the third
			// recipe lands at y = 300.
			r.setConstraint(new Rectangle(200,100*recipeCount,-1,-1));
			
			return new RecipeEditPart(r);
		} else if (model instanceof AnalysisParameterAdaptor) {
			logger.debug("Found AnalysisParameter");
			AnalysisParameterAdaptor ap = (AnalysisParameterAdaptor)model;
			parameterCount++;
			// The second parameter is placed at (50, 100) with a fixed size of 85 by 35.
			ap.setConstraint(new Rectangle(50,50*parameterCount, 85, 35));
			return new AnalysisParameterEditPart(ap); 
		} else if (model instanceof Connection)
			return new ConnectionEditPart((Connection)model);
		
		logger.debug("Fail: model -- " + model);
		// Any other model type gets no edit part.
		return null;
	}

}
