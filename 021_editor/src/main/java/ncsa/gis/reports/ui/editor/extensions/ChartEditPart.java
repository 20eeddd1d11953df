/*
 * Edit part that represents a chart report element in the report editor. It reports
 * ChartReportElement as its bean class, builds a property page for scenario, dataset, axis fields,
 * aggregation and chart type, and titles its figure "Chart". Each of the six property builders is
 * bound to the model returned by getCastedModel() at the moment the page is first requested.
 */
package ncsa.gis.reports.ui.editor.extensions;

import ncsa.gis.report.elements.ChartReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.propertybuilder.ComboPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.DatasetPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.MultiFieldSelectorPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.ScenarioPropertyBuilder;
import ncsa.gis.reports.ui.editor.propertybuilder.SingleFieldSelectorPropertyBuilder;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;

import org.apache.log4j.Logger;

public class ChartEditPart extends ReportElementEditPart
{
    private final Logger logger = Logger.getLogger(getClass());
    public ChartEditPart()
    {
        super();
        logger.info("Creating chart element edit part");
    }
    
    /**
     * Gets the report element bean class
     * @return the class
     */
    @Override
	public Class<?> getReportElementClass()
    {
        return ChartReportElement.class;
    }
    
    /**
     * Gets the property page builder
     * @return the builder
     */
    @Override
    public PropertyPageBuilder getPropertyPageBuilder()
    {
        // The page is built only on the first call; later calls return the same builder instance.
        if (builder == null)
        {
            builder = new PropertyPageBuilder();
            builder.setTitleText("Chart Properties");
            // The first string passed to each builder names the model property it edits, here
            // "scenario" and "dataset".
            builder.addPropertyBuilder(new ScenarioPropertyBuilder("scenario", getCastedModel()));
            builder.addPropertyBuilder(new DatasetPropertyBuilder("dataset", getCastedModel()));
            // The X axis takes a single field, while the Y side below takes several fields.
            builder.addPropertyBuilder(new SingleFieldSelectorPropertyBuilder("XAxis", "X Axis", getCastedModel()));
            builder.addPropertyBuilder(new MultiFieldSelectorPropertyBuilder("YFields", "Fields to Show", getCastedModel()));
            // Unlike the chart type combo below, the aggregation choices come from a fixed array
            // rather than from a content provider.
            builder.addPropertyBuilder(new ComboPropertyBuilder("aggregationType", 
                    "Aggregation Type", 
                    new String[]{"count", "mean", "sum"}, 
                    getCastedModel()));
            // The chart type choices come from a BaseDescriptorContentProvider given a descriptor
            // identifier string, so they are not hard-coded here.
            ComboPropertyBuilder builder2 = new ComboPropertyBuilder("chartType",
                    "Chart Type",
                    new BaseDescriptorContentProvider(),
                    "ncsa.gis.chart.ChartType",
                    getCastedModel());
            // Pairs the descriptor content provider with its matching label provider so each chart
            // type entry is rendered.
            builder2.setLabelProvider(new BaseDescriptorLabelProvider());
            builder.addPropertyBuilder(builder2);
        }
        return builder;
    }
    
    /**
     * Initializes the figure
     */
    @Override
    protected void initFigure()
    {
        // The figure shows only this fixed title, because updatePreview sets no detail text for
        // charts.
        title.setText("Chart");
    }
    
    /**
     * Update the figure text information
     */
    @Override
    public void updatePreview()
    {
    }    
}
