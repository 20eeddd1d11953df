/* Stand-in for GeoTools 2.4's Collection_* filter functions as expressions, written from this program's callers. */
package org.geotools.filter.function;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.CalcResult;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/**
 * Collection_Max, _Min, _Sum, _Average or _Median of an expression, evaluated on a feature
 * collection; null on anything else.
 */
public class CollectionFunction implements Function {

	private final String name;

	private final Expression argument;

	/**
	 * Throws IllegalArgumentException for another name.
	 */
	public CollectionFunction(String name, Expression argument) {
		if (!name.equals("Collection_Max") && !name.equals("Collection_Min") && !name.equals("Collection_Sum")
				&& !name.equals("Collection_Average") && !name.equals("Collection_Median")) {
			throw new IllegalArgumentException("No function " + name);
		}
		this.name = name;
		this.argument = argument;
	}

	public String getName() {
		return name;
	}

	public List getParameters() {
		return Collections.singletonList(argument);
	}

	public Object evaluate(Object object) {
		if (!(object instanceof FeatureCollection)) {
			return null;
		}
		FeatureCollection collection = (FeatureCollection) object;
		CalcResult result;
		try {
			if (name.equals("Collection_Max")) {
				result = Collection_MaxFunction.calculateMax(collection, argument);
			} else if (name.equals("Collection_Min")) {
				result = Collection_MinFunction.calculateMin(collection, argument);
			} else if (name.equals("Collection_Sum")) {
				result = Collection_SumFunction.calculateSum(collection, argument);
			} else if (name.equals("Collection_Average")) {
				result = Collection_AverageFunction.calculateAverage(collection, argument);
			} else {
				result = Collection_MedianFunction.calculateMedian(collection, argument);
			}
		} catch (IOException e) {
			throw new IllegalStateException(name + " failed: " + e.getMessage(), e);
		}
		return result.getValue();
	}

	public Object evaluate(Object object, Class context) {
		Object value = evaluate(object);
		if (context == null || context.isInstance(value) || value == null) {
			return value;
		}
		if (context == String.class) {
			return value.toString();
		}
		return null;
	}

	public String toString() {
		return name + "(" + argument + ")";
	}
}
