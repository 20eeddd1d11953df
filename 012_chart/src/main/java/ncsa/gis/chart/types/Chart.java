/*
 * Contract for chart types: callers set title, axis labels, orientation and data, then get a
 * JFreeChart or a rendered image.
 */
package ncsa.gis.chart.types;

import java.awt.image.BufferedImage;

import org.jfree.chart.JFreeChart;

public interface Chart {
	
	/**
	 * Extension point id under which ChartFactory looks up chart types.
	 */
	public static final String EXT_ID = "ncsa.gis.chart.ChartType";
	public static final String HORIZONTAL = "HORIZONTAL";
	public static final String VERTICAL = "VERTICAL";
	
	
	public void setTitle(String title);
	public void setRangeLabel(String name);
	public void setDomainLabel(String name);
	public void setOrientation(String name);
	public void setChartData(ChartData dataset);
	public BufferedImage renderToImage(int width, int height);
	public JFreeChart getChart();
}
