package ncsa.eclipse.core.monitors;

/**
 * Abstract class that serves as a superclass for all monitor implementations.
 * 
 * <p>
 * A monitor's id selects its widget through the monitor widget mapping extension point.
 */
public abstract class BaseMonitor {

    public BaseMonitor() {
    }
    
    /**
     * Key used to look up this monitor's widget in the widget mapping extension point.
     */
    public abstract String getId();
}
