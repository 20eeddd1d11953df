/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types.filters), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.types.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.tools.common.exceptions.FailedComparisonException;

/**
 * A conjunction of match statements: it matches when every statement does. A clause without
 * statements matches everything.
 */
public class MatchClause {

	public static final String AND = "&&";

	private List<MatchStatement> statements = new ArrayList<MatchStatement>();

	public void addStatement(MatchStatement statement) {
		statements.add(statement);
	}

	public List<MatchStatement> getStatements() {
		return statements;
	}

	/**
	 * @see MatchStatement#matches(Object, boolean)
	 */
	public boolean matches(Map<String, Object> properties, boolean convertTypes) throws FailedComparisonException {
		for (Iterator<MatchStatement> it = statements.iterator(); it.hasNext();) {
			MatchStatement statement = it.next();
			if (!statement.matches(properties.get(statement.getField()), convertTypes))
				return false;
		}
		return true;
	}

	/**
	 * @return the statements' expression strings ordered by field; statements on the same field keep
	 *         the order they were added in.
	 */
	public List<String> getSortedStatements() {
		List<MatchStatement> sorted = new ArrayList<MatchStatement>(statements);
		Collections.sort(sorted, new Comparator<MatchStatement>() {
			public int compare(MatchStatement a, MatchStatement b) {
				return String.valueOf(a.getField()).compareTo(String.valueOf(b.getField()));
			}
		});
		List<String> result = new ArrayList<String>(sorted.size());
		for (Iterator<MatchStatement> it = sorted.iterator(); it.hasNext();)
			result.add(it.next().toExpressionString());
		return result;
	}

	/**
	 * @return the statements' expression strings joined by " &amp;&amp; ".
	 */
	public String toExpressionString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator<MatchStatement> it = statements.iterator(); it.hasNext();) {
			sb.append(it.next().toExpressionString());
			if (it.hasNext())
				sb.append(" ").append(AND).append(" ");
		}
		return sb.toString();
	}

	public String toString() {
		return toExpressionString();
	}
}
