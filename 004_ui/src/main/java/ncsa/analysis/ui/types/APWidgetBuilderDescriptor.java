/*
 * Descriptor type whose TAG_SELF tag AutoGenUtils passes when it looks up a parameter's widget
 * builder.
 */
package ncsa.analysis.ui.types;

import ncsa.analysis.types.AnalysisParameterSelectorDescriptor;

public class APWidgetBuilderDescriptor extends AnalysisParameterSelectorDescriptor {
    public static final String TAG_SELF = "ncsa.analysis.ui.analysisParameterWidgetBuilder";   
}
