/*
 * Edit part for a map image element. It extends the image edit part but replaces its property
 * page, title and preview. The page offers scenario, renderer context and a preserve-aspect-ratio
 * flag. The preview names the chosen scenario and renderer context instead of showing an image
 * path.
 */
package ncsa.gis.reports.ui.editor.extensions;

import ncsa.gis.report.elements.MapImageReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.BooleanPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.RendererContextPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.ScenarioPropertyBuilder;

import org.apache.log4j.Logger;

public class MapImageElementEditPart extends ImageElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public MapImageElementEditPart()
    {
        super();
        logger.info("Creating map image element edit part");
    }
    
    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        // Overrides the inherited image class so this part reports MapImageReportElement as its
        // bean class.
        return MapImageReportElement.class;
    }
    
    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        // Builds its own page instead of extending the parent's, so the image location chooser
        // from ImageElementEditPart is not offered here.
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Map Image Properties");
            builder.addPropertyBuilder(new ScenarioPropertyBuilder("scenario", getCastedModel()));
            builder.addPropertyBuilder(new RendererContextPropertyBuilder("rendererContext", getCastedModel()));
            
            builder.addPropertyBuilder(new BooleanPropertyBuilder("preserveAspectRatio", "Preserve Aspect Ratio", getCastedModel()));
        }
        return builder;
    }
    
    /**
     * Initializes the figure
     */
    @Override
    protected void initFigure()
    {
        title.setText("Map Image");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
        // The cast throws a ClassCastException unless the model is a MapImageReportElement, the
        // class this part reports.
        MapImageReportElement model = (MapImageReportElement)getModel();
        model.getImageLocation();
        // The renderer context and the scenario are both checked before naming.
        if (model.getRendererContext() == null)
        {
            info.setText("No renderer context selected");
            return;
        }
        if (model.getScenario() == null)
        {
            info.setText("No scenario selected");
            return;
        }
        // Both values are non-null at this point. For example, scenario "Base" with renderer
        // context "Flood" shows "Base - Flood".
        info.setText(model.getScenario().getName() + " - " + model.getRendererContext().getName());
    }
}
