/*
 * Holds fragility sets keyed by their ID property, with lookup indexes built lazily on any other
 * property. It converts to and from a dom4j element whose sets child holds one element per set.
 * Lookups by attribute go through getIndexedFragilitySet, which builds and caches the index on
 * first use. Indexes are snapshots: adding a set afterwards updates only the ID map.
 */
package ncsa.maeviz.datasets;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.AbstractDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.types.FragilitySet;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class FragilityDataset extends AbstractDataset implements UserFacing{
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public final String TAG_SELF = "fragility-dataset";
	public final String TAG_SETS = "fragility-dataset-sets";
	public static final String TAG_FORMAT = "fragility";
	
	public static final String HAZARD_TYPE = "DemandType";
	public static final String HAZARD_UNITS = "DemandUnits";
	public static final String CODE = "Code";
	
	public FragilityDataset(){	
		typeId = TAG_FORMAT;
	}
	
	private Map<String, FragilitySet> sets = new HashMap<String, FragilitySet>();
	/**
	 * Cache of per-attribute indexes, each mapping a property value to a set.
	 */
	private Map<String, Map<String, FragilitySet>> attMap = new HashMap<String, Map<String, FragilitySet>>();
		
	public Map<String, FragilitySet> getFragilitySets() {
		return sets;
	}
	
	public FragilitySet getIndexedFragilitySet(String attribute, String id) throws FragilityNotFoundException {
		Map<String, FragilitySet> m = attMap.get(attribute);
		
		if (m == null)
			m = buildIndex(attribute);

		// an id missing from the index is reported as a not-found fragility
		if (m.get(id) != null) 
			return m.get(id);
		else
			throw new FragilityNotFoundException("A fragility with ID = " + id + " was not found in the fragility dataset");
	}

	public FragilitySet getFragilitySet (String id) {
		return sets.get(id);
	}

	
	public void addFragilitySet(FragilitySet set) {
		addFragilitySet(sets, set, "ID");
	}
	
	public Map<String, FragilitySet> buildIndex(String attributeName) {
		Map<String, FragilitySet> m = attMap.get(attributeName);
		
		if (m == null) {
			m = new HashMap<String, FragilitySet>();
			attMap.put(attributeName, m);
		}
		
		// Calling again re-adds every current set into the existing map, so this also refreshes a
		// stale index.
		for (FragilitySet set : sets.values()) {
			addFragilitySet(m, set, attributeName);
		}
		
		return m;
	}
	
	@Override
	public Element asElement() {
		Element elem = new DefaultElement(TAG_SELF);
		Element elemSets = elem.addElement(TAG_SETS);
		
		for (String key : sets.keySet()) {
			elemSets.add(sets.get(key).asElement());
		}
		
		return elem;
	}



	@Override
	public void initializeFromElement(Element element) {
		// Requires the sets child, and each nested element becomes a set stored under its ID.
		Element elemSets = element.element(TAG_SETS);
		
		List<Element> elems = elemSets.elements();
		
		for (Element elem : elems) {
			FragilitySet set = new FragilitySet();
			set.initializeFromElement(elem);
			this.addFragilitySet(set);
		}
	}

	private void addFragilitySet(Map<String, FragilitySet> map, FragilitySet set, String attributeName) {
		// A repeated property value overwrites the earlier entry. For example, two sets with Code
		// A leave only one in the index, whichever HashMap iteration reached last.
		map.put(set.getPropertyValue(attributeName), set);
	}
	
	
	public String[] getPropertyValues(String attribute) {
		List<String> list = new LinkedList<String>();
		
		for (FragilitySet set : sets.values()) {
			String val = set.getPropertyValue(attribute);
			
			// Keeps each distinct value once, null included, in HashMap iteration order.
			if (!list.contains(val)) {
				list.add(val);
			}
		}
		return list.toArray(new String[0]);
	}
	
	@Override
	public String getDataFormat() {
		return TAG_FORMAT;
	}
}
