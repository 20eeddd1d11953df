package ncsa.gis.listeners;

import java.util.List;
import java.util.Vector;

import ncsa.gis.Member;

public class MemberChangedListenerSupport {
	/**
	 * Vector methods lock the Vector itself, which is also the monitor fireChanged holds. Add,
	 * remove and clear from other threads therefore wait until a notification pass ends.
	 */
	private Vector<MemberChangedListener> listenerList = new Vector<MemberChangedListener>();

	public MemberChangedListenerSupport() {
	}

	/**
	 * adds a MemberChangedListener as a listener
	 *
	 * @param listener
	 *            the MemberChangedListener to be added
	 */
	public void addChangedListener(MemberChangedListener listener) {
		// Duplicates are ignored, so each listener is notified at most once per fire.
		if (listenerList.contains(listener)) {
			return;
		}
		listenerList.add(listener);
	}

	/**
	 * Removes a MemberChangedListener as a listener
	 *
	 * @param listener
	 *            the MemberChangedListener to be removed
	 */
	public void removeChangedListener(MemberChangedListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Invokes all registered listeners directly to indicate that the given
	 * Member has changed.
	 */
	public void fireChanged(Member member) {
		synchronized (listenerList) {
			for (MemberChangedListener listener : new Vector<MemberChangedListener>(listenerList)) {
				listener.changed(member);
			}
		}
	}

	/**
	 * Remove all associated listeners.
	 */
	public void clearListeners() {
		listenerList.clear();
	}

	/**
	 * Returns a List of all of the listeners
	 *
	 * @return an List of listeners
	 */
	public List<MemberChangedListener> getListeners() {
		// Returns the live internal list, so changes made through it affect who is notified.
		return listenerList;
	}
}
