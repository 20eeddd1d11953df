/*
 * Analysis parameter whose value is an array of Integer, String, Double or Boolean. The value is
 * already concrete, so resolve() does nothing. asElement writes one child element named after the
 * array type. Inside it is an item for each entry, carrying its index and its value.
 * initializeFromElement rebuilds the array from those items. equals and hashCode compare the name
 * together with the array contents.
 */
package ncsa.gis.types;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

public class AttributeArrayParameter extends AnalysisParameter {

    public static final String TAG_SELF = "attribute-array-parameter";

    public static final String TAG_ARRAY_ITEM = "array-item";

    public static final String TAG_ARRAY_ITEM_INDEX = "index";

    public static final String TAG_ARRAY_ITEM_VALUE = "value";

    public static final String TAG_USER_FACING = "analysis-parameter-user-facing";

    public static final String TAG_INT_ARRAY = "analysis-parameter-int-array";

    public static final String TAG_STRING_ARRAY = "analysis-parameter-string-array";

    public static final String TAG_BOOLEAN_ARRAY = "analysis-parameter-boolean-array";

    public static final String TAG_DOUBLE_ARRAY = "analysis-parameter-double-array";

    private static final String TAG_EXT_VAL = "AttributeArrayParameter";

    public AttributeArrayParameter() {
        super();
    }

    public AttributeArrayParameter(String[] actual) {
        setActualValue(actual);
    }

    public AttributeArrayParameter(Integer[] actual) {
        setActualValue(actual);
    }

    public AttributeArrayParameter(Double[] actual) {
        setActualValue(actual);
    }

    public AttributeArrayParameter(Boolean[] actual) {
        setActualValue(actual);
    }

