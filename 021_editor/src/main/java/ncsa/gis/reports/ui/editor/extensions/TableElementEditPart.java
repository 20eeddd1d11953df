/*
 * Edit part for a plain table report element. Its property page covers scenario, dataset, the
 * fields to show and two paging flags, and its figure is titled "Table". The preview requires a
 * dataset but treats the scenario as optional. The builder is created on the first request and
 * then reused.
 */
package ncsa.gis.reports.ui.editor.extensions;

import ncsa.gis.report.elements.TableReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.BooleanPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.DatasetPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.MultiFieldSelectorPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.ScenarioPropertyBuilder;

import org.apache.log4j.Logger;

public class TableElementEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public TableElementEditPart()
    {
        super();
        logger.info("Creating table element edit part");
    }
    
    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        // This is the bean class that the editor associates with this part.
        return TableReportElement.class;
    }

    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        // The builder is created only while it is null, so repeated calls return the same page
        // builder.
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Table Properties");
            builder.addPropertyBuilder(new ScenarioPropertyBuilder("scenario", getCastedModel()));
            builder.addPropertyBuilder(new DatasetPropertyBuilder("dataset", getCastedModel()));
            // Several fields can be chosen through the "fieldIds" property. There is no grouping
            // field, unlike the summary table page.
            builder.addPropertyBuilder(new MultiFieldSelectorPropertyBuilder("fieldIds", "Fields to Show", getCastedModel()));
            // The paging flags are plain booleans edited by checkbox-style builders.
            builder.addPropertyBuilder(new BooleanPropertyBuilder("spanPages", "Span Pages", getCastedModel()));
            builder.addPropertyBuilder(new BooleanPropertyBuilder("fillSubsequentPages", 
                    "Fill Subsequent Pages", 
                    getCastedModel()));
        }
        return builder;
    }
    
    /**
     * Initializes the figure
     */
    @Override
    protected void initFigure()
    {
        title.setText("Table");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
        // The cast throws a ClassCastException if the model is not a TableReportElement.
        TableReportElement model = (TableReportElement)getModel();
        // A missing dataset is the only case that shows a message; without a scenario the preview
        // still names the dataset.
        if (model.getDataset() == null)
        {
            info.setText("No dataset selected");
            return;
        }
        // Shows "scenario name - dataset friendly name", or only the dataset name without a scenario.
        info.setText((model.getScenario() == null ? "" : model.getScenario().getName() + " - ") + model.getDataset().getFriendlyName());
    }     
}
