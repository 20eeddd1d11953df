package ncsa.analysis.ui.providers;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * Labels analyses by the name of their registered new-analysis descriptor and leaves every other
 * element to the dataset label provider.
 */
public class AnalysisDatasetLabelProvider extends
		DatasetLabelProvider {
	
    private final Logger logger = Logger.getLogger(getClass());

	public AnalysisDatasetLabelProvider() {
		super();
	}

	@Override
	public String getNameText(Object element) {
		// Unwrap first so that an AnalysisNode gets the same label as the description it wraps.
		if (element instanceof AnalysisNode) {
			// This is ok.  Analysis descriptions are wrapped by AnalysisNode objects
			// before being passed out.
			element = ((AnalysisNode)element).getAnalysisDescription();
		}
		if (element instanceof AnalysisDescription) {
			String id = ((AnalysisDescription)element).getId();
			try {
				// The id must match a descriptor registered under "ncsa.analysis.newAnalyses".
				BaseDescriptor desc = BaseDescriptorHelper.getDescriptorById(id, "ncsa.analysis.newAnalyses", NewAnalysisDescriptor.class); //$NON-NLS-1$
				return Messages.getString("AnalysisDatasetLabelProvider.resultOf") + desc.getName(); //$NON-NLS-1$
			} catch (UnknownExtensionException e) {
				// Log the error, but do not interrupt the processing chain.  we'll swallow the exception.
				logger.error("Could not load extension point for new analysis: " + id); //$NON-NLS-1$
				// A failed lookup still yields a label, so one bad id cannot break the rendering
				// of the whole viewer.
				return Messages.getString("AnalysisDatasetLabelProvider.unknownAnalysis"); //$NON-NLS-1$
			}
		} else {
			return super.getNameText(element);
		}
	}

}
