package ncsa.gis.chart.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math.util.MathUtils;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * ChartData provides a way to populate JFreeChart's CategoryDataset at the same time as a 
 * counter for each set of category/series is populated. These counts are used in order to
 * calculate the mean, should that be requested as the aggregate function on the population
 * data.  
 *
 */
@SuppressWarnings("unchecked")
public class ChartData {

	public static final String AGGREGATE_SUM = "sum";
	public static final String AGGREGATE_MEAN = "mean";
	public static final String AGGREGATE_COUNT = "count";
	private static Map<String, String> translation = null;

	protected DefaultCategoryDataset jfreeChartDataset = new DefaultCategoryDataset();
	/**
	 * Counts how many values were added per series and per category; these counts drive the mean
	 * and count aggregates.
	 */
	protected Map<String, Map<String, Integer>> counts = new HashMap<String, Map<String, Integer>>();

	protected String aggregate = ChartData.AGGREGATE_SUM;
	protected boolean rangeBySeries = false;
	protected boolean roundDoubles = true;
	protected int roundDoublesToXPlaces = 2;

	public void setRangeBySeries(boolean rangeBySeries) {
		this.rangeBySeries = rangeBySeries;
	}

	public boolean getRangeBySeries() {
		return rangeBySeries;
	}

	/**
	 * Values for the same series and category add up and raise the count. Adding 3 then 4 stores 7
	 * with count 2, which the mean turns into 3.5.
	 */
	public void addValue(double value, final String series, final String category) {
		String cat = category;

		if (roundDoubles){
			// Numeric categories are rounded and rewritten by Double.toString. With 2 places,
			// "1.234" and "1.2301" both become "1.23", and "1" becomes "1.0".
			cat = tryToRoundDoubles(category);
		}
		
		Number num = null;
		try {
			num = jfreeChartDataset.getValue(series, cat);

			if (num != null) {
				value = num.doubleValue() + value;
				jfreeChartDataset.removeValue(series, cat);
			}
		} catch(UnknownKeyException e){
			// Do nothing.
		}
		jfreeChartDataset.addValue(value, series, cat);
		incrementCount(series, cat);
	}
	
	/**
	 * Categories that do not parse as doubles are returned unchanged.
	 */
	private String tryToRoundDoubles(String category) {
		try {
			double val = Double.parseDouble(category);
			val = MathUtils.round(val, roundDoublesToXPlaces);
			return Double.toString(val);
		} catch (NumberFormatException e){
			// This is fine, we're not requiring doubles in the category axis
		}
		return category;
	}

	private void incrementCount(String series, String category) {
		Map<String, Integer> countMap = counts.get(series);
		
		if (countMap == null){
			countMap = new HashMap<String, Integer>();
			counts.put(series, countMap);
		}

		Integer countObj = countMap.get(category);

		if (countObj == null){
			countObj = new Integer(0);
		}

		countMap.put(category, countObj+1);
	}
	
	public void setAggregate(String aggregate) {
		this.aggregate  = aggregate;
	}

	protected CategoryDataset getCategoryDatasets() {
		calcStats();
		return jfreeChartDataset;
	}

