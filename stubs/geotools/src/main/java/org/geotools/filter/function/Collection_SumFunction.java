/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Collection_SumFunction, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The sum of a numeric expression over a collection; 0 for a collection without numbers.
 */
public class Collection_SumFunction {

	private Collection_SumFunction() {
	}

	public static CalcResult calculateSum(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		double[] values = CollectionCalc.numbers(collection, expression);
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return CollectionCalc.result(Double.valueOf(sum));
	}
}
