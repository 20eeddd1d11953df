package ncsa.gis.ui.chart.types;

import org.jfree.chart.entity.ChartEntity;

/**
 * Told when the user clicks on a chart shown in a CustomChartComposite.
 */
public interface ChartClickListener {

	/**
	 * @param entity the chart entity under the mouse (an XYItemEntity for a point of an XY plot),
	 *            or null when the click hit no entity
	 */
	public void chartClicked(ChartEntity entity);
}
