/* Stand-in for GeoTools 2.4's org.geotools.filter.AbstractFilter, written from this program's callers. */
package org.geotools.filter;

import org.geotools.feature.Feature;
import org.opengis.filter.FilterVisitor;

/**
 * Base of the filters: a filter of a fixed kind that tests objects with evaluate.
 */
public abstract class AbstractFilterImpl implements Filter {

	protected final short filterType;

	protected AbstractFilterImpl(short filterType) {
		this.filterType = filterType;
	}

	public short getFilterType() {
		return filterType;
	}

	public boolean contains(Feature feature) {
		return evaluate(feature);
	}

	public Object accept(FilterVisitor visitor, Object extraData) {
		return visitor.visit(this, extraData);
	}
}
