/* Stand-in for GeoTools 2.4's org.geotools.filter.AttributeExpressionImpl, written from this program's callers. */
package org.geotools.filter;

import org.geotools.feature.Feature;

/**
 * Reads a named attribute of a feature; null for a feature without it or for other objects.
 */
public class AttributeExpressionImpl implements AttributeExpression {

	private final String path;

	public AttributeExpressionImpl(String path) {
		this.path = path;
	}

	public String getAttributePath() {
		return path;
	}

	public String getPropertyName() {
		return path;
	}

	public Object evaluate(Object object) {
		if (object instanceof Feature) {
			Feature feature = (Feature) object;
			if (feature.getFeatureType().find(path) >= 0) {
				return feature.getAttribute(path);
			}
		}
		return null;
	}

	public Object evaluate(Object object, Class context) {
		return Values.convert(evaluate(object), context);
	}

	public boolean equals(Object other) {
		return other instanceof AttributeExpressionImpl && ((AttributeExpressionImpl) other).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path;
	}
}
