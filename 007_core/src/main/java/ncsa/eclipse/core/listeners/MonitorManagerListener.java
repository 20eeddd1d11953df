/*
 * Callbacks for a monitor being added and for a clear.
 */
package ncsa.eclipse.core.listeners;

import ncsa.eclipse.core.monitors.BaseMonitor;

public interface MonitorManagerListener {
    public void monitorAdded(BaseMonitor monitor);
    public void cleared();
}
