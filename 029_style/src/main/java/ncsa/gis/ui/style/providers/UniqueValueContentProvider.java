package ncsa.gis.ui.style.providers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import ncsa.eclipse.core.providers.InitialValueProvider;

import org.eclipse.jface.viewers.Viewer;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.UniqueVisitor;
import org.geotools.filter.AttributeExpression;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;

/**
 * The Class UniqueValueContentProvider.
 */
public class UniqueValueContentProvider extends InitialValueProvider {

    /** The field name. */
    private final String fieldName;
    
    /** The values. */
    private Object[] values;
    
    /**
     * Instantiates a new unique value content provider.
     * @param fieldName the field_name
     */
    public UniqueValueContentProvider(String fieldName) {
        this.fieldName = fieldName;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    @Override
    public void dispose() {
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        
        // A null input leaves the values loaded from the last feature source in place.
        if (newInput == null) {
        	return;
        }
        
        if (newInput instanceof FeatureSource) {
        	
            FeatureSource source = (FeatureSource)newInput;
            try {
            	
                // Collects every distinct value of the field across all features. The sort uses
                // natural order, so the values must be mutually comparable or the sort throws.
                FeatureCollection collection = source.getFeatures();
                FilterFactory factory = FilterFactoryFinder.createFilterFactory();
                AttributeExpression attribute = factory.createAttributeExpression(fieldName);
                UniqueVisitor visitor = new UniqueVisitor(attribute);
                
                collection.accepts(visitor, null);
                List list = visitor.getResult().toList();
                Collections.sort(list);
                values = list.toArray();
            
            } catch (IOException ex) {
            	// On a read failure the values and the initial value from the previous input are
            	// cleared, so they are not shown for the new input.
            	ex.printStackTrace();
            	values = new Object[0];
            	initialValue = null;
            }
            
            // The first value after sorting becomes the initial value. With no values, the initial
            // value is left unchanged.
            if (values != null && values.length > 0) {
               	initialValue = values[0];
            }

        }
            
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement) {
        
        if (inputElement instanceof FeatureSource) {
            // Values are filled in inputChanged. This returns null until a feature source has been
            // read.
            return values;
        }
        return new Object[0];
    }
    
}
