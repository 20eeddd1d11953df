/*
 * Lists a Style's rules as viewer rows, one row per rule of its first feature type style. Nothing
 * is cached, so dispose and inputChanged have no work to do.
 */
package ncsa.gis.ui.style.providers;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.geotools.styling.Style;

/**
 * The Class RangedStyleContentProvider.
 */
public class RangedStyleContentProvider implements IStructuredContentProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement) {
        
        // The input must be a Style with at least one feature type style. Rules of any later
        // feature type styles are not listed.
        Style style = (Style)inputElement;
        return style.getFeatureTypeStyles()[0].getRules();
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
        
    }
    
}
