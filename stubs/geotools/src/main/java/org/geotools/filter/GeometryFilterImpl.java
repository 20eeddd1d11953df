/* Stand-in for GeoTools 2.4's org.geotools.filter.GeometryFilterImpl, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.BinarySpatialOperator;
import org.opengis.filter.spatial.Disjoint;
import org.opengis.filter.spatial.Intersects;
import org.opengis.filter.spatial.Touches;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Tests a JTS spatial relation between the left and the right geometry. A bounding-box filter
 * only tests that the envelopes meet. A missing geometry fails the test.
 */
public class GeometryFilterImpl extends AbstractFilterImpl implements GeometryFilter, BinarySpatialOperator {

	protected Expression left;

	protected Expression right;

	protected GeometryFilterImpl(short filterType) {
		super(filterType);
	}

	static GeometryFilterImpl create(short filterType) throws IllegalFilterException {
		switch (filterType) {
			case GEOMETRY_BBOX:
				return new BBoxImpl();
			case GEOMETRY_INTERSECTS:
				return new IntersectsImpl();
			case GEOMETRY_TOUCHES:
				return new TouchesImpl();
			case GEOMETRY_DISJOINT:
				return new DisjointImpl();
			case GEOMETRY_EQUALS:
			case GEOMETRY_CROSSES:
			case GEOMETRY_WITHIN:
			case GEOMETRY_CONTAINS:
			case GEOMETRY_OVERLAPS:
				// Equals, crosses, within, contains and overlaps come back as a plain
				// GeometryFilterImpl that implements no GeoAPI spatial interface of its own. In
				// GeoTools, createGeometryFilter gives each kind its own class, such as
				// ContainsImpl.
				return new GeometryFilterImpl(filterType);
			default:
				throw new IllegalFilterException("Not a geometry filter type: " + filterType);
		}
	}

	static GeometryFilterImpl create(short filterType, Expression left, Expression right) {
		try {
			GeometryFilterImpl filter = create(filterType);
			filter.left = left;
			filter.right = right;
			return filter;
		} catch (IllegalFilterException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void addLeftGeometry(Expression left) {
		this.left = left;
	}

	public void addRightGeometry(Expression right) {
		this.right = right;
	}

	public Expression getLeftGeometry() {
		return left;
	}

	public Expression getRightGeometry() {
		return right;
	}

	public Expression getExpression1() {
		return left;
	}

	public Expression getExpression2() {
		return right;
	}

	/**
	 * A side left empty stands for the evaluated feature's default geometry.
	 */
	public boolean evaluate(Object object) {
		Geometry a = left == null ? Values.toGeometry(object) : Values.geometry(left, object);
		Geometry b = right == null ? Values.toGeometry(object) : Values.geometry(right, object);
		if (a == null || b == null) {
			return false;
		}
		switch (filterType) {
			case GEOMETRY_BBOX:
				return a.getEnvelopeInternal().intersects(b.getEnvelopeInternal());
			case GEOMETRY_INTERSECTS:
				return a.intersects(b);
			case GEOMETRY_TOUCHES:
				return a.touches(b);
			case GEOMETRY_DISJOINT:
				return a.disjoint(b);
			case GEOMETRY_EQUALS:
				return a.equals(b);
			case GEOMETRY_CROSSES:
				return a.crosses(b);
			case GEOMETRY_WITHIN:
				return a.within(b);
			case GEOMETRY_CONTAINS:
				return a.contains(b);
			default:
				return a.overlaps(b);
		}
	}

	private String operator() {
		switch (filterType) {
			case GEOMETRY_BBOX:
				return "bbox";
			case GEOMETRY_INTERSECTS:
				return "intersects";
			case GEOMETRY_TOUCHES:
				return "touches";
			case GEOMETRY_DISJOINT:
				return "disjoint";
			case GEOMETRY_EQUALS:
				return "equals";
			case GEOMETRY_CROSSES:
				return "crosses";
			case GEOMETRY_WITHIN:
				return "within";
			case GEOMETRY_CONTAINS:
				return "contains";
			default:
				return "overlaps";
		}
	}

	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass() || ((GeometryFilterImpl) other).filterType != filterType) {
			return false;
		}
		GeometryFilterImpl f = (GeometryFilterImpl) other;
		return String.valueOf(left).equals(String.valueOf(f.left)) && String.valueOf(right).equals(String.valueOf(f.right));
	}

	public int hashCode() {
		return filterType * 31 + String.valueOf(left).hashCode() * 17 + String.valueOf(right).hashCode();
	}

	public String toString() {
		return "[ " + left + " " + operator() + " " + right + " ]";
	}

	static class BBoxImpl extends GeometryFilterImpl implements BBOX {
		BBoxImpl() {
			super(GEOMETRY_BBOX);
		}

		public String getPropertyName() {
			return left instanceof PropertyName ? ((PropertyName) left).getPropertyName() : null;
		}

		private Envelope box() {
			Geometry g = right == null ? null : Values.toGeometry(right.evaluate(null));
			return g == null ? new Envelope() : g.getEnvelopeInternal();
		}

		public double getMinX() {
			return box().getMinX();
		}

		public double getMinY() {
			return box().getMinY();
		}

		public double getMaxX() {
			return box().getMaxX();
		}

		public double getMaxY() {
			return box().getMaxY();
		}
	}

	static class IntersectsImpl extends GeometryFilterImpl implements Intersects {
		IntersectsImpl() {
			super(GEOMETRY_INTERSECTS);
		}
	}

	static class TouchesImpl extends GeometryFilterImpl implements Touches {
		TouchesImpl() {
			super(GEOMETRY_TOUCHES);
		}
	}

	static class DisjointImpl extends GeometryFilterImpl implements Disjoint {
		DisjointImpl() {
			super(GEOMETRY_DISJOINT);
		}
	}
}
