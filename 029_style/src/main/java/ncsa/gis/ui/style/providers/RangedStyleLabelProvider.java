/*
 * Labels each rule row of a two-column table. Column 0 shows a symbol image drawn from the rule's
 * first symbolizer, and column 1 shows the rule title as text. The parent composite given at
 * construction is passed to StyleUtils for drawing.
 */
package ncsa.gis.ui.style.providers;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.ui.util.StyleUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Symbolizer;

/**
 * The Class RangedStyleLabelProvider.
 */
public class RangedStyleLabelProvider extends TableLabelAdapter {

    /** The parent. */
    private Composite parent = null;
    
    /**
     * Instantiates a new ranged style label provider.
     * @param parent the parent composite
     */
    public RangedStyleLabelProvider(Composite parent) {
        this.parent = parent;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        
        // Only the first symbolizer of the rule is used
        Rule rule = (Rule)element;
        // Each rule must hold at least one symbolizer, because index 0 is read without a check.
        Symbolizer symb = rule.getSymbolizers()[0];
        
        switch (columnIndex) {
        case 0:
            // The symbolizer's kind picks the generateSymbolImage overload, each called with 3 as
            // its last argument; a symbolizer of any other kind, such as a raster one, gets no
            // image.
            if (symb instanceof PointSymbolizer) {
                return StyleUtils.generateSymbolImage(parent, (PointSymbolizer)symb, 3);
            } else if (symb instanceof LineSymbolizer) {
                return StyleUtils.generateSymbolImage(parent, (LineSymbolizer)symb, 3);
            } else if (symb instanceof PolygonSymbolizer) {
                return StyleUtils.generateSymbolImage(parent, (PolygonSymbolizer)symb, 3);
            }
            break;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {

        Rule rule = (Rule)element;
        
        switch (columnIndex) {
        // Column 0 has no text, only the image; any other column index also returns null.
        case 1:
            return rule.getTitle();
        }
        return null;
    }
    
}
