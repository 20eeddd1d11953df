/*
 * Extension point that returns the list of iteration elements for a given session key.
 */
package ncsa.analysis.extensionpoints;

import java.util.List;

public interface SubAnalysisIterationGenerator {

	public static final String EXT_PT = "ncsa.analysis.subanalysisIterationGenerator";
	
	public List<Object> getIterationElements(String maevizSessionKey);
	
}
