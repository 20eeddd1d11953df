/*
 * Base for named analysis inputs whose value sits in actualValue and is prepared by resolve().
 * asElement and initializeFromElement carry only the name through an XML element. Subclasses
 * rename that element and add their value to it. toString joins name and value, so a parameter
 * named "count" holding 5 prints "count: 5".
 */
package ncsa.gis.types;

import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public abstract class AnalysisParameter implements UserFacing {

    public static final String TAG_SELF = "analysis-parameter";

    public static final String TAG_NAME = "analysis-parameter-name";

    public static final String TAG_EXT = "analysis-parameter-type";

    public static final String EXT_PT = "ncsa.gis.analysisParameterTypes";

    private String name;

    protected Object actualValue;

    abstract public boolean resolve();

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the actualValue
     */
    public Object getActualValue() {
        return actualValue;
    }

    /**
     * Declared abstract, so each concrete parameter must define its own equality.
     */
    abstract public boolean equals(Object o);

    public Element asElement() {
        Element result = new DefaultElement(TAG_SELF);

        if (result != null) {
            result.addAttribute(TAG_NAME, getName());
        }
        return result;
    }

    public void initializeFromElement(Element source) {
        // Only the name is read here; subclasses read their value after calling this.
        name = source.attributeValue(TAG_NAME);
    }

    public String toString() {
        return getName() + ": " + getActualValue();
    }

}
