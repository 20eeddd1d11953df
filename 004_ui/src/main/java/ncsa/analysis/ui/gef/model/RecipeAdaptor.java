/*
 * Wraps a Recipe as a diagram node with a changeable layout rectangle. The rectangle defaults to
 * 10,10 at 65 by 35, or is 150 wide when placed at given coordinates; connections come from
 * ModelAdaptor.
 */
package ncsa.analysis.ui.gef.model;

import ncsa.gis.types.Recipe;

import org.eclipse.draw2d.geometry.Rectangle;

public class RecipeAdaptor extends ModelAdaptor {
	private final Recipe recipe;
	private Rectangle constraint = new Rectangle(10,10,65,35);
	
	public RecipeAdaptor(Recipe recipe) {
		this.recipe = recipe;
	}

	public RecipeAdaptor(Recipe recipe, int x, int y) {
		this.recipe = recipe;
		constraint = new Rectangle(x,y,150,35);
	}

	public void setConstraint(Rectangle rectangle) {
		this.constraint = rectangle;
	}

	public Rectangle getConstraint() {
		return this.constraint;
	}

	public Recipe getRecipe() {
		return recipe;
	}
}
