/* Stand-in for GeoTools 2.4's org.geotools.gce.arcgrid.ArcGridWriteParams, written from this program's callers. */
package org.geotools.gce.arcgrid;

/**
 * ArcGrid write settings: which band of the coverage is written.
 */
public class ArcGridWriteParams {

	private int[] sourceBands;

	/** Only the first index is used, since an ASCII grid holds one band. */
	public void setSourceBands(int[] sourceBands) {
		this.sourceBands = sourceBands;
	}

	public int[] getSourceBands() {
		return sourceBands;
	}
}
