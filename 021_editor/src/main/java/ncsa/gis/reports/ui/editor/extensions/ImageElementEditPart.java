/*
 * Edit part for an image report element. Its property page holds a single local-resource chooser
 * for the "imageLocation" property, and its figure is titled "Image". updatePreview writes the
 * state of the chosen file into the info text. The property builder is created lazily on the first
 * request and reused afterward.
 */
package ncsa.gis.reports.ui.editor.extensions;

import java.io.File;

import ncsa.gis.report.elements.ImageReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.LocalResourcePropertyBuilder;

import org.apache.log4j.Logger;

public class ImageElementEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public ImageElementEditPart()
    {
        super();
        logger.info("Creating image element edit part");
    }

    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        return ImageReportElement.class;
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
            builder.setTitleText("Image Properties");
            builder.addPropertyBuilder(new LocalResourcePropertyBuilder("imageLocation", getCastedModel()));
        }
        return builder;
    }
    
    /**
     * Initializes the figure
     */
    @Override
    protected void initFigure()
    {
        title.setText("Image");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
        String location = ((ImageReportElement)getModel()).getImageLocation();
        // A null location yields a fixed message and returns before a File is built, since new
        // File(null) would throw a NullPointerException.
        if (location == null)
        {
            info.setText("No location selected");
            return;
        }
        File f = new File(location);
        // An existing path is shown in absolute form, so a relative location appears resolved
        // against the process working directory. Any path that does not exist shows "Path not
        // valid".
        if (f.exists())
        {
            info.setText(f.getAbsolutePath());
        }
        else
        {
            info.setText("Path not valid");
        }
    }
}
