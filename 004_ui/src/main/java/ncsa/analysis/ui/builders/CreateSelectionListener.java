/*
 * Hyperlink handler that creates a producing analysis for a parameter. On activation it stops the
 * given observer from watching the parameter. It then finds the analyses that produce any of the
 * parameter's accepted types and has AnalysisUIUtils create an analysis node from them using the
 * shell. Finally it shows that node in the parent builder.
 */
package ncsa.analysis.ui.builders;

import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class CreateSelectionListener extends HyperlinkAdapter {

	private final Logger logger = Logger.getLogger(getClass());
	private ParameterNode parameterNode;
	private Observer observer;
	private GraphNodeDetailsBuilder parentBuilder;
	private Shell shell;

	public CreateSelectionListener(ParameterNode parameterNode, Observer observer, GraphNodeDetailsBuilder parentBuilder, Shell shell) {
		this.parameterNode = parameterNode;
		this.observer = observer;
		this.parentBuilder = parentBuilder;
		this.shell = shell;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// The observer is removed before the analysis is created and is not re-added here, even
		// when creation fails.
		parameterNode.deleteObserver(observer);
		List producibleTypes = Arrays.asList(parameterNode.getAcceptedTypes());
		if (producibleTypes != null) {
			List analyses = AnalysisManager.getInstance().findAnalysesByProducedType(producibleTypes);
			try {
				AnalysisNode createdAnalysis = AnalysisUIUtils.createAnalysisNode(analyses, parameterNode, shell);
				parentBuilder.updateViewWith(createdAnalysis);
			} catch (DeserializationException e1) {
				logger.error("Failed to create analysis", e1);
			}
		}
	}

}
