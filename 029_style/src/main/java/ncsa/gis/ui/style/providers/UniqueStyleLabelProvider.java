/*
 * Labels the two-element rows built from a key-to-value map. Column 0 shows an image that
 * StyleUtils draws on the parent from the value at index 1, and column 1 shows the key at index 0
 * as text.
 */
package ncsa.gis.ui.style.providers;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.ui.util.StyleUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class UniqueStyleLabelProvider.
 */
public class UniqueStyleLabelProvider extends TableLabelAdapter {

    /** The parent. */
    private Composite parent = null;
    
    /**
     * Instantiates a new unique style label provider.
     * @param parent the parent composite
     */
    public UniqueStyleLabelProvider(Composite parent) {
        this.parent = parent;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        
        String[] obj = (String[])element;
        
        switch (columnIndex) {
        case 0:
            // The image is generated again on every call from the row's value; this provider keeps
            // no images.
            return StyleUtils.generateSymbolImage(parent, obj[1]);
        case 1:
            return null;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {

        String[] obj = (String[])element;
        
        // Text and image split the columns: a row [a, x] shows the image drawn from x in column 0
        // and the text a in column 1.
        switch (columnIndex) {
        case 0:
            return null;
        case 1:
            return obj[0];
        }
        return null;
    }
    
}
