/*
 * Edit part for a text report element. Its page edits the text and an enable-replacements flag,
 * and its figure is titled "Text". The preview shows the element's text as it is stored.
 */
package ncsa.gis.reports.ui.editor.extensions;

import ncsa.gis.report.elements.TextReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.BooleanPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.TextPropertyBuilder;

import org.apache.log4j.Logger;

public class TextEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public TextEditPart()
    {
        super();
        logger.info("Creating text element edit part");
    }

    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        return TextReportElement.class;
    }

    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        // The page is built on the first call only and then reused.
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Text Properties");
            builder.addPropertyBuilder(new TextPropertyBuilder("text", "Text", getCastedModel()));
            builder.addPropertyBuilder(new BooleanPropertyBuilder("enableReplacements", "Enable Replacements", getCastedModel()));
        }
        return builder;
    }
    
    /**
     * Initializes the figure
     */
    @Override
    protected void initFigure()
    {
        title.setText("Text");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
        // Reads the model through getCastedModel() rather than getModel(), then casts it to
        // TextReportElement.
        String text = ((TextReportElement)getCastedModel()).getText();
        // Null and empty text both set the preview to an empty string, so info never receives
        // null, and a cleared text leaves no stale value on the figure.
        if (text != null && !text.isEmpty())
        {
            info.setText(text);    
        }
        else
        {
            info.setText("");
        }
    }     
}
