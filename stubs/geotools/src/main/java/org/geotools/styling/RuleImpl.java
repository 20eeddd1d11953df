/* Stand-in for GeoTools 2.4's org.geotools.styling.RuleImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.Filter;

/**
 * Unlike GeoTools, this rule keeps no scale denominators and no else-filter flag.
 */
public class RuleImpl implements Rule {

	private String name;
	private String title;
	private Filter filter;
	private Symbolizer[] symbolizers = new Symbolizer[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Symbolizer[] getSymbolizers() {
		return symbolizers.clone();
	}

	public void setSymbolizers(Symbolizer[] symbolizers) {
		this.symbolizers = symbolizers.clone();
	}
}
