/*
 * Describes one analysis output and converts it to and from a dom4j "output" element. Key,
 * friendly name, format, phylum, geometry, a comma-separated guid list and a skip-result-creation
 * flag are stored as attributes, and properties are stored as "property" child elements. Format
 * falls back to "shapefile" whenever it is unset. Properties can be looked up by name, by type or
 * by both.
 */
package ncsa.analysis.types;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.common.UserFacing;
import ncsa.tools.common.types.Property;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class OutputDescription implements UserFacing {
	
	// UserFacing Constants
	public static final String TAG_SELF = "output";
	public static final String TAG_KEY = "key";
	public static final String TAG_FRIENDLY_NAME = "friendly-name";
	public static final String TAG_FORMAT = "format";
	
	public static final String TAG_PHYLUM = "phylum";
	public static final String TAG_GEOM = "geom";
	public static final String TAG_GUIDS = "guids";
	public static final String TAG_SKIP_CREATION = "skip-result-creation";
	
	// Property Constants
	public static final String PROPERTY_SCHEMA = "schema";

	private String key;
	private String friendlyName;
	/**
	 * initializeFromElement overwrites this default with whatever it reads, including null, and
	 * getFormat then restores "shapefile".
	 */
	private String format = "shapefile";
	private String phylum;

	private String geom;
	private boolean skipResultCreation;

	/**
	 * Kept as a list, but exposed and serialized only as a single comma-joined string.
	 */
	private List <String> guids = new LinkedList <String> ();
	private List <Property> properties = new LinkedList <Property>();
	
	public OutputDescription() {
	}
	
	public OutputDescription(Element e) {
		initializeFromElement(e);
	}
	
	// UserFacing implementation
	public Element asElement() {
		Element ret = new DefaultElement(TAG_SELF);
		
		ret.addAttribute(TAG_KEY,  key);
		ret.addAttribute(TAG_FRIENDLY_NAME, friendlyName);
		ret.addAttribute(TAG_FORMAT, format);
		ret.addAttribute(TAG_PHYLUM, phylum);
		ret.addAttribute(TAG_GEOM, geom);
		ret.addAttribute(TAG_GUIDS, asString(guids));
		// Always written out as "true" or "false".
		ret.addAttribute(TAG_SKIP_CREATION, Boolean.toString(skipResultCreation));
		
		if(properties.isEmpty())
			return ret;
		
		for(Property p : properties) 
			ret.add(p.asElement());
		
		return ret;
	}
	
	public void initializeFromElement(Element e) {
		// Any missing attribute becomes null.
		key = e.attributeValue(TAG_KEY);
		friendlyName = e.attributeValue(TAG_FRIENDLY_NAME);
		format = e.attributeValue(TAG_FORMAT);
		phylum = e.attributeValue(TAG_PHYLUM);
		
		geom = e.attributeValue(TAG_GEOM);
		guids = fromString(e.attributeValue(TAG_GUIDS));
		// An absent attribute, or any value other than "true" in any letter case, gives false.
		skipResultCreation = Boolean.parseBoolean(e.attributeValue(TAG_SKIP_CREATION));
		
		// Properties are appended to the existing list rather than replacing it, so a second call
		// on the same instance keeps the earlier ones.
		for(Iterator <Element> it = e.elementIterator("property"); it.hasNext();) {
			Element el = it.next();
			Property p = new Property();
			p.initializeFromElement(el);
			properties.add(p);
		}
	}

	/**
	 * A null input gives an empty list. Otherwise the input is split on commas, empty tokens are
	 * dropped and each token is trimmed: " a, b ,,c" gives [a, b, c]. The returned list has a
	 * fixed size.
	 */
	public static List <String> fromString(String input) {
		if(input == null)
			return new LinkedList <String> ();
		
		return Arrays.asList(StringUtils.stripAll(StringUtils.split(input, ',')));
	}
	
	private String asString(List <String> input) {
		// Joins the items with commas and no spaces, so [a, b] becomes "a,b" and an empty list
		// becomes "".
		StringBuilder sb = new StringBuilder();
		for(Iterator it = input.iterator(); it.hasNext();) {
			sb.append((String)it.next());
			if(it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}
	
	
	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFormat() {
		// A null format is replaced by "shapefile", and that value is stored in the field.
		if(format == null)
			format = "shapefile";
		
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public List <Property> getProperties() {
		return properties;
	}
	
	public void addProperty(Property property) {
		this.properties.add(property);
	}
	
	public Property getPropertyByName(String name) {
		// Returns the first property whose name matches, or null. Each property needs a non-null
		// name, or the comparison fails.
		for(Property p : properties) {
			if(p.getName().equals(name))
				return p;
		}
		return null;
	}
	
	public Property getPropertyByNameAndType(String name, String type) {
		// Returns the first property matching both name and type, or null.
		for(Property p : properties) {
			if(p.getName().equals(name) && p.getType().equals(type))
				return p;
		}
		return null;
	}
	
	public Property getPropertyByType(String type) {
		// Returns the first property whose type matches, or null.
		for(Property p : properties) {
			if(p.getType().equals(type))
				return p;
		}
		return null;
	}

	public String getPhylum() {
		return phylum;
	}

	public void setPhylum(String phylum) {
		this.phylum = phylum;
	}
	
	public String getGeom() {
		return geom;
	}
	
	public void setGeom(String geom) {
		this.geom = geom;
	}

	public String getGuids() {
		// setGuids parses its input and this getter joins it back, so "x, y" comes out as "x,y".
		return asString(guids);
	}

	public void setGuids(String guids) {
		this.guids = fromString(guids);
	}

	public boolean getSkipResultCreation() {
		return skipResultCreation;
	}

	public String toString() {
		return "[Output Description: " + getFriendlyName() + "]";
	}
}
