/*
 * Callback carrying a single no-argument change notification.
 */
package ncsa.eclipse.core.listeners;

public interface IChangeListener {
    public void changed();
}
