/*
 * Builds analysis wizards from extension descriptors and gives each one the descriptor's name.
 */
package ncsa.gis.ui.wizards;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

public class AnalysisWizardFactory {

	public static AnalysisWizard newAnalysisWizard(String tag) throws UnknownExtensionException {
		// Resolves the tag against the analyses extension point first, so an unknown tag fails
		// here with UnknownExtensionException.
		return newAnalysisWizard(BaseDescriptorHelper.getDescriptor(tag, 
				"ncsa.gis.analysis.gisAnalyses"));
	}

	public static AnalysisWizard newAnalysisWizard(BaseDescriptor descriptor) throws UnknownExtensionException {
		// The descriptor's tag is reused to find the wizard under EXT_PT; the cast fails if that
		// class is not an AnalysisWizard.
		AnalysisWizard analysisWizard = (AnalysisWizard) ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper.createNew(
				descriptor.getTag(), AnalysisWizard.EXT_PT);
		analysisWizard.setName(descriptor.getName());
		return analysisWizard;
	}

}
