/* Stand-in for GeoTools 2.4's org.geotools.styling.Rule, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.Filter;

/**
 * Symbolizers applied to the features its filter accepts (all features when the filter is null).
 */
public interface Rule {

	String getName();

	void setName(String name);

	String getTitle();

	void setTitle(String title);

	Filter getFilter();

	void setFilter(Filter filter);

	Symbolizer[] getSymbolizers();

	void setSymbolizers(Symbolizer[] symbolizers);
}
