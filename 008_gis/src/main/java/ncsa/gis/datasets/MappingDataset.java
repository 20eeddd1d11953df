package ncsa.gis.datasets;

import ncsa.gis.map.MatchFilterMap;
import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A dataset holding a match filter map, for example the rules that map building inventory
 * features to fragility keys. Stored in a repository as one XML file.
 */
public class MappingDataset extends AbstractDataset implements UserFacing
{
	public static final String TAG_SELF = "mapping-dataset";
	public static final String FORMAT = "mapping";

	private MatchFilterMap filterMap = new MatchFilterMap();

	public MatchFilterMap getFilterMap()
	{
		return filterMap;
	}

	public void setFilterMap(MatchFilterMap filterMap)
	{
		this.filterMap = filterMap;
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}

	public Element asElement()
	{
		Element e = new DefaultElement(TAG_SELF);
		e.add(filterMap.asElement());
		return e;
	}

	public void initializeFromElement(Element e)
	{
		filterMap = new MatchFilterMap();
		Element mapElement = e.element(MatchFilterMap.TAG_SELF);
		if (mapElement != null) {
			filterMap.initializeFromElement(mapElement);
		}
	}
}
