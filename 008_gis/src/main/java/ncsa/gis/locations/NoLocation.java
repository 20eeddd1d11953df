/*
 * Placeholder Country that reports "NONE" as its names and type and keeps no state. Its element
 * has no attributes, initializeFromElement ignores its input, and asProperty returns an empty
 * Property.
 */
package ncsa.gis.locations;

import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A placeholder location used when no location applies.
 *
 */
public class NoLocation extends Country {

    public static final String TAG_SELF = "NONE";
    /**
     * Shared instance that NoLocationFactory hands out; the public constructor still allows other
     * instances.
     */
    public static final NoLocation INSTANCE = new NoLocation();
    
	public NoLocation() {
		super();
	}

	public Element asElement() {
		return new DefaultElement(TAG_SELF);
	}

	public void initializeFromElement(Element element) {
	}

	public Property asProperty() {
		return new Property();
	}

	public Location getContainingLocation() {
		return null;
	}

	public String getFullName() {
		return TAG_SELF;
	}

	public String getShortName() {
		return TAG_SELF;
	}

	public String getSubLocationType() {
		return null;
	}

	public String getType() {
		return TAG_SELF;
	}

	public String getNameWithType() {
		return null;
	}

}
