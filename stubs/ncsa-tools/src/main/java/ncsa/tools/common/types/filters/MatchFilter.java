/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types.filters), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.types.filters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.tools.common.exceptions.FailedComparisonException;

/**
 * A disjunction of match clauses over a map of property values: it matches when any clause does. A
 * filter without clauses matches everything. Its expression string joins the clauses with
 * " || ", see FilterUtils.buildFilter.
 */
public class MatchFilter {

	public static final String OR = "||";

	private List<MatchClause> clauses = new ArrayList<MatchClause>();

	public void addClause(MatchClause clause) {
		clauses.add(clause);
	}

	public List<MatchClause> getClauses() {
		return clauses;
	}

	/**
	 * Compares without converting values to the statements' types.
	 */
	public boolean matches(Map<String, Object> properties) throws FailedComparisonException {
		return matches(properties, false);
	}

	/**
	 * @param convertTypes whether property values of another type are converted to each statement
	 *            value's type (for example the text "12" to a number) before comparing.
	 * @throws FailedComparisonException when a statement can not compare its property's value.
	 */
	public boolean matches(Map<String, Object> properties, boolean convertTypes) throws FailedComparisonException {
		if (clauses.isEmpty())
			return true;
		for (Iterator<MatchClause> it = clauses.iterator(); it.hasNext();) {
			if (it.next().matches(properties, convertTypes))
				return true;
		}
		return false;
	}

	public String toExpressionString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator<MatchClause> it = clauses.iterator(); it.hasNext();) {
			sb.append(it.next().toExpressionString());
			if (it.hasNext())
				sb.append(" ").append(OR).append(" ");
		}
		return sb.toString();
	}

	public String toString() {
		return toExpressionString();
	}
}
