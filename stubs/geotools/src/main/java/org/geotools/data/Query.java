/* Stand-in for GeoTools 2.4's org.geotools.data.Query, written from this program's callers. */
package org.geotools.data;

import org.opengis.filter.Filter;

/**
 * Asks a data store for the features of one type that pass a filter.
 */
public interface Query {

	String getTypeName();

	Filter getFilter();
}
