/*
 * Viewer filter that passes elements by type id. DatasetProperties and Dataset elements are
 * checked against a list of type names, each converted to an id through SchemaUtils, while any
 * other element passes.
 */
package ncsa.gis.ui.filters;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.util.SchemaUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TypeIdFilter extends ViewerFilter
{
    final private Logger logger = Logger.getLogger(this.getClass());
    private final String[] types;
    
    public TypeIdFilter(String[] types)
    {
        this.types = types;
    }

    /**
     * Explicit type ids win; a null or empty array falls back to the types SchemaProvider derives
     * from the dataset format.
     */
    public TypeIdFilter(String datasetFormat, String[] typeIds)
    {
        if ((typeIds != null) && (typeIds.length != 0))
            this.types = typeIds;
        else
            this.types = SchemaProvider.getTypesFromDatasetFormat(datasetFormat);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        boolean selected = true;
        
        if (element instanceof DatasetProperties)
        {
            selected = test (((DatasetProperties)element).getTypeId());
        }
        else if (element instanceof Dataset)
        {
            selected = test (((Dataset)element).getTypeId());
        } 
        
        return selected;
    }

    /**
     * Order matters: region-of-interest ids are always rejected before the stub and wildcard
     * checks, so a null entry in types never admits them; typeId must be non-null.
     */
    private boolean test (String typeId)
    {
        if (typeId.equals("regionOfInterest"))
            return false;
        
        if ("stub".equals(typeId))
            return true;
        
        // A null entry in the array means all datasets should pass.
        for (String type: types)
        {
            if (type == null)
                return true;
        
            if (typeId.equals(SchemaUtils.getIdForType(type)))
                return true;
        }
        return false;
    }
}
