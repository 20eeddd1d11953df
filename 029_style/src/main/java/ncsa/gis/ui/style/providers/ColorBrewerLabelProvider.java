package ncsa.gis.ui.style.providers;

import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.geotools.brewer.color.BrewerPalette;

/**
 * The Class ColorBrewerLabelProvider.
 */
public class ColorBrewerLabelProvider extends TableLabelAdapter {
    
    /* The logger. */
    private final Logger logger = Logger.getLogger(getClass());

    /** The parent. */
    private Composite parent = null;
    
    /** The proper size. */
    private Point properSize = null;
    
    /** The palette images built so far, disposed with this provider. */
    private final Map<BrewerPalette, Image> images = new HashMap<BrewerPalette, Image>();
    
    /**
     * Instantiates a new color brewer label provider.
     * @param parent the parent composite
     */
    public ColorBrewerLabelProvider(Composite parent) {
        this.parent = parent;
        properSize = computeImageSize();
    }
    
    /**
     * Compute image size.
     * @return the point
     */
    protected Point computeImageSize() {
        
        // Make the height of the image to be "normal" font height.
        GC gc = new GC(parent);
        // The image is measured with the default JFace font, so the square matches one line of
        // normal text. For example, a font height of 15 pixels gives a 15 by 15 point.
        gc.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
        FontMetrics fontMetrics = gc.getFontMetrics();
        int height = fontMetrics.getHeight();
        // The GC holds a native resource, so it is disposed on every call.
        gc.dispose();
   
        return new Point(height, height);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        
        BrewerPalette obj = (BrewerPalette)element;
        Image cached = images.get(obj);
        if (cached != null) {
            return cached;
        }
        // Every palette is drawn at its largest size, one color per class, with each AWT color
        // converted to an SWT color.
        Color[] colorArray = new Color[obj.getMaxColors()];
        java.awt.Color[] colors = obj.getColors(obj.getMaxColors());
        for (int i = 0; i < obj.getMaxColors(); i++) {
            RGB rgb = new RGB(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue());
            Color color = UIUtils.getColorForRgb(rgb);
            colorArray[i] = color;
        }

        // An image is built once per palette, from the parent and the converted colors.
        Image img = StyleUtils.generatePaletteImage(parent, colorArray);
        images.put(obj, img);
        return img;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    @Override
    public void dispose() {
        for (Image image : images.values()) {
            if (image != null && !image.isDisposed()) {
                image.dispose();
            }
        }
        images.clear();
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {

        // The element must be a BrewerPalette; its description is the row text.
        BrewerPalette palette = (BrewerPalette)element;
        return palette.getDescription();
    }
    
}
