/*
 * Base for category charts: subclasses build the JFreeChart from the stored labels, orientation
 * and dataset, and this class adds the title, any extra range axes and the rendering order.
 * Callers set labels, orientation and data through the setters, then call getChart, which rebuilds
 * the chart on every call, or renderToImage, which reuses the last built chart. When a subclass
 * supports it and the data asks for it, each entry of rangeBySeries gets its own axis, dataset and
 * bar renderer at a shared plot index.
 */
package ncsa.gis.chart.types;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategorySeriesLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.util.SortOrder;

public abstract class AbstractChart implements Chart {

	private String title = "";
	private String rangeLabel;
	private String domainLabel;
	private PlotOrientation orientation = PlotOrientation.VERTICAL;
	private JFreeChart chart;
	private CategoryDataset categoryDataset;
	/**
	 * Null unless setChartData received range-by-series data; each key becomes a range axis label.
	 */
	private Map<String, CategoryDataset> rangeBySeries = null;
	
	public abstract JFreeChart setupChart(String rangeLabel, String domainLabel, PlotOrientation orientation, CategoryDataset categoryDataset);
	public abstract void initialize();

	public AbstractChart(){
		initialize();
	}
	
	public JFreeChart getChart(){
		chart = setupChart(rangeLabel, domainLabel, orientation, categoryDataset);
		chart.setTitle(title);
		if (supportsRangeBySeries() && rangeBySeries != null){
			addAdditionalSeries();
		}
		
		// Render columns and rows in ascending order so that columns in front
		// are drawn after the columns behind.
		if (chart.getPlot() instanceof CategoryPlot){
			CategoryPlot cp = chart.getCategoryPlot();
			cp.setColumnRenderingOrder(SortOrder.ASCENDING);
			cp.setRowRenderingOrder(SortOrder.ASCENDING);
		}
		
		return chart;
	}
	
	private void addAdditionalSeries() {
		CategoryPlot categoryPlot = chart.getCategoryPlot();

		int index = 0;
			// Axis indexes follow the map's key order, so index 0 replaces the primary axis,
			// dataset and renderer that setupChart made.
			for (String range : rangeBySeries.keySet()){
				CategoryDataset data = rangeBySeries.get(range);
				NumberAxis axis = new NumberAxis(range);
				axis.setLabelPaint(getColor(index));
				// This is necessary or else only the first range will be rendered
				axis.setAutoRange(true);
				
				categoryPlot.setRangeAxis(index, axis);
	        	categoryPlot.setDataset(index, data);
	        	categoryPlot.mapDatasetToRangeAxis(index, index);
	        	AbstractCategoryItemRenderer renderer = new BarRenderer();
	        	// Gives series 0 through 10 a fixed colour; index 10 falls through to pink.
	        	int i = 0;
	        	while (i<11){
	        		renderer.setSeriesPaint(i, getColor(i++));
	        	}
	        	// Don't show legend labels for additional range values. This is
	        	// a hack, but it works.
	        	if (index>0){
	        		renderer.setLegendItemLabelGenerator(new StandardCategorySeriesLabelGenerator(""));
	        	}
	        	categoryPlot.setRenderer(index, renderer);
			index++;
			}

	}

	/**
	 * Maps 0 to 9 to distinct colours; any other index, including negatives, gives pink.
	 */
	private Color getColor(int index) {
		switch (index){
		case 0: return Color.red;
		case 1: return Color.blue;
		case 2: return Color.green;
		case 3: return Color.yellow;
		case 4: return Color.orange;
		case 5: return Color.black;
		case 6: return Color.cyan;
		case 7: return Color.gray;
		case 8: return Color.magenta;
		case 9: return Color.lightGray;
		default:
		}
		return Color.pink;
	}

	public void setDomainLabel(String domainLabel){
		this.domainLabel = domainLabel;
	}
	
	public void setRangeLabel(String rangeLabel){
		this.rangeLabel = rangeLabel;
	}
	public void setTitle(String title){
		this.title = title;
	}
	/**
	 * Only an exact match of Chart.HORIZONTAL gives a horizontal plot; any other string gives
	 * vertical, and null throws NullPointerException.
	 */
	public void setOrientation(String orientString){
		if (orientString.equals(Chart.HORIZONTAL)){
			orientation = PlotOrientation.HORIZONTAL;
		} else {
			orientation = PlotOrientation.VERTICAL;
		}
	}
	
	public void setChartData(ChartData data) {
		// In the range-by-series case categoryDataset keeps its earlier value, null at first, and
		// setupChart receives that.
		if (supportsRangeBySeries() && data.getRangeBySeries()){
			rangeBySeries = data.getRangedCategoryDatasets();
		} else {
			this.categoryDataset = data.getCategoryDatasets();
		}
	}
	
	public BufferedImage renderToImage(int width, int height) {
		// Setters called after the chart is built take effect here only once getChart is called
		// again.
		if (chart == null){
			getChart();
		}
		return chart.createBufferedImage(width, height);
	}
	
	/**
	 * Specifies whether this chart type supports the rangeBySeries attribute for additional y-ranges
	 */
	protected abstract boolean supportsRangeBySeries();
}
