/*
 * Viewer filter that keeps an element only when it is a RenderableDataset or GISDatasetProperties
 * whose geometry type string exactly equals one of the configured types; select pulls the type out
 * of the element and test does the matching.
 */
package ncsa.gis.ui.filters;

import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.properties.GISDatasetProperties;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class GeometryTypeFilter extends ViewerFilter
{
    private final String[] types;
    
    public GeometryTypeFilter (String[] types)
    {
        this.types = types;
    }
    
    public boolean select (Viewer viewer, Object parentElement, Object element)
    {
        boolean selected = false;
        
        if (element instanceof RenderableDataset)
        {
            selected = test (((RenderableDataset)element).getFeatureGeometryType ());
        }
        
        // This is not an else-if, so an element that is both types gets the result of this second
        // test, which overrides the first.
        if (element instanceof GISDatasetProperties)
        {
            selected = test (((GISDatasetProperties)element).getGeometryType ());
        }
        
        return selected;
    }
    
    private boolean test (String geometryType)
    {
        // A null geometry type never matches, even if the types array holds a null entry.
        if (geometryType == null)
            return false;
        
        for (String s : types)
        {
            if (geometryType.equals (s))
                return true;
        }
        
        return false;
    }
}