	/**
	 * Rewrites the dataset in place, so run it only once per filled dataset; for mean, a second
	 * call divides the stored means by the counts again. With a null or unrecognised aggregate the
	 * values stay as sums.
	 */
	@SuppressWarnings("rawtypes")
	protected void calcStats() {
		if (aggregate == null){
			return;
		}
		
		List objects = new LinkedList();

		if (aggregate.equals(AGGREGATE_SUM)){
			Map<Object, Double> categoryToDouble = new HashMap<Object, Double>();

			for (String series : counts.keySet()){
				Map<String, Integer> data = counts.get(series);
				objects.clear();
				Map<Object, String> categoryToName = new HashMap<Object, String>();

				for (String category : data.keySet()){
					Number value = jfreeChartDataset.getValue(series, category);
					jfreeChartDataset.removeValue(series, category);
					Object cat = category;

					// Attempt to translate the category into a double, so that
					// numeric categories are sorted numerically.
					try {
						double d = Double.parseDouble(category);
						cat = Double.valueOf(d);
					} catch (NumberFormatException e){
						// Do nothing, category is not numeric.
					}
					objects.add(cat);
					categoryToDouble.put(cat, value.doubleValue());
					categoryToName.put(cat, category);
				}

				// Cells are re-added in sorted order. A series whose categories mix numeric and
				// non-numeric values makes this sort throw ClassCastException.
				Collections.sort(objects);
				for (Object cat : objects){
					jfreeChartDataset.addValue(categoryToDouble.get(cat), series, categoryToName.get(cat));
				}
			}
		}

		if (aggregate.equals(AGGREGATE_MEAN)){
			Map<Object, Double> categoryToDouble = new HashMap<Object, Double>();

			for (String series : counts.keySet()){
				Map<String, Integer> countData = counts.get(series);
				objects.clear();
				Map<Object, String> categoryToName = new HashMap<Object, String>();

				for (String category : countData.keySet()){
					Integer countObj = countData.get(category);
					Number value = jfreeChartDataset.getValue(series, category);
					jfreeChartDataset.removeValue(series, category);
					Object cat = category;

					// Attempt to translate the category into a double, so that
					// numeric categories are sorted numerically.
					try {
						double d = Double.parseDouble(category);
						cat = Double.valueOf(d);
					} catch (NumberFormatException e){
						// Do nothing, cat is not numeric
					}
					objects.add(cat);
					// A total of 12.0 over a count of 3 gives 4.0.
					categoryToDouble.put(cat, value.doubleValue()/(double)countObj.intValue());
					categoryToName.put(cat, category);
				}

				Collections.sort(objects);
				for (Object cat : objects){
					jfreeChartDataset.addValue(categoryToDouble.get(cat), series, categoryToName.get(cat));
				}
			}
		}
		
		if (aggregate.equals(AGGREGATE_COUNT)){
			Map<Object, Integer> categoryToInt = new HashMap<Object, Integer>();
			
			// Categories from all series feed one list, and the original series rows are replaced
			// by a single row named by the count label.
			for (String series : counts.keySet()){
				Map<String, Integer> countData = counts.get(series);
				
				for (String category : countData.keySet()){
					Integer countObj = countData.get(category);
					jfreeChartDataset.removeValue(series, category);
					Object cat = category;

					// Attempt to translate the category into a double, so that
					// numeric categories are sorted numerically.
					try {
						double d = Double.parseDouble(category);
						cat = Double.valueOf(d);
					} catch (NumberFormatException e){
						// Do nothing, cat is not numeric
					}
					objects.add(cat);
					categoryToInt.put(cat, countObj);
				}

			} // Only add one series to the dataset, since numbers are irrespective of series
			
			Collections.sort(objects);
			for (Object cat : objects){
				jfreeChartDataset.addValue(categoryToInt.get(cat), Messages.getString("ChartData.countLabel"), cat.toString());
			}
		}
	}

	/**
	 * Runs the aggregation, then builds one dataset per series. At each of a series' categories,
	 * its dataset has a zero row for every series and its own row holds the value. For series A
	 * and B at category x, A's dataset holds A=value and B=0.
	 */
	protected Map<String, CategoryDataset> getRangedCategoryDatasets() {

		calcStats();
		Map<String, CategoryDataset> additionalRanges = new HashMap<String, CategoryDataset>();

		for (String series : counts.keySet()){
			Map<String, Integer> data = counts.get(series);

			for (String category : data.keySet()){
				Number value = AGGREGATE_COUNT.equals(aggregate) ? data.get(category) : jfreeChartDataset.getValue(series, category);
				DefaultCategoryDataset set = (DefaultCategoryDataset)additionalRanges.get(series);
				
				if (set == null){
					set = new DefaultCategoryDataset();
					additionalRanges.put(series, set);
				}
				
				// Add blank data to all the series for the current category, so that
				// every range has a slot for this category.
				for (String s1 : counts.keySet()){
					set.addValue(0, s1, category);
				}
				
				// Add the real data for the set
				set.addValue(value, series, category);				
			}
		}
		return additionalRanges;
	}
	
	/**
	 * Built on the first call and reused afterwards. Keys are the localized labels and values are
	 * the aggregate constants.
	 */
	public static Map<String, String> getAggregationTranslation() {
		if (translation == null){
			translation = new HashMap<String, String>();
			translation.put(Messages.getString("ChartData.Sum"), ChartData.AGGREGATE_SUM);
			translation.put(Messages.getString("ChartData.Mean"), ChartData.AGGREGATE_MEAN);
			translation.put(Messages.getString("ChartData.Count"), ChartData.AGGREGATE_COUNT);
		}
		return translation;
	}

	public void roundDoubles(boolean roundDoubles, int roundDoublesToXPlaces) {
		this.roundDoubles = roundDoubles;
		this.roundDoublesToXPlaces = roundDoublesToXPlaces;
	}

}
