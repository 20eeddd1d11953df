package ncsa.analysis;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class to manage a set of listeners for analysis events. Fanout occurs in the order that listeners are
 * added.
 */
public class AnalysisListenerSupport implements AnalysisListener
{
    /**
     * List order is the notification order.
     */
    protected List<AnalysisListener> listeners = new LinkedList<AnalysisListener>();

    /**
     * Adds listener to managed set.
     *
     * @param listener new listener.
     */
    public void addAnalysisListener(AnalysisListener listener) {
        // A listener equal to one already held is ignored, so each is notified once per event.
        if ( ! listeners.contains(listener) )
            listeners.add(listener);
    }

    /**
     * Removes listener from managed set.
     *
     * @param listener listener to remove.
     */
    public void removeAnalysisListener(AnalysisListener listener) {
        listeners.remove(listener);
    }

    public void stateChanged(State state) {
        // Adding or removing listeners inside a callback makes the LinkedList iterator throw
        // ConcurrentModificationException.
        for ( AnalysisListener listener : listeners )
            listener.stateChanged(state);
    }

    public void worked(int worked, int totalWork, int increment) {
        for ( AnalysisListener listener : listeners )
            listener.worked(worked, totalWork, increment);
    }

    public void clearWorked() {
        for ( AnalysisListener listener : listeners )
            listener.clearWorked();    
    }
}
