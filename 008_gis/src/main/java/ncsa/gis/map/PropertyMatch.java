package ncsa.gis.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.tools.common.UserFacing;
import ncsa.tools.common.exceptions.ReflectionException;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * One rule of a MatchFilterMap: properties that pass the match filter are given the key, or the
 * map of values when the rule carries one. The filter is saved as its clauses, each a list of rules
 * in the text form of MatchStatement ("Type field OPERATOR value").
 */
public class PropertyMatch implements UserFacing
{
	private static final Logger logger = Logger.getLogger(PropertyMatch.class);

	public static final String TAG_SELF = "property-match";
	public static final String TAG_KEY = "key";
	public static final String TAG_FILTER = "match-filter";
	public static final String TAG_CLAUSE = "match-clause";
	public static final String TAG_RULE = "rule";
	public static final String TAG_MAP = "map";
	public static final String TAG_ENTRY = "entry";
	public static final String TAG_VALUE = "value";

	private String key;
	private MatchFilter matchFilter = new MatchFilter();
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public MatchFilter getMatchFilter()
	{
		return matchFilter;
	}

	public void setMatchFilter(MatchFilter matchFilter)
	{
		this.matchFilter = matchFilter;
	}

	/**
	 * Empty, never null, when the rule has only a key.
	 */
	public Map<String, String> getMap()
	{
		return map;
	}

	public void setMap(Map<String, String> map)
	{
		this.map = map;
	}

	public Element asElement()
	{
		Element e = new DefaultElement(TAG_SELF);
		if (key != null) {
			e.addAttribute(TAG_KEY, key);
		}
		Element filterElement = e.addElement(TAG_FILTER);
		for (MatchClause clause : matchFilter.getClauses()) {
			Element clauseElement = filterElement.addElement(TAG_CLAUSE);
			for (MatchStatement statement : clause.getStatements()) {
				clauseElement.addElement(TAG_RULE).setText(statement.toExpressionString());
			}
		}
		if (map != null && map.size() > 0) {
			Element mapElement = e.addElement(TAG_MAP);
			for (String k : map.keySet()) {
				Element entry = mapElement.addElement(TAG_ENTRY);
				entry.addAttribute(TAG_KEY, k);
				entry.addAttribute(TAG_VALUE, map.get(k));
			}
		}
		return e;
	}

	/**
	 * A rule that can not be read is logged and left out of its clause.
	 */
	public void initializeFromElement(Element e)
	{
		key = e.attributeValue(TAG_KEY);
		matchFilter = new MatchFilter();
		Element filterElement = e.element(TAG_FILTER);
		if (filterElement != null) {
			for (Iterator c = filterElement.elementIterator(TAG_CLAUSE); c.hasNext();) {
				MatchClause clause = new MatchClause();
				for (Iterator r = ((Element) c.next()).elementIterator(TAG_RULE); r.hasNext();) {
					String rule = ((Element) r.next()).getText();
					try {
						clause.addStatement(MatchStatement.fromExpressionString(rule));
					} catch (ReflectionException ex) {
						logger.error("Could not read rule " + rule + " of match " + key, ex);
					}
				}
				matchFilter.addClause(clause);
			}
		}
		map = new LinkedHashMap<String, String>();
		Element mapElement = e.element(TAG_MAP);
		if (mapElement != null) {
			for (Iterator i = mapElement.elementIterator(TAG_ENTRY); i.hasNext();) {
				Element entry = (Element) i.next();
				map.put(entry.attributeValue(TAG_KEY), entry.attributeValue(TAG_VALUE));
			}
		}
	}
}
