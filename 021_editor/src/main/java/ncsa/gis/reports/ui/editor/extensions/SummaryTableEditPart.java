/*
 * Edit part for a summary table element. It builds a property page for scenario, dataset, a
 * grouping field, the fields to show, per-field aggregates and two paging flags, and it titles the
 * figure "Summary Table". The preview reads the model through the TableReportElement type and
 * names the selected scenario and dataset. Each property builder is bound to getCastedModel() when
 * the page is first built.
 */
package ncsa.gis.reports.ui.editor.extensions;

import ncsa.gis.report.elements.SummaryTableReportElement;
import ncsa.gis.report.elements.TableReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.BooleanPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.DatasetPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.MultiFieldSelectorPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.ScenarioPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.SingleFieldSelectorPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.SummaryMapPropertyBuilder;

import org.apache.log4j.Logger;

public class SummaryTableEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public SummaryTableEditPart()
    {
        super();
        logger.info("Creating summary table element edit part");
    }
    
    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        return SummaryTableReportElement.class;
    }
    
    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        // The page is built once, on the first call; later calls reuse the same builder.
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Summary Table Properties");
            builder.addPropertyBuilder(new ScenarioPropertyBuilder("scenario", getCastedModel()));
            builder.addPropertyBuilder(new DatasetPropertyBuilder("dataset", getCastedModel()));
            // The model's "groupByField" property appears as "Summary Field" and holds one field,
            // unlike the multi-field "fieldIds" list below.
            builder.addPropertyBuilder(new SingleFieldSelectorPropertyBuilder("groupByField", "Summary Field", getCastedModel()));
            builder.addPropertyBuilder(new MultiFieldSelectorPropertyBuilder("fieldIds", "Fields to Show", getCastedModel()));
            // Aggregates are edited by a dedicated builder that receives only the property name
            // and the model, with no label or option list.
            builder.addPropertyBuilder(new SummaryMapPropertyBuilder("aggregates", getCastedModel()));
            // These two paging flags are the same properties that the plain table page offers.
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
        title.setText("Summary Table");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
        // The cast relies on the model being usable as a TableReportElement; otherwise it throws a
        // ClassCastException.
        TableReportElement model = (TableReportElement)getModel();
        // The dataset and the scenario are both checked before naming.
        if (model.getDataset() == null)
        {
            info.setText("No dataset selected");
            return;
        }
        // This line is reached only when a dataset is set. Unlike the plain table preview, a
        // missing scenario replaces the whole text with a message instead of just dropping the
        // prefix.
        if (model.getScenario() == null)
        {
            info.setText("No scenario selected");
            return;
        }
        // Uses the dataset's friendly name and not a plain name. For example, scenario "Base" with
        // dataset "Roads" shows "Base - Roads".
        info.setText(model.getScenario().getName() + " - " + model.getDataset().getFriendlyName());
    }    
}
