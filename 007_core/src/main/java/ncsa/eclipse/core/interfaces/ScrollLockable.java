package ncsa.eclipse.core.interfaces;

/**
 * A ScrollLockable is an object with a scrollbar who can be locked so as not to be scrolled beyond a certain location.
 * This is similar to a pane in a spreadsheet program whos header rows remain in place while you scroll through the
 * body of the sheet.  A lockable object implements an object with a scrollbar who may or may not be locked.  This is
 * different from the LinkSelectable and the Refreshable interfaces in that those other interfaces deal with linking and
 * refreshing a component.
 */
public interface ScrollLockable {
    /**
     * Determines if this object is scroll locked.
     * @return true if this object is locked for scrolling (may not be scrolled on next update if changed), false if not
     */
    public boolean isScrollLocked();

    /**
     * Changes the scroll locking for the object.
     * @param flag if true the object will be locked for scrolling (may not be scrolled on next update)
     */
    public void setScrollLock(boolean flag);
}