    /**
     * Always succeeds, because the array is supplied directly through a constructor, a setter or
     * the XML.
     */
    public boolean resolve() {
        // nothing to do here, attribute arrays are already resolved
        return true;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(Boolean[] actualValue) {
        this.actualValue = actualValue;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(Double[] actualValue) {
        this.actualValue = actualValue;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(Integer[] actualValue) {
        this.actualValue = actualValue;
    }

    /**
     * @param actualValue the actualValue to set
     */
    public void setActualValue(String[] actualValue) {
        this.actualValue = actualValue;
    }

    /**
     * The base element is reused, renamed to attribute-array-parameter, and tagged with the type
     * attribute so a reader can tell which parameter class wrote it.
     */
    public Element asElement() {
        Element result = super.asElement();

        result.setName(TAG_SELF);
        result.addAttribute(TAG_EXT, TAG_EXT_VAL);

        // A null value writes no array child, so reading the element back leaves actualValue
        // unset.
        if (actualValue != null) {

            // Only one of the four instanceof checks can match. For example, Integer[]{5, 9}
            // becomes two items: index "0" with value "5", and index "1" with value "9".
            if (actualValue instanceof Integer[]) {
                Element arr = result.addElement(TAG_INT_ARRAY);
                Integer[] ints = (Integer[]) actualValue;
                for (int ii = 0; ii < ints.length; ii++) {
                    Element item = arr.addElement(TAG_ARRAY_ITEM);
                    item.addAttribute(TAG_ARRAY_ITEM_INDEX, Integer.toString(ii));
                    item.addAttribute(TAG_ARRAY_ITEM_VALUE, ints[ii].toString());
                }
            }

            if (actualValue instanceof String[]) {
                Element arr = result.addElement(TAG_STRING_ARRAY);
                String[] strings = (String[]) actualValue;
                for (int ii = 0; ii < strings.length; ii++) {
                    Element item = arr.addElement(TAG_ARRAY_ITEM);
                    item.addAttribute(TAG_ARRAY_ITEM_INDEX, Integer.toString(ii));
                    // Strings are written as item attributes, so each entry must be non-null for
                    // toString to succeed.
                    item.addAttribute(TAG_ARRAY_ITEM_VALUE, strings[ii].toString());
                }
            }

            if (actualValue instanceof Double[]) {
                Element arr = result.addElement(TAG_DOUBLE_ARRAY);
                Double[] dbls = (Double[]) actualValue;
                for (int ii = 0; ii < dbls.length; ii++) {
                    Element item = arr.addElement(TAG_ARRAY_ITEM);
                    item.addAttribute(TAG_ARRAY_ITEM_INDEX, Integer.toString(ii));
                    item.addAttribute(TAG_ARRAY_ITEM_VALUE, dbls[ii].toString());
                }
            }

            if (actualValue instanceof Boolean[]) {
                Element arr = result.addElement(TAG_BOOLEAN_ARRAY);
                Boolean[] bools = (Boolean[]) actualValue;
                for (int ii = 0; ii < bools.length; ii++) {
                    Element item = arr.addElement(TAG_ARRAY_ITEM);
                    item.addAttribute(TAG_ARRAY_ITEM_INDEX, Integer.toString(ii));
                    item.addAttribute(TAG_ARRAY_ITEM_VALUE, bools[ii].toString());
                }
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

        Element arr;

        // The four array kinds are checked in the order int, boolean, double, string, so if
        // several are present the last one found overwrites actualValue. If none is present,
        // actualValue keeps its previous value.
        arr = source.element(TAG_INT_ARRAY);
        if (arr != null) {
            List<Element> items = arr.elements();
            // The array length is the number of child items, and each value lands at the position
            // given by its index attribute. Items indexed 1 then 0 with values "7" and "4"
            // therefore give {4, 7}. Indexes must run from 0 to count minus 1, or the assignment
            // throws.
            Integer[] ints = new Integer[items.size()];
            for (Element item : items) {
                ints[Integer.parseInt(item.attributeValue(TAG_ARRAY_ITEM_INDEX))] = Integer
                    .parseInt(item.attributeValue(TAG_ARRAY_ITEM_VALUE));
            }
            actualValue = ints;
        }

        arr = source.element(TAG_BOOLEAN_ARRAY);
        if (arr != null) {
            List<Element> items = arr.elements();
            Boolean[] bools = new Boolean[items.size()];
            for (Element item : items) {
                bools[Integer.parseInt(item.attributeValue(TAG_ARRAY_ITEM_INDEX))] = Boolean
                    .parseBoolean(item.attributeValue(TAG_ARRAY_ITEM_VALUE));
            }
            actualValue = bools;
        }

        arr = source.element(TAG_DOUBLE_ARRAY);
        if (arr != null) {
            List<Element> items = arr.elements();
            Double[] dbls = new Double[items.size()];
            for (Element item : items) {
                dbls[Integer.parseInt(item.attributeValue(TAG_ARRAY_ITEM_INDEX))] = Double
                    .parseDouble(item.attributeValue(TAG_ARRAY_ITEM_VALUE));
            }
            actualValue = dbls;
        }

        arr = source.element(TAG_STRING_ARRAY);
        if (arr != null) {
            List<Element> items = arr.elements();
            String[] strings = new String[items.size()];
            for (Element item : items) {
                // String items are stored exactly as read, with no parsing.
                strings[Integer.parseInt(item.attributeValue(TAG_ARRAY_ITEM_INDEX))] = item
                    .attributeValue(TAG_ARRAY_ITEM_VALUE);
            }
            actualValue = strings;
        }
    }

    public boolean equals(Object o) {
        if (o instanceof AttributeArrayParameter) {
            AttributeArrayParameter other = (AttributeArrayParameter) o;
            // Names are compared first, and a null name matches only another null name.
            if (getName() == null ? other.getName() != null : !getName().equals(other.getName())) return false;
            // Arrays compare by contents. The content-based array hashCode matches this. A null
            // name or value equals only a null one.
            if (!Arrays.deepEquals(new Object[] { getActualValue() },
                new Object[] { other.getActualValue() })) return false;
            // Wrapping each value in a one-element array lets deepEquals compare arrays by
            // content, so two separate Integer[]{1, 2} values are equal.
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Sums the name hash and the content hash of the array, so two parameters that are equal
        // under equals get the same hash.
        int result = 0;
        if (getName() != null) result += getName().hashCode();
        if (getActualValue() != null) result += Arrays.deepHashCode(new Object[] { getActualValue() });
        return result;
    }

}
