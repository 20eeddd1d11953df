package ncsa.gis.ui.providers;

import ncsa.gis.descriptors.AnalysisDescriptor;

/**
 * The GIS analyses (input: the id of their extension point), grouped by category.
 */
public class AnalysisDescriptorContentProvider extends CategoryDescriptorContentProvider {

	public AnalysisDescriptorContentProvider() {
		super(AnalysisDescriptor.class);
	}
}
