/*
 * Analysis parameter holding a single Integer, Double, Boolean or String value, which resolve()
 * leaves as it is. asElement stores the value in one attribute whose name encodes its type.
 * initializeFromElement parses it back, so 3 written as an int reads back as Integer 3, and 2.5
 * written as a double reads back as Double 2.5. equals and hashCode combine the name with the
 * boxed value.
 */
package ncsa.gis.types;

import org.dom4j.Element;

public class AttributeParameter extends AnalysisParameter {

    public static final String TAG_SELF = "attribute-parameter";

    public static final String TAG_USER_FACING = "analysis-parameter-user-facing";

    public static final String TAG_INT = "analysis-parameter-int";

    public static final String TAG_STRING = "analysis-parameter-string";

    public static final String TAG_BOOLEAN = "analysis-parameter-boolean";

    public static final String TAG_DOUBLE = "analysis-parameter-double";

    private static final String TAG_EXT_VAL = "AttributeParameter";

    public AttributeParameter() {
        super();
    }

    public AttributeParameter(String actual) {
        setActualValue(actual);
    }

    /**
     * Primitive arguments are boxed through the matching setter, so an int becomes an Integer and
     * a double becomes a Double.
     */
    public AttributeParameter(int actual) {
        setActualValue(actual);
    }

    public AttributeParameter(double actual) {
        setActualValue(actual);
    }

    /**
     * The argument is unboxed here, so it must be non-null.
     */
    public AttributeParameter(Boolean actual) {
        setActualValue(actual.booleanValue());
    }

    /**
     * Always succeeds, because the value is given directly.
     */
    public boolean resolve() {
        // nothing to do here, attributes are already resolved
        return true;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(boolean actualValue) {
        this.actualValue = new Boolean(actualValue);
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(double actualValue) {
        this.actualValue = new Double(actualValue);
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(String actualValue) {
        this.actualValue = actualValue;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(int actualValue) {
        this.actualValue = new Integer(actualValue);
    }

    public Element asElement() {
        Element result = super.asElement();

        // The base element is renamed and tagged with the type attribute, so a reader can tell
        // which parameter class wrote it.
        result.setName(TAG_SELF);
        result.addAttribute(TAG_EXT, TAG_EXT_VAL);

        // At most one of the typed attributes is written, chosen by the runtime class; a null
        // value writes none.
        if (actualValue != null) {
            if (actualValue instanceof Integer) {
                result.addAttribute(TAG_INT, actualValue.toString());
            }

            if (actualValue instanceof String) {
                result.addAttribute(TAG_STRING, (String) actualValue);
            }

            if (actualValue instanceof Double) {
                result.addAttribute(TAG_DOUBLE, actualValue.toString());
            }

            if (actualValue instanceof Boolean) {
                result.addAttribute(TAG_BOOLEAN, actualValue.toString());
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see ncsa.gis.types.AnalysisParameter#initializeFromElement(org.dom4j.Element)
     */
    public void initializeFromElement(Element source) {
        super.initializeFromElement(source);

        String attVal;

        // Attributes are read in the order int, boolean, double, string, so if several are present
        // the later one overwrites actualValue.
        attVal = source.attributeValue(TAG_INT);
        // A missing or empty attribute is skipped, leaving actualValue as it was.
        if (attVal != null && !attVal.equals("")) {
            actualValue = Integer.parseInt(attVal);
        }

        attVal = source.attributeValue(TAG_BOOLEAN);
        if (attVal != null && !attVal.equals("")) {
            // Boolean.parseBoolean yields true only for "true" in any case.
            actualValue = Boolean.parseBoolean(attVal);
        }

        attVal = source.attributeValue(TAG_DOUBLE);
        if (attVal != null && !attVal.equals("")) {
            actualValue = Double.parseDouble(attVal);
        }

        attVal = source.attributeValue(TAG_STRING);
        if (attVal != null && !attVal.equals("")) {
            actualValue = attVal;
        }

    }

    public boolean equals(Object o) {
        if (o instanceof AttributeParameter) {
            AttributeParameter other = (AttributeParameter) o;
            if (getName() == null ? other.getName() != null : !getName().equals(other.getName())) return false;
            // Boxed values compare by type and value, so Integer 3 and Double 3.0 differ. A null
            // name or value equals only a null one.
            if (getActualValue() == null ? other.getActualValue() != null
                    : !getActualValue().equals(other.getActualValue())) return false;
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Sums the name hash and the value hash, matching the fields that equals compares.
        int result = 0;
        if (getName() != null) result += getName().hashCode();
        if (getActualValue() != null) result += getActualValue().hashCode();
        return result;
    }

}
