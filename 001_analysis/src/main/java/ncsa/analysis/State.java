/*
 * Analysis state value pairing an int code with a display name; the static table maps the five
 * codes 0 to 4 to their names.
 */
package ncsa.analysis;

import java.util.HashMap;
import java.util.Map;

public class State
{
    public static final int NEW = 0;
    public static final int ACTIVE = 1;
    public static final int DONE = 2;
    public static final int CANCELLED = 3;
    public static final int FAILED = 4;

    public static final String S_NEW = "New";
    public static final String S_ACTIVE = "Active";
    public static final String S_DONE = "Done";
    public static final String S_CANCELLED = "Cancelled";
    public static final String S_FAILED = "Failed";

    /**
     * Filled once by the static block; toString(int) reads it and returns null for any code
     * outside 0 to 4.
     */
    static private Map<Integer, String> map = new HashMap<Integer, String>();
    static
    {
        map.put(NEW, S_NEW);
        map.put(ACTIVE, S_ACTIVE);
        map.put(DONE, S_DONE);
        map.put(CANCELLED, S_CANCELLED);
        map.put(FAILED, S_FAILED);
    }

    public int intValue = -1;
    public String stringValue = "";

    public State(int intValue, String stringValue) {
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public static String toString(int intValue) {
        return map.get(intValue);
    }
}
