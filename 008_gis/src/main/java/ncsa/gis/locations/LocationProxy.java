/*
 * Stands in for a Location known only by its name. It is built from a name or from a Property's
 * value, and writes that name back out either as a Property or as a "proxy" element with a name
 * attribute.
 */
package ncsa.gis.locations;

import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

@SuppressWarnings("serial")
public class LocationProxy extends AbstractLocation {

    public static final String TAG_SELF = "proxy";
    public static final String TAG_NAME = "name";

    public LocationProxy(Property prop) {
    	fromProperty(prop);
    }

    public LocationProxy(String name) {
    	this.name = name;
    }

    public String getFullName() {
        return this.name;
    }

    public String getShortName() {
        return this.name;
    }

    public String getSubLocationType() {
        return null;
    }

    public Location getContainingLocation() {
        return null;
    }

    public Property asProperty(){
        return new Property(TAG_SELF, this.name, "", "location");
    }

    /**
     * Only the Property's value is kept as the name; any other field of the Property is ignored.
     */
    private void fromProperty(Property p) {
        this.name = p.getValue();
    }

    public String getType() {
        return TAG_SELF;
    }

    public Element asElement() {
        Element e = new DefaultElement(TAG_SELF);
        e.addAttribute(TAG_NAME, this.name);
        return e;
    }

    public void initializeFromElement(Element element) {
        this.name = element.attributeValue(TAG_NAME);
    }

    /**
     * Returns null, whereas Country returns its name here.
     */
    public String getNameWithType() {
        return null;
    }

}
