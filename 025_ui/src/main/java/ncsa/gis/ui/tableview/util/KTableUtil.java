/*
 * Static helpers for KTable setup. One derives a row height from a cell renderer's font; the
 * others install resize cursors and an optional cross cursor on a table. Cursors are built from
 * icon resources loaded with SWTX. On win32 each cursor comes from a single image, elsewhere each
 * image is paired with a separate mask image. Every hotspot sits at the image centre.
 */
package ncsa.gis.ui.tableview.util;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.SWTX;
import de.kupzog.ktable.renderers.DefaultCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class KTableUtil {

    /**
     * Returns the first font entry's height plus 10, so a 9-point font gives 19. A null renderer
     * or font falls back to 120.
     */
    public static int getFontHeight(DefaultCellRenderer defaultCellRend) {
        try {
            return defaultCellRend.getFont().getFontData()[0].getHeight() + 10;
        } catch (NullPointerException e) {
            return 120;
        }
    }

    
    /**
     * Installs only the row and column resize cursors; the table's default cursor is left
     * unchanged.
     */
    public static void setTableCursors(KTable table) {
		setTableCursors(table, false);
	}
    
	public static void setTableCursors(KTable table, boolean crossCursor) {
        // Only the "win32" platform takes the single-image branch; every other platform uses the
        // masked images below.
        if(SWT.getPlatform().equals("win32")){
            Image rowRI = SWTX.loadImageResource(table.getDisplay(), "/icons/row_resize_win32.gif"); //$NON-NLS-1$
            Image colRI = SWTX.loadImageResource(table.getDisplay(), "/icons/column_resize_win32.gif"); //$NON-NLS-1$
            
            Rectangle rowRBR = rowRI.getBounds();
            Rectangle colRBR = colRI.getBounds();
            
            // The hotspot is the image centre, so a 16×16 icon yields (8, 8). Integer division
            // rounds down for odd sizes, so 15 gives 7.
            Point rowhs = new Point(rowRBR.width/2,rowRBR.height/2);
            Point colhs = new Point(colRBR.width/2,colRBR.height/2);
            
            table.setDefaultRowResizeCursor(new Cursor(table.getDisplay(), rowRI.getImageData(), rowhs.x, rowhs.y));
            table.setDefaultColumnResizeCursor(new Cursor(table.getDisplay(), colRI.getImageData(), colhs.x, colhs.y));
            
            // no 'mask' is used for the win32 cursors
            
            if (crossCursor) {
                Image crossCur = SWTX.loadImageResource(table.getDisplay(), "/icons/cross_win32.gif"); //$NON-NLS-1$
                Rectangle crossBR = crossCur.getBounds();
                Point crossHotSpot= new Point(crossBR.width/2,crossBR.height/2);
                // The hotspot point is passed a second time next to the cursor, so the table
                // receives it separately from the Cursor object.
                table.setDefaultCursor(new Cursor(table.getDisplay(),
                                                  crossCur.getImageData(),
                                                  crossHotSpot.x, crossHotSpot.y),
                                                  crossHotSpot);
            }           
        } else {
            Image rowRI = SWTX.loadImageResource(table.getDisplay(), "/icons/row_resize.gif"); //$NON-NLS-1$
            Image rowRM = SWTX.loadImageResource(table.getDisplay(), "/icons/row_resize_mask.gif"); //$NON-NLS-1$
            Image colRI = SWTX.loadImageResource(table.getDisplay(), "/icons/column_resize.gif"); //$NON-NLS-1$
            Image colRM = SWTX.loadImageResource(table.getDisplay(), "/icons/column_resize_mask.gif"); //$NON-NLS-1$
            
            Rectangle rowRBR = rowRI.getBounds();
            Rectangle colRBR = colRI.getBounds();
            
            Point rowhs = new Point(rowRBR.width/2,rowRBR.height/2);
            Point colhs = new Point(colRBR.width/2,colRBR.height/2);
            
            // Each Cursor here is built from two ImageData arguments, the mask image's data and
            // the icon's data, plus the centre hotspot.
            table.setDefaultRowResizeCursor(new Cursor(table.getDisplay(),  rowRM.getImageData(), rowRI.getImageData(), rowhs.x, rowhs.y));
            table.setDefaultColumnResizeCursor(new Cursor(table.getDisplay(), colRM.getImageData(), colRI.getImageData(), colhs.x, colhs.y));
            
            if (crossCursor) {
                Image crossCur = SWTX.loadImageResource(table.getDisplay(), "/icons/cross.gif"); //$NON-NLS-1$
                Image crossMas = SWTX.loadImageResource(table.getDisplay(), "/icons/cross_mask.gif"); //$NON-NLS-1$
                Rectangle crossBR = crossCur.getBounds();
                Point crossHotSpot= new Point(crossBR.width/2,crossBR.height/2);
                table.setDefaultCursor(new Cursor(table.getDisplay(),
                                                  crossMas.getImageData(),
                                                  crossCur.getImageData(),
                                                  crossHotSpot.x, crossHotSpot.y),
                                                  crossHotSpot);
            }
        }
	}

}
