package ncsa.gis.reports.ui.editor.extensions;

import java.beans.PropertyChangeEvent;

import ncsa.gis.report.elements.ColoredReportElement;
import ncsa.gis.report.elements.HorizontalDivider;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.ColorPropertyBuilder;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The edit part implementation for a divider
 */
public class HorizontalDividerEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    protected Figure figure;
    public HorizontalDividerEditPart()
    {
        super();
        logger.info("Creating divider edit part");
    }

    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
    public Class<?> getReportElementClass()
    {
        return HorizontalDivider.class;
    }
    
    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Divider Properties");
            builder.addPropertyBuilder(new ColorPropertyBuilder("color", "Color", getCastedModel()));
        }
        return builder;
    }
    
    /**
     * Assign the field before calling initFigure, since initFigure and setBackgroundColor
     * dereference it.
     */
    @Override
    protected IFigure createFigureForModel()
    {
        figure = new Figure();
        initFigure();
        return figure;
    }

    /**
     * Set the background color of the figure
     */
    @Override
    protected void initFigure()
    {
        // Opaque so that the background color is actually painted. This figure has no title or
        // info text.
        figure.setOpaque(true);
        setBackgroundColor();
    }
    
    /**
     * Update the visualization
     */
    @Override
    public void updatePreview()
    {
    }
    
    /**
     * Called when model properties change
     * @param evt the property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The superclass sees every event first. Only "color", the same name given to the
        // ColorPropertyBuilder, triggers a recolor and repaint here.
        super.propertyChange(evt);
        if ("color".equals(evt.getPropertyName()))
        {
            setBackgroundColor();
            refreshVisuals();            
        }
    }
    
    /**
     * Sets the figure background to the model color, registering it if needed
     */
    private void setBackgroundColor()
    {
        // The registry creates and owns the SWT Color, so this part never disposes it. Equal RGB
        // values share one entry, keyed by RGB.toString().
        ColorRegistry reg = UIPlugin.getDefault().getColorRegistry();
        // The model color must be non-null here, or toRGB throws a NullPointerException.
        RGB rgb = toRGB(((ColoredReportElement)getModel()).getColor());
        if (!reg.hasValueFor(rgb.toString()))
        {
            // Register only once per key. Later lookups reuse the same Color instead of allocating
            // a new one on every change.
            reg.put(rgb.toString(), rgb);
        }    
        Color bgcolor =reg.get(rgb.toString());
        figure.setBackgroundColor(bgcolor);        
    }
    
    /**
     * Converts AWT color to SWT color
     * @param c the color
     * @return the color as an RGB
     */
    public RGB toRGB(java.awt.Color c)
    {
        // Alpha is dropped. For example, AWT (255, 0, 0, 128) becomes SWT RGB {255, 0, 0}.
        return new RGB(c.getRed(), c.getGreen(), c.getBlue());
    }
}
