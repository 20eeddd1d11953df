package ncsa.gis.map;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * An ordered list of property matches: the first one whose filter passes a set of properties
 * gives the result (see MatchUtils). Written as a match-filter-map element.
 */
public class MatchFilterMap implements UserFacing
{
	public static final String TAG_SELF = "match-filter-map";

	private List<PropertyMatch> propertyMatches = new LinkedList<PropertyMatch>();

	public List<PropertyMatch> getPropertyMatches()
	{
		return propertyMatches;
	}

	public void addPropertyMatch(PropertyMatch match)
	{
		propertyMatches.add(match);
	}

	public Element asElement()
	{
		Element e = new DefaultElement(TAG_SELF);
		for (PropertyMatch match : propertyMatches) {
			e.add(match.asElement());
		}
		return e;
	}

	public void initializeFromElement(Element e)
	{
		propertyMatches = new LinkedList<PropertyMatch>();
		for (Iterator i = e.elementIterator(PropertyMatch.TAG_SELF); i.hasNext();) {
			PropertyMatch match = new PropertyMatch();
			match.initializeFromElement((Element) i.next());
			propertyMatches.add(match);
		}
	}
}
