/* Helper of the stand-in for GeoTools 2.4's Collection_* filter functions, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.feature.visitor.MaxVisitor;
import org.geotools.feature.visitor.MinVisitor;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The numbers an expression gives over a collection, and results built from them.
 */
final class CollectionCalc {

	private CollectionCalc() {
	}

	static void check(FeatureCollection collection, Expression expression) throws IllegalFilterException {
		if (collection == null || expression == null) {
			throw new IllegalFilterException("A collection and an expression are needed");
		}
	}

	/**
	 * The numeric values; values that are not numbers are skipped.
	 */
	static double[] numbers(FeatureCollection collection, Expression expression) throws IllegalFilterException {
		check(collection, expression);
		List values = new ArrayList();
		FeatureIterator i = collection.features();
		try {
			while (i.hasNext()) {
				Feature feature = i.next();
				Object value = expression.evaluate(feature);
				if (value instanceof Number) {
					values.add(value);
				} else if (value != null) {
					try {
						values.add(Double.valueOf(value.toString().trim()));
					} catch (NumberFormatException e) {
						// not a number: skipped
					}
				}
			}
		} finally {
			collection.close(i);
		}
		double[] result = new double[values.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = ((Number) values.get(k)).doubleValue();
		}
		return result;
	}

	static CalcResult min(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		check(collection, expression);
		MinVisitor visitor = new MinVisitor(expression);
		collection.accepts(visitor, null);
		return visitor.getResult();
	}

	static CalcResult max(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		check(collection, expression);
		MaxVisitor visitor = new MaxVisitor(expression);
		collection.accepts(visitor, null);
		return visitor.getResult();
	}

	static CalcResult result(final Object value) {
		return new NumberResult(value);
	}

	private static final class NumberResult implements CalcResult {
		private final Object value;

		NumberResult(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public double toDouble() {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
		}

		public List toList() {
			List list = new ArrayList();
			if (value != null) {
				list.add(value);
			}
			return list;
		}

		public String toString() {
			return String.valueOf(value);
		}
	}
}
