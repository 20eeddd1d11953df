/*
 * Holds default input values for analyses as dom4j elements in a two-level map (analysis name,
 * then input name, then value element), plus a last-update time in epoch milliseconds and a
 * local-edit flag. Both setters notify listeners, set the flag and refresh the time. asElement and
 * initializeFromElement convert the set to and from a default-set element, and the synchronization
 * task compares the time and flag to decide overwrites.
 */
package ncsa.gis.defaults;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.gis.types.AbstractMember;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DefaultSet extends AbstractMember{

    private static final String TAG_SELF = "default-set";
    private static final String TAG_ANALYSIS = "analysis-defaults";
    private static final String TAG_NAME = "key";
	private static final String TAG_INPUT = "input";
	private static final String TAG_TIMESTAMP = "timestamp";
	private static final String TAG_MOD_LOCAL= "mod_local";

    // <fully qualified analysis name,<input name, Element containing value>>
    Map<String,Map<String,Element>> defaults = new HashMap<String,Map<String,Element>>();
	/**
	 * Stays 0 until a setter or initializeFromElement sets it, so a new set looks older than any
	 * stamped set.
	 */
	private long lastUpdated;
	private boolean modifiedLocal = false;
    public DefaultSet(){
        name = Integer.toString(this.hashCode());
    }

    public DefaultSet(Element e){
        this.initializeFromElement(e);
    }
    
    public void setDefaults(Map<String,Map<String,Element>> defaults){
        // Keeps the caller's map itself, so the caller's later changes reach this set without
        // notification.
        this.defaults = defaults;
        listenerList.fireChanged(this);
        modifiedLocal  = true;
        updateTimeStamp();
    }

	/**
     * @param analysis fully qualified name of analysis
     * @param input input name
     * @param value default value inside an element structure
     */
    public void setDefault(String analysis, String input, Element value) {
        Map<String, Element> infoMap = defaults.get(analysis);
        if ( infoMap == null ) {
        	infoMap = new HashMap<String,Element>();
        	defaults.put(analysis, infoMap);
        }
		infoMap.put(input,value);
        listenerList.fireChanged(this);
        modifiedLocal  = true;
        updateTimeStamp();
    }

	public void updateTimeStamp() {
		lastUpdated = new Date().getTime();
	}
	
	public boolean wasLocallyModified(){
		return modifiedLocal;
	}
    /**
     * @return the time this default set was last updated, in milliseconds since the epoch
     */
    public long getTimeStamp() {
		return lastUpdated;
	}

	/**
	 * An unknown analysis gets an empty inner map as a side effect, and asElement later writes it
	 * as an analysis-defaults element without inputs; a missing input returns null.
	 */
	public Element getDefault(String analysis, String input) {
    	Map<String,Element> infoMap = defaults.get(analysis);
    	if ( infoMap == null ) {
    		infoMap = new HashMap<String,Element>();
    		defaults.put(analysis,infoMap);
    	}
    	
    	// ok, if we don't have an existing value, return null
		return defaults.get(analysis).get(input);

    }
    
    @Override
    public Element asElement(){
    	// Value elements are cloned because dom4j will not add an element that already has a
    	// parent.
    	Element els = new DefaultElement(TAG_SELF);
    	els.addAttribute(TAG_NAME, getName());
    	els.addAttribute(TAG_TIMESTAMP, Long.toString(lastUpdated));
    	els.addAttribute(TAG_MOD_LOCAL, Boolean.toString(modifiedLocal));
    	
    	Set<String> analysisKeys = defaults.keySet();
    	Iterator aKeys = analysisKeys.iterator();
    	while ( aKeys.hasNext() ) {
    		String ak = (String) aKeys.next();
        	
        	Map<String, Element> infoMap = defaults.get(ak);
        	Element ael = els.addElement(TAG_ANALYSIS);
        	ael.addAttribute(TAG_NAME, ak);
        	
        	Set<String> inputSet = infoMap.keySet();
        	Iterator inputKeys = inputSet.iterator();
        	while ( inputKeys.hasNext() ) {
        		String ik = (String) inputKeys.next();
        		Element el = infoMap.get(ik);
        		Element iel = ael.addElement(TAG_INPUT);
        		iel.addAttribute(TAG_NAME, ik);
        		// A null value becomes an empty input element, which initializeFromElement skips,
        		// so null entries are lost on a round trip.
        		if ( el != null )
        			iel.add((Element)el.clone());
        	}
        }
    	return els;
    }  
    
    @Override
    public void initializeFromElement(Element e){
        name = e.attributeValue(TAG_NAME);
        String ts = e.attributeValue(TAG_TIMESTAMP);
        // mod_local is read only after the timestamp parses; with a missing or bad timestamp, e.g.
        // "abc", the flag keeps its value and the time becomes now.
        if ( ts != null ) {
	        try {
				lastUpdated = Long.parseLong(ts);
				modifiedLocal = Boolean.parseBoolean(e.attributeValue(TAG_MOD_LOCAL));
			} catch (NumberFormatException e1) {
				updateTimeStamp();
			}
        }else{
			updateTimeStamp();
        }
        
    	// Entries merge into the existing map, and a repeated analysis name replaces its whole
    	// inner map.
    	List<?> tasks = e.elements(TAG_ANALYSIS);
    	Iterator<?> aIt = tasks.iterator();
    	while ( aIt.hasNext() ) {
    		Map<String, Element> infoMap = new HashMap<String,Element>();
    		Element ael = (Element) aIt.next();
    		String ak = ael.attributeValue(TAG_NAME);
    		List<?> inputs = ael.elements(TAG_INPUT);
    		Iterator<?> iIt = inputs.iterator();
    		while( iIt.hasNext() ) {
    			Element iel = (Element) iIt.next();
    			List<?> values = iel.elements();
    			// Only an input's first child element is kept; inputs with no child element are
    			// left out.
    			if ( values.size() > 0 ) {
           			Element vel = (Element) values.get(0);
        			infoMap.put(iel.attributeValue(TAG_NAME), vel);
    			}
    		}
    		defaults.put(ak, infoMap);
    	}
    }

	@Override
	public void realize() {
	}

	public Map<String, Map<String, Element>> getAllDefaults() {
		// The live map is returned, so edits through it skip listeners, flag and timestamp.
		return defaults;
	}

	// Clears the locally-modified flag.
	public void resetLocallyModified() {
		// Once the flag is cleared, filterIncomingSets lets any newer incoming set of the same
		// name replace this one without prompting.
		modifiedLocal=false;
	}

	@Override
	public String toString(){
		return name;
	}
	
}
