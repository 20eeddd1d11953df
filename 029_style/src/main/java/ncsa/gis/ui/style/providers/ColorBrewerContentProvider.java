/*
 * Supplies a viewer's rows from a ColorBrewer input, one element per palette. A String input
 * yields no rows, and any other input type fails the cast.
 */
package ncsa.gis.ui.style.providers;

import ncsa.eclipse.core.providers.StructuredContentAdapter;

import org.geotools.brewer.color.ColorBrewer;

/**
 * The Class ColorBrewerContentProvider.
 */
public class ColorBrewerContentProvider extends StructuredContentAdapter {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement) {
        
        if (inputElement instanceof String) {
            return new String[0];
        }
        return ((ColorBrewer)inputElement).getPalettes();
    }
    
}
