/*
 * Adapts a MatchFilter so it can be used where a GeoTools Filter is expected. contains() flattens
 * a feature's properties into a map with MatchUtils and asks the current MatchFilter whether that
 * map matches. The other Filter methods return fixed values.
 */
package ncsa.gis.types;

import java.util.Map;

import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.common.types.filters.MatchFilter;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterVisitor;

/**
 * Filter that only implements contains(), delegating to a MatchFilter.
 */
public class MatchFilterFilter implements Filter {
	
    private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Mutable through the setter; each contains call uses whichever MatchFilter is set at that
	 * moment.
	 */
	private MatchFilter matchFilter;
	
	public MatchFilterFilter(MatchFilter matchFilter) {
		this.matchFilter = matchFilter;
	}

	public Object accept(FilterVisitor visitor, Object extraData) {
		return null;
	}

	public boolean evaluate(Object object) {
		return false;
	}

	public short getFilterType() {
		return 0;
	}

	public boolean contains(Feature feature) {
        Map m = MatchUtils.createPropertiesMap(feature); 
        try {
            // A comparison failure is logged and treated as no match, so it never reaches the
            // caller.
            return matchFilter.matches(m);
        } catch (FailedComparisonException e) {
            logger.error("Failed", e);
            return false;
        }
	}
	
	public Filter and(Filter filter) {
		return null;
	}

	public Filter not() {
		return null;
	}

	public Filter or(Filter filter) {
		return null;
	}

	public MatchFilter getMatchFilter() {
		return matchFilter;
	}

	public void setMatchFilter(MatchFilter matchFilter) {
		this.matchFilter = matchFilter;
	}
	
	/**
	 * Returns the fixed text "Filter" whatever MatchFilter is held.
	 */
	public String toString() {
		return "Filter";
	}

}
