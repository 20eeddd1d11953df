/*
 * Keeps an ordered list of monitors and notifies listeners synchronously, in registration order,
 * after each add or clear. getMonitors returns the live list, so changes made through it do not
 * notify anyone.
 */
package ncsa.eclipse.core.monitors;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.listeners.MonitorManagerListener;

/**
 * Class for managing collections of monitors and notifying listeners when additional monitors 
 * get added.
 * 
 *  
 */
public class MonitorManager {
    protected List<BaseMonitor> monitors = new LinkedList<BaseMonitor>();
    protected List<MonitorManagerListener> listeners = new LinkedList<MonitorManagerListener>();

    public MonitorManager() {
    }

    public void addMonitor(BaseMonitor monitor) {
        // The same monitor may be added more than once, and each add notifies listeners again.
        monitors.add(monitor);
        fireMonitorAdded(monitor);
    }

    public void addChangeListener(MonitorManagerListener listener) {
        // Listeners, unlike monitors, are kept once each, and there is no method to remove one.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public List<BaseMonitor> getMonitors() {
        return monitors;
    }

    public void clear() {
        // Emptied before notifying, so listeners see no monitors in cleared().
        this.monitors.clear();
        fireCleared();
    }

    private void fireMonitorAdded(BaseMonitor monitor) {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
        	MonitorManagerListener listener = (MonitorManagerListener) i.next();
            listener.monitorAdded(monitor);
        }
    }

    private void fireCleared() {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
        	MonitorManagerListener listener = (MonitorManagerListener) i.next();
            listener.cleared();
        }
    }
}
