package ncsa.gis.locations;

import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A base type for a country location.
 *
 */
public abstract class Country extends AbstractLocation {

    /**
     * Extension point id; Country subclasses are created from it through the no-argument
     * constructor.
     */
    public static final String EXT_PT = "ncsa.gis.locationCountries";
    public static final String TAG_SELF = "country";
    public static final String TAG_NAME = "name";
    
	/**
     * Null constructor, used to initialize Country from an extension point.
     */
	public Country() {
		super();
	}

	public Country(String name) {
		super();
		this.name = name;
	}

	/**
     * Returns the property that can be used to recreate this Location using
     * the type "location".
     *
     * @return a Property that is used to create this object. type == location.
     *  property name == the type of location.getName()
     */
	public Property asProperty() {
		// The value is the country name. The tag "country" and type "location" identify how to
		// recreate it.
		return new Property(TAG_SELF, this.name, "", "location");
	}

	/**
	 * Countries are top level, so there is no containing location.
	 */
	public Location getContainingLocation() {
		return null;
	}

	public String getType() {
		return TAG_SELF;
	}

	public String getFullName() {
		return name;
	}

	public String getShortName() {
		return name;
	}

	public String getNameWithType() {
		return name;
	}

	/**
	 * The name goes in the TAG_NAME attribute, which initializeFromElement reads back; the two
	 * must stay in step.
	 */
	public Element asElement() {
		Element e = new DefaultElement(TAG_SELF);
		e.addAttribute(TAG_NAME, this.name);
		return e;
	}

	/**
	 * A missing name attribute leaves the name null.
	 */
	public void initializeFromElement(Element element) {
		this.name = element.attributeValue(TAG_NAME);
	}
}
