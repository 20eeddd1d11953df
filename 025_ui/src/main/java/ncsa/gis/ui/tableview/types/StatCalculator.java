/*
 * Computes summary statistics for one column of an ITableDataModel. The field id is first resolved
 * to a column index, then every row is read and parsed as a double. The loop accumulates min, max,
 * sum, sum of squares and a list of values, which is sorted for the median. Mean and population
 * standard deviation follow from the sums, and everything is returned in a TreeMap keyed by the
 * DatasetStatsView STAT_ strings that the view displays.
 */
package ncsa.gis.ui.tableview.types;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.tableview.views.DatasetStatsView;

import org.apache.log4j.Logger;

/**
 * Calculates summary statistics for a numeric field of a table model.
 */
public class StatCalculator {

    private final Logger logger = Logger.getLogger(getClass());

    private ITableDataModel model;

    public StatCalculator(ITableDataModel model) {
        this.model = model;
    }

    /**
     * Reads a cell through its toString form. A cell that does not parse, or is null, yields 0 and
     * still counts towards count, sum and mean; for example, cells "3", "x" and "5" give a mean of
     * 8/3.
     */
    private double getDoubleVal(int row, int col) {
        try {
            return Double.parseDouble(model.getValue(row, col).toString());
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
            logger.debug("null: " + row + "," + col, e);
        }
        return 0;
    }

    /**
     * Get stats for a field
     * 
     * @param fieldId
     * @return the statistics map, or null if the field does not exist
     */
    public Map<String, Double> getFieldStatistics(String fieldId) {
        List fields = model.getFieldIds();

        // The column index is the position of the first id equal to fieldId; staying at -1 means
        // no match, and the method returns null.
        int field = -1;
        for (int i = 0; i < fields.size(); i++) {
            if (((String) fields.get(i)).equals(fieldId)) {
                field = i;
                break;
            }
        }
        if (field == -1) {
            return null;
        }

        // min and max are seeded from row 0 and then updated by the loop, which visits row 0
        // again.
        double min = getDoubleVal(0, field);
        double max = getDoubleVal(0, field);
        double mean = 0.0;
        double median = 0.0;
        double sum = 0;
        double dev = 0.0;
        double sqrsum = 0.0;
        int count = model.getRowCount();
        List<Double> numbers = new LinkedList<Double>();

        for (int i = 0; i < count; i++) {
            double v = getDoubleVal(i, field);
            if (v > max)
                max = v;
            if (v < min)
                min = v;
            sum += v;
            sqrsum += v * v;
            numbers.add(new Double(v));
        }

        // sort array
        Collections.sort(numbers);

        // get median
        if (count == 1) {
            median = numbers.get(0);
        } else if (count == 0) {
            median = 0;
        } else if (count % 2 == 1) {
            // Five sorted values take index 2. For four values the even branch averages indices 1
            // and 2, so [1,2,3,4] gives 2.5.
            median = numbers.get(count / 2);
        } else {
            median = (numbers.get(count / 2 - 1).doubleValue() + numbers
                    .get(count / 2).doubleValue()) / 2.0;
        }

        // get deviation, avg
        if (count > 0) {
            mean = sum / count;
            // Population deviation as sqrt(E[v²] − mean²). For values 2 and 4, sqrsum 20 / 2 = 10,
            // minus mean² 9, gives 1.
            dev = java.lang.Math.sqrt((sqrsum / count) - (mean * mean));
        }

        // set up data
        Map<String, Double> results = new TreeMap<String, Double>();
        results.put(DatasetStatsView.STAT_MEAN, new Double(mean));
        results.put(DatasetStatsView.STAT_MIN, new Double(min));
        results.put(DatasetStatsView.STAT_MAX, new Double(max));
        results.put(DatasetStatsView.STAT_DEV, new Double(dev));
        results.put(DatasetStatsView.STAT_COUNT, new Double(count));
        results.put(DatasetStatsView.STAT_MEDIAN, new Double(median));
        results.put(DatasetStatsView.STAT_SUM, new Double(sum));
        return results;
    }

}
