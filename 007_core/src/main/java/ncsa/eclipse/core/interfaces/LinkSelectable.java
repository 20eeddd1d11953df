package ncsa.eclipse.core.interfaces;

import org.eclipse.ui.IViewPart;

/**
 * A LinkSelectable implements an object that can be "linked" or "unlinked."
 * These are typically views who have there contents synchronized with the active
 * selection.  For example a properties view might show the properties of the
 * active selection linked to the selection or select any given object in
 * the unlinked state.
 */
public interface LinkSelectable extends IViewPart {
    boolean isLinked();

    /**
     * Switches between the linked and unlinked states.
     */
    boolean toggleLink();
}
