/*
 * Result preprocessing handler that adds nothing to the root, for outputs that need no
 * preprocessing step.
 */
package ncsa.analysis.handlers;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;

import org.dom4j.Element;

public class NullResultPreprocessor extends ResultPreprocessingHandler{

	@Override
	public void createResultPreprocessingElements(Element root, OutputDescription outputDescription) {
		// no preprocessing
	}

}
