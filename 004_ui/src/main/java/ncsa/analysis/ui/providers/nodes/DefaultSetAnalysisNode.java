/*
 * Tree node that pairs one analysis description with the DefaultSet it was listed under;
 * DefaultSetProvider creates these as children of category nodes.
 */
package ncsa.analysis.ui.providers.nodes;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.gis.defaults.DefaultSet;

public class DefaultSetAnalysisNode extends DefaultSetTreeNode {
	private AnalysisDescription analysisDesc;

	
	public AnalysisDescription getAnalysisDescription() {
		return analysisDesc;
	}
	
	public DefaultSetAnalysisNode(AnalysisDescription desc, DefaultSet set) {
		super(set);
		this.analysisDesc = desc;
	}


}
