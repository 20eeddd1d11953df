/*
 * Turns a HashMap of string keys to string values into table rows, each a two-element String array
 * holding the key then the value, and logs each pair at debug level. Any input that is not a
 * HashMap yields null rather than an empty array. Rows follow the map's key iteration order, which
 * HashMap leaves unspecified.
 */
package ncsa.gis.ui.style.providers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The Class UniqueStyleContentProvider.
 */
public class UniqueStyleContentProvider implements IStructuredContentProvider {

    /* The logger. */
    private final Logger logger = Logger.getLogger(getClass());
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object inputElement) {
        
        if (inputElement instanceof HashMap<?, ?>) {

            List<String[]> pairs = new LinkedList<String[]>();
            
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>)inputElement;
            for (String key : map.keySet()) {
                // For the map {a=x, b=y}, two rows come back, [a, x] and [b, y], in whatever order
                // keySet yields them; index 0 always holds the key and index 1 the value.
                String[] pair = new String[2];
                String value = map.get(key);
                pair[0] = key;
                pair[1] = value;
                logger.debug(pair[0] + ", " + pair[1]);
                pairs.add(pair);
            }
            return pairs.toArray();
        }
        return null;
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
