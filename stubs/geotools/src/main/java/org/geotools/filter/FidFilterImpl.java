/* Stand-in for GeoTools 2.4's org.geotools.filter.FidFilterImpl, written from this program's callers. */
package org.geotools.filter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.geotools.feature.Feature;

/**
 * Passes the features whose id is one of the given ids.
 */
public class FidFilterImpl extends AbstractFilterImpl {

	private final Set fids = new LinkedHashSet();

	public FidFilterImpl(String fid) {
		super(FID);
		fids.add(fid);
	}

	public void addFid(String fid) {
		fids.add(fid);
	}

	public boolean evaluate(Object object) {
		return object instanceof Feature && fids.contains(((Feature) object).getID());
	}

	public boolean equals(Object other) {
		return other instanceof FidFilterImpl && ((FidFilterImpl) other).fids.equals(fids);
	}

	public int hashCode() {
		return fids.hashCode();
	}

	public String toString() {
		return "[ FID IN " + fids + " ]";
	}
}
