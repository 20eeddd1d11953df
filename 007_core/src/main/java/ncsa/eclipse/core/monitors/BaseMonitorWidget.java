package ncsa.eclipse.core.monitors;

/**
 * Abstract class that serves as a superclass for all monitor widget implementations.
 * 
 * <p>
 * A MonitorWidget displays its associated monitor. Widgets are created through the
 * monitor widget mapping extension point by monitor id.
 */
public abstract class BaseMonitorWidget extends AbstractCoreControlBuilder {

    /**
     * Extension point mapping monitor ids to widget implementations.
     */
    public static final String EXT_PT = "ncsa.eclipse.core.monitorWidgetMappings";

    /**
     * Null until given through the constructor or setMonitor.
     */
    protected BaseMonitor monitor;

    /**
     * Used when the widget is created through the extension point; the monitor is bound afterwards
     * with setMonitor.
     */
    public BaseMonitorWidget() {
        super();
    }

    public BaseMonitorWidget(BaseMonitor monitor) {
        this.monitor = monitor;
    }

    public void setMonitor(BaseMonitor monitor) {
        this.monitor = monitor;
    }

    public BaseMonitor getMonitor() {
        return monitor;
    }

}
