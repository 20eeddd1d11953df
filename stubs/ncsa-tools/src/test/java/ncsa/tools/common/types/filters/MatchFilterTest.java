package ncsa.tools.common.types.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.common.util.FilterUtils;

import org.junit.Test;

public class MatchFilterTest {

	private static Map<String, Object> row(String struct, Object stories) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("struct", struct);
		m.put("stories", stories);
		return m;
	}

	/** (struct == W1 && 1 <= stories < 4) || struct != W1 && stories > 10 */
	private static MatchFilter sample() {
		MatchClause low = new MatchClause();
		low.addStatement(new MatchStatement("struct", "W1", "EQUALS"));
		low.addStatement(new MatchStatement("stories", Integer.valueOf(1), ">="));
		low.addStatement(new MatchStatement("stories", Integer.valueOf(4), "<"));
		MatchClause high = new MatchClause();
		high.addStatement(new MatchStatement("struct", "W1", "!="));
		high.addStatement(new MatchStatement("stories", Double.valueOf(10), "gt"));
		MatchFilter f = new MatchFilter();
		f.addClause(low);
		f.addClause(high);
		return f;
	}

	@Test
	public void clausesAreOredAndStatementsAnded() throws Exception {
		MatchFilter f = sample();
		assertTrue(f.matches(row("W1", Integer.valueOf(3))));
		assertFalse(f.matches(row("W1", Integer.valueOf(4))));
		assertFalse(f.matches(row("W1", Integer.valueOf(12))));
		// numbers of other classes compare by value
		assertTrue(f.matches(row("C1", Long.valueOf(11))));
		assertFalse(f.matches(row("C1", Double.valueOf(10))));
		// a missing property only satisfies "not equal"
		assertFalse(f.matches(row(null, null)));
		assertTrue(new MatchFilter().matches(row("any", null)));
	}

	@Test
	public void expressionStringRebuildsTheSameFilter() throws Exception {
		MatchFilter rebuilt = FilterUtils.buildFilter(sample().toExpressionString());
		assertEquals(sample().toExpressionString(), rebuilt.toExpressionString());
		MatchStatement stories = rebuilt.getClauses().get(0).getStatements().get(1);
		assertEquals(Integer.valueOf(1), stories.getValue());
		assertTrue(rebuilt.matches(row("W1", Integer.valueOf(2))));
		assertEquals(0, FilterUtils.buildFilter("").getClauses().size());
	}

	@Test
	public void sortedStatementsGroupByFieldAndKeepTheirOrder() {
		MatchClause clause = sample().getClauses().get(0);
		assertEquals(Arrays.asList(new String[] { "Integer stories GE 1", "Integer stories LT 4", "String struct EQUALS W1" }),
				clause.getSortedStatements());
	}

	@Test
	public void textIsConvertedOnlyWhenAsked() throws Exception {
		MatchFilter f = FilterUtils.buildFilter("Double stories GE 2.5");
		try {
			f.matches(row("W1", "3"));
			fail("text against a number must fail without conversion");
		} catch (FailedComparisonException expected) {
		}
		assertTrue(f.matches(row("W1", "3"), true));
		try {
			f.matches(row("W1", "three"), true);
			fail("text that is no number can not be compared");
		} catch (FailedComparisonException expected) {
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownOperatorIsRejected() {
		new MatchStatement("stories", Integer.valueOf(1), "~");
	}
}
