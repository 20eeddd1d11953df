package ncsa.gis.listeners;

import ncsa.gis.Member;

/**
 * Callback that MemberChangedListenerSupport.fireChanged calls once for each registered listener.
 */
public interface MemberChangedListener {

	/**
	 * This is called when a Member changed
	 **/
	public void changed(Member member);
}
