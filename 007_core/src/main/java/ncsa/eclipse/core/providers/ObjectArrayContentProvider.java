package ncsa.eclipse.core.providers;

/**
 * Content provider whose input is an Object array; each item is one element.
 * Any other input, including null, gives no elements.
 */
public class ObjectArrayContentProvider extends StructuredContentAdapter {

	public Object[] getElements(Object input) {
		if (input instanceof Object[]) {
			return (Object[]) input;
		} else {
			return new Object[0];
		}
	}

}
