/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Collection_AverageFunction, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The mean of a numeric expression over a collection; the result holds null for a collection
 * without numbers.
 */
public class Collection_AverageFunction {

	private Collection_AverageFunction() {
	}

	public static CalcResult calculateAverage(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		double[] values = CollectionCalc.numbers(collection, expression);
		if (values.length == 0) {
			return CollectionCalc.result(null);
		}
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return CollectionCalc.result(Double.valueOf(sum / values.length));
	}
}
