package ncsa.eclipse.core.interfaces;

/**
 * This interface represents a user interface element that can
 * serve as a refresh element for a table or other component.
 */
public interface Refresher {
    /**
     * Set the component contoller that redraws the 
     * component.
     * @param refreshable
     */
    public void setRefreshable(Refreshable refreshable);
    
    /**
     * Dispose any local resources used by the refresh element.
     */
    public void dispose();
 

}
