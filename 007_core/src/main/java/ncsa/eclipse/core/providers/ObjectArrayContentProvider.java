package ncsa.eclipse.core.providers;

import java.util.Collection;

/**
 * Content provider whose input is an Object array or a collection; each item is one element.
 * Any other input, including null, gives no elements.
 */
public class ObjectArrayContentProvider extends StructuredContentAdapter {

	public Object[] getElements(Object input) {
		if (input instanceof Object[]) {
			return (Object[]) input;
		} else if (input instanceof Collection) {
			return ((Collection) input).toArray();
		} else {
			return new Object[0];
		}
	}

}
