package ncsa.eclipse.core.interfaces;

/**
 * A Refreshable is an object that implements a refresh method.  It is similar to
 * the ScrollLockable and the LinkSelectable interfaces.
 */
public interface Refreshable {
    /**
     * Reloads or redraws the contents. A Refresher calls it once it has been given this object.
     */
    void refresh();
}
