package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

public abstract class ProgressContentProvider {

    // handles the issue of tracking the % of the content being loaded
    // this is helpful when displaying certain controls for a long time with no feedback
    List<ProgressContentProviderListener> listenerList = new LinkedList<ProgressContentProviderListener>();

    public interface ProgressContentProviderListener {

        void progress(int progress);

    }

    public void addProgressListener(ProgressContentProviderListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per progress
        // update.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeProgressListener(ProgressContentProviderListener listener) {
        listenerList.remove(listener);
    }

    protected void progress(int value) {
        // Listeners are called in registration order, on the thread that reports the progress.
        for (ProgressContentProviderListener listener : listenerList) {
            listener.progress(value);
        }
    }
}
