/*
 * A structured content provider that also holds one arbitrary value, null until it is set;
 * subclasses still supply getElements and the other provider methods.
 */
package ncsa.eclipse.core.providers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public abstract class InitialValueProvider implements IStructuredContentProvider {

    protected Object initialValue;

    public InitialValueProvider() {
        super();
    }

    /**
     * @return Returns the initialValue.
     */
    public Object getInitialValue() {
        return initialValue;
    }

    /**
     * @param initialValue
     *            The initialValue to set.
     */
    public void setInitialValue(Object initialValue) {
        this.initialValue = initialValue;
    }
}
