/*
 * A Hashtable that never keeps an empty value: putting null, a zero-length array or an empty
 * String removes the key and returns its old value. Array values are stored as a copy, so later
 * changes to the caller's array do not reach the map.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.lang.reflect.Array;
import java.util.Hashtable;

class AutoRmHashtable extends Hashtable {
    public AutoRmHashtable() {
        super();
    }

    public Object put(Object key, Object value) {
        Object ret = null;
        // Removing rather than storing keeps isEmpty values out, so a lookup never returns null,
        // an empty array or "".
        if (isEmpty(value)) {
            ret = remove(key); // gets rid of any existing value
        } else {
            Class vclass = value.getClass();
            if (vclass.isArray()) {
                Object[] oarray = (Object[]) value;
                // The clone is shallow: the map owns the array but shares its elements.
                ret = super.put(key, oarray.clone());
            } else {
                ret = super.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Anything else counts as non-empty, so " " or a Collection with no elements is stored.
     */
    protected boolean isEmpty(Object value) {
        boolean ret = false;
        if (value == null) {
            ret = true;
        } else {
            Class vclass = value.getClass();
            if (vclass.isArray()) {
                if (Array.getLength(value) == 0) {
                    ret = true;
                }
            } else if (vclass.getName().equals("java.lang.String")) {
                String str = (String) value;
                if (str.length() == 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
