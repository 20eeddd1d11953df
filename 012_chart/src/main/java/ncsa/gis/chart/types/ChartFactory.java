/*
 * Creates chart objects by looking up registered chart type names under Chart.EXT_ID.
 */
package ncsa.gis.chart.types;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * ChartFactory creates chart instances from their registered chart type names.
 *
 */
public class ChartFactory {
	
	private static final Logger logger = Logger.getLogger(ChartFactory.class);
	
	public static Chart createChartFromType(String name){
		try {
			return (Chart) BaseDescriptorHelper.createNew(name, Chart.EXT_ID);
		} catch (UnknownExtensionException e) {
			// An unknown type name is logged and answered with a bar chart instead of an
			// exception.
			logger.error("Could not find the requested chart type: " + name, e);
			return new BarChart();
		}
	}
	
	public static String getDefaultChartName() {
		// Returns the registered display name of the bar chart type.
		return BaseDescriptorHelper.getDescriptor(BarChart.TAG_SELF, Chart.EXT_ID).getName();
	}
}
