/*
 * Tree node for one analysis category within a DefaultSet; the category string serves as both
 * label and lookup key.
 */
package ncsa.analysis.ui.providers.nodes;

import ncsa.gis.defaults.DefaultSet;

public class DefaultSetCategoryNode extends DefaultSetTreeNode {
	private String category;
	
	public String getCategory() {
		return category;
	}
	
	public DefaultSetCategoryNode(String category, DefaultSet set) {
		super(set);
		this.category = category;
	}

}
