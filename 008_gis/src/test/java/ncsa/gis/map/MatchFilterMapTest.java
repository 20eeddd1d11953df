/*
 * Checks that a mapping dataset's filter map survives a round trip through its element form. One
 * match keyed "wood-low-rise" requires struct_typ equal to W1 and no_stories at most 3. It is
 * written with asElement and read into a new dataset, and the copy is matched against a building's
 * properties. Two stories returns the key; five fails the LE statement and returns null.
 */
package ncsa.gis.map;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.junit.Test;

/**
 * A mapping dataset saved as MappingDatasetFactory stores it, read back and matched against
 * feature properties as the fragility mapping does.
 */
public class MatchFilterMapTest
{
	@Test
	public void savedMappingMatchesLikeTheOriginal() throws Exception
	{
		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("struct_typ", "W1", MatchStatement.EQUALS));
		clause.addStatement(new MatchStatement("no_stories", Double.valueOf(3), MatchStatement.LE));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch match = new PropertyMatch();
		match.setKey("wood-low-rise");
		match.setMatchFilter(filter);
		MappingDataset saved = new MappingDataset();
		saved.getFilterMap().addPropertyMatch(match);

		MappingDataset read = new MappingDataset();
		read.initializeFromElement(saved.asElement());

		Map<String, Object> building = new HashMap<String, Object>();
		building.put("struct_typ", "W1");
		building.put("no_stories", Double.valueOf(2));
		assertEquals("wood-low-rise", MatchUtils.findMatchedKey(building, read.getFilterMap()));
		// The same map is reused with only the story count changed, so struct_typ still matches
		// and the change in result comes from the LE statement alone.
		building.put("no_stories", Double.valueOf(5));
		assertEquals(null, MatchUtils.findMatchedKey(building, read.getFilterMap()));
	}
}
