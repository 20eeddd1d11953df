/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Collection_MinFunction, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The minimum of an expression over a collection.
 */
public class Collection_MinFunction {

	private Collection_MinFunction() {
	}

	/**
	 * The result holds the minimum value as read, or null for a collection without values.
	 */
	public static CalcResult calculateMin(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		return CollectionCalc.min(collection, expression);
	}
}
