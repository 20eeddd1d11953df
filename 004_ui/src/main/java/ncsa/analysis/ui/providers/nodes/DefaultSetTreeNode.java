/*
 * Base for tree nodes that remember the DefaultSet they belong to, fixed at construction.
 */
package ncsa.analysis.ui.providers.nodes;

import ncsa.gis.defaults.DefaultSet;

public class DefaultSetTreeNode {
	private DefaultSet defaults;
	
	public DefaultSet getDefaultSet() {
		return defaults;
	}
	
	public DefaultSetTreeNode(DefaultSet set) {
		this.defaults = set;
	}


}
