/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Collection_MedianFunction, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;
import java.util.Arrays;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The median of a numeric expression over a collection: the middle value, or the mean of the two
 * middle values for an even count. The result holds null for a collection without numbers.
 */
public class Collection_MedianFunction {

	private Collection_MedianFunction() {
	}

	public static CalcResult calculateMedian(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		double[] values = CollectionCalc.numbers(collection, expression);
		if (values.length == 0) {
			return CollectionCalc.result(null);
		}
		Arrays.sort(values);
		int middle = values.length / 2;
		double median = values.length % 2 == 1 ? values[middle] : (values[middle - 1] + values[middle]) / 2;
		return CollectionCalc.result(Double.valueOf(median));
	}
}
