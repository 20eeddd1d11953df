/* Stand-in for GeoTools 2.4's org.geotools.util.NullProgressListener, written from this program's callers. */
package org.geotools.util;

/**
 * A progress listener that ignores all progress; it is handed to feature visits that report none.
 */
public class NullProgressListener {

	/** Never cancelled. */
	public boolean isCanceled() {
		return false;
	}
}
