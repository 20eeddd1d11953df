/* Stand-in for GeoAPI 2.1's org.opengis.filter.FilterFactory2, written from this program's callers. */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.Disjoint;
import org.opengis.filter.spatial.Intersects;
import org.opengis.filter.spatial.Touches;

import com.vividsolutions.jts.geom.Envelope;

/**
 * Adds the spatial filters on geometry expressions.
 */
public interface FilterFactory2 extends FilterFactory {

	BBOX bbox(Expression geometry, Envelope bounds);

	Intersects intersects(Expression geometry1, Expression geometry2);

	Touches touches(Expression geometry1, Expression geometry2);

	Disjoint disjoint(Expression geometry1, Expression geometry2);
}
