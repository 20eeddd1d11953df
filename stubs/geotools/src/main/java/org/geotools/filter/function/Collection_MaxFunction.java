/* Stand-in for GeoTools 2.4's org.geotools.filter.function.Collection_MaxFunction, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.expression.Expression;

/**
 * The maximum of an expression over a collection.
 */
public class Collection_MaxFunction {

	private Collection_MaxFunction() {
	}

	/**
	 * The result holds the maximum value as read, or null for a collection without values.
	 */
	public static CalcResult calculateMax(FeatureCollection collection, Expression expression) throws IllegalFilterException, IOException {
		return CollectionCalc.max(collection, expression);
	}
}
