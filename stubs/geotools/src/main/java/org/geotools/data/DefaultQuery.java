/* Stand-in for GeoTools 2.4's org.geotools.data.DefaultQuery, written from this program's callers. */
package org.geotools.data;

import org.opengis.filter.Filter;

/**
 * A query by type name and filter.
 */
public class DefaultQuery implements Query {

	private String typeName;

	private Filter filter;

	public DefaultQuery(String typeName, Filter filter) {
		this.typeName = typeName;
		this.filter = filter == null ? Filter.INCLUDE : filter;
	}

	public String getTypeName() {
		return typeName;
	}

	public Filter getFilter() {
		return filter;
	}

	public String toString() {
		return "Query[" + typeName + ", " + filter + "]";
	}
}
