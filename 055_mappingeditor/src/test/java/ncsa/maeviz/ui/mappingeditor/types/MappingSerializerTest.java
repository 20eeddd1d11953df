package ncsa.maeviz.ui.mappingeditor.types;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.map.PropertyMatch;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchStatement;

import org.junit.Test;

/**
 * A range on a number field, as the building mappings hold by stories: the editor shows it as one
 * rule of the chain and saves it back as two statements on numbers, so a mapping saved unchanged
 * still matches the inventory's numbers.
 */
public class MappingSerializerTest {

	@Test
	public void numberRangeRoundTrip() throws Exception {
		MatchClause clause = new MatchClause();
		clause.addStatement(MatchStatement.fromExpressionString("String Struct_Typ EQUALS C1")); //$NON-NLS-1$
		clause.addStatement(MatchStatement.fromExpressionString("Integer No_Stories GE 4")); //$NON-NLS-1$
		clause.addStatement(MatchStatement.fromExpressionString("Integer No_Stories LE 7")); //$NON-NLS-1$
		PropertyMatch match = new PropertyMatch();
		match.setKey("STR_C1_MID"); //$NON-NLS-1$
		match.getMatchFilter().addClause(clause);
		MappingDataset mapping = new MappingDataset();
		mapping.getFilterMap().addPropertyMatch(match);

		List<RuleChain> chains = MappingSerializer.chainsFromMapping(mapping);
		assertEquals("[Struct_Typ == C1, No_Stories >= 4 and <= 7]", chains.get(0).toString()); //$NON-NLS-1$

		PropertyMatch saved = MappingSerializer.mappingFromChains(chains).getFilterMap().getPropertyMatches().get(0);
		assertEquals("STR_C1_MID", saved.getKey()); //$NON-NLS-1$
		assertEquals("[Integer No_Stories GE 4, Integer No_Stories LE 7, String Struct_Typ EQUALS C1]", //$NON-NLS-1$
				saved.getMatchFilter().getClauses().get(0).getSortedStatements().toString());
	}

	/**
	 * A quoted value entered in the editor is text even when it reads as a number, so a text
	 * field holding "2" still matches after saving.
	 */
	@Test
	public void quotedNumberSavedAsText() throws Exception {
		RuleChain chain = new RuleChain();
		chain.add(new Rule("Zone", "== '2'")); //$NON-NLS-1$ //$NON-NLS-2$
		chain.setKey("Non-Retrofit Fragility ID Code", "STR_C1"); //$NON-NLS-1$ //$NON-NLS-2$

		PropertyMatch saved = MappingSerializer.mappingFromChains(Collections.singletonList(chain)).getFilterMap()
				.getPropertyMatches().get(0);
		assertEquals("[String Zone EQUALS 2]", //$NON-NLS-1$
				saved.getMatchFilter().getClauses().get(0).getSortedStatements().toString());
	}
}
