/*
 * Tests, for each key pair in the compare set, whether the polygon looked up by the first key
 * contains the point looked up by the second, and groups the contained point keys under their
 * polygon key. The task runs as a Runnable on a worker thread. Before run, the caller must set the
 * compare set, both geometry maps, the latch and the monitor. The latch is counted down in a
 * finally block, so a controller waiting on it is released even when the loop throws. The grouped
 * map is read back with getResultGeom after the latch opens.
 */
package ncsa.gis.analysis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeContain implements Runnable {

	private final Logger logger = 
		Logger.getLogger(getClass());
	private List<String[]> compareSet;
	private HashMap<String,Geometry> fcGeomPolygon;
	private HashMap<String,Geometry> fcGeomPoint;
	/**
	 * Maps each polygon key to the point keys it contains, in compare-set order; a repeated pair
	 * adds the point key twice.
	 */
	private Map<String,List<String>> resultGeom;
	private CountDownLatch latch;
	private IProgressMonitor monitor;

	
	public List<String[]> getCompareSet() {
		return compareSet;
	}

	public void setCompareSet(List<String[]> compareSet) {
		this.compareSet = compareSet;
	}

	public HashMap<String, Geometry> getFcGeomPolygon() {
		return fcGeomPolygon;
	}

	public void setFcGeomPolygon(HashMap<String, Geometry> fcGeomPolygon) {
		this.fcGeomPolygon = fcGeomPolygon;
	}

	public HashMap<String, Geometry> getFcGeomPoint() {
		return fcGeomPoint;
	}

	public void setFcGeomPoint(HashMap<String, Geometry> fcGeomPoint) {
		this.fcGeomPoint = fcGeomPoint;
	}


	public void run() {

		// Replaced at the start of every run, so any map passed to setResultGeom beforehand is
		// discarded.
		this.resultGeom = new HashMap<String, List<String>>();
		Geometry g1,g2;

		try {
		for(String[] sArray : compareSet) {

			// Extract point and polygon fid's from compare set
			// ################################################
			g1 = this.fcGeomPolygon.get(sArray[0]);
			// A key missing from either map yields null, and the contains call then throws, which
			// ends the loop; the finally block still counts down.
			g2 = this.fcGeomPoint.get(sArray[1]);

			// Check for containment
			// ###################

			if(g1.contains(g2) ) {

				List<String> fidList;

				// The first hit for a polygon creates its list and later hits append; for example,
				// contained pairs (A,p1), (A,p2) and (B,p1) give {A:[p1,p2], B:[p1]}.
				if(this.resultGeom.containsKey(sArray[0])) {
					fidList = this.resultGeom.get(sArray[0]);
					fidList.add(sArray[1]);
				}
				else {
					fidList = new LinkedList<String>();
					fidList.add(sArray[1]);
					this.resultGeom.put(sArray[0], fidList);
				}

			}

			// One unit per pair, contained or not; the monitor's total is set by the caller.
			monitor.worked(1);

		}

		} finally {
		// Notify control object that operation is complete.
		// #################################################
		latch.countDown();
		}

	}

	public void setLatch(CountDownLatch lock) {
		this.latch = lock;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public Map<String, List<String>> getResultGeom() {
		return resultGeom;
	}

	public void setResultGeom(Map<String, List<String>> result) {
		this.resultGeom = result;
	}


}
