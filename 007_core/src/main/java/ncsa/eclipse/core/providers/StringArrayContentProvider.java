/*
 * Turns a String array or a List of strings into viewer elements; any other input, null included,
 * gives an empty array.
 */
package ncsa.eclipse.core.providers;

import java.util.List;

public class StringArrayContentProvider extends StructuredContentAdapter {

    public Object[] getElements(Object input) {
        if (input instanceof String[]) {
            return (String[]) input;
        } else if (input instanceof List) {
            return (String[]) ((List) input).toArray(new String[0]);
        } else {
            return new String[0];
        }
    }

}
