/*
 * Labels tree elements: an AnalysisDescription shows its friendly name, and every other element
 * falls back to the parent class's trimmed category labelling.
 */
package ncsa.analysis.ui.providers;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.gis.ui.providers.TrimmedCategoryLabelProvider;

public class AnalysisDescriptionCategoryLabelProvider extends
		TrimmedCategoryLabelProvider {

    @Override
	public String getText(Object element) {
		if (element instanceof AnalysisDescription) {
			return ((AnalysisDescription) element).getFriendlyName();
		} else {
			return super.getText(element);
		}
	}
}
