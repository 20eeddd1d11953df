/*
 * Declares one getter through which a view supplies an IAnalysisPlaceholder.
 */
package ncsa.gis.ui.types;

import ncsa.gis.types.IAnalysisPlaceholder;

public interface IAnalysisPlaceholderView
{
	public IAnalysisPlaceholder getAnalysisPlaceholder();
}
