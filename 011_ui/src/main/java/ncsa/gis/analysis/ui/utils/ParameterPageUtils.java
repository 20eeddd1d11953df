/*
 * Static helpers that build the input fields for GIS analysis parameter pages. One makes a
 * free-text field. The other makes a single-selection dataset field whose choices pass through a
 * populator filtered by geometry type.
 */
package ncsa.gis.analysis.ui.utils;

import ncsa.eclipse.core.fields.DecoratedInputField;
import ncsa.gis.analysis.ui.fields.BaseAnalysisParameterPopulator;
import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.ManualInputAnalysisParameterInputField;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.GeometryTypeFilter;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;

public class ParameterPageUtils {
    /*
     * Field creation utilities for GIS parameter pages
     */
    
    public static DecoratedInputField createManualInput(boolean optional, String name, 
            String label, IInputValidator validator, ISelectionChangedListener listener) {
        return new ManualInputAnalysisParameterInputField(optional, name, label, validator);
    }
    
    public static DecoratedInputField createSingleSelection(boolean optional, String name, 
            String label, String[] datasetTypes, Scenario scenario, 
            IInputValidator validator, ISelectionChangedListener listener) {
        // The same datasetTypes array feeds both the field and its populator, so the listed types
        // and the geometry filter always agree; validator and listener go straight to the field.
        return new SingleSelectionAnalysisParameterInputField(optional, name, label, 
                datasetTypes, scenario, createGeometryPopulator(datasetTypes), validator, listener);
    }
    
    public static BaseAnalysisParameterPopulator createGeometryPopulator(String[] types) {
        // Wraps a GeometryTypeFilter over the given types in a FilteredDatasetPopulator, so only
        // datasets passing that filter are offered.
        return new FilteredDatasetPopulator(new GeometryTypeFilter(types));
    }
}
