/*
 * Wraps an AnalysisParameter as a diagram model node with a changeable layout rectangle. Attaching
 * a recipe creates a Connection that registers itself on both the recipe, as source, and this
 * adaptor, as target.
 */
package ncsa.analysis.ui.gef.model;

import ncsa.gis.types.AnalysisParameter;

import org.eclipse.draw2d.geometry.Rectangle;

public class AnalysisParameterAdaptor extends ModelAdaptor {
	private final AnalysisParameter parameter;
	/**
	 * Default bounds used by the one-argument constructor are origin 10,10, 65 wide and 35 high;
	 * the positioned constructor uses a width of 150 instead.
	 */
	private Rectangle constraint = new Rectangle(10,10,65,35);
	private RecipeAdaptor recipe;
	
	public AnalysisParameterAdaptor(AnalysisParameter parameter) {
		this.parameter = parameter;
	}

	public AnalysisParameterAdaptor(AnalysisParameter parameter, int x, int y) {
		this.parameter = parameter;
		constraint = new Rectangle(x,y,150,35);
	}

	public void setConstraint(Rectangle rectangle) {
		this.constraint = rectangle;
	}

	public Rectangle getConstraint() {
		return this.constraint;
	}

	public AnalysisParameter getParameter() {
		return parameter;
	}

	public void setRecipe(RecipeAdaptor recipe) {
		this.recipe = recipe;
		Connection c = new Connection();
		c.setSource(recipe);
		c.setTarget(this);
	}
	
	public String toString() {
		return "ADAPTOR: " + parameter.getName();
	}
}
