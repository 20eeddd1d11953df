package ncsa.gis.ui.tableview.types;

import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A cell renderer class that allows setting a colour. Sets the background 
 * colour both for this renderer and for the text renderer used to draw 
 * non-fixed cells.
 * 
 */
public class ColoredCellRenderer extends DefaultCellRenderer {

    /**
     * This renderer is static, so every ColoredCellRenderer draws its non-fixed cells with the
     * same instance.
     */
    @SuppressWarnings("hiding")
    protected static final TextCellRenderer coloredTextRenderer 
    		= new TextCellRenderer(16);

    public ColoredCellRenderer(int style) {
        super(style);
    }
    
    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Because the text renderer is shared, setting the colour on any one instance recolours
        // non-fixed cells for all instances.
        coloredTextRenderer.setBackground(color);
    }

    public void drawCell(GC gc, Rectangle rect, int col, int row, Object content,
            boolean focus, boolean fixed, boolean clicked, KTableModel model) {

            // Fixed (header) cells keep the inherited fixed renderer and do not take this colour.
            if (fixed) {
                m_FixedRenderer.drawCell(gc, rect, col, row, content, focus, fixed, clicked, model);
            } else {
                coloredTextRenderer.drawCell(gc, rect, col, row, content, focus, fixed, clicked, model);
            }
    }
}
