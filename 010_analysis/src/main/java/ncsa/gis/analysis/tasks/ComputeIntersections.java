/*
 * Intersects, for each key pair in the compare set, a geometry from the first map with one from
 * the second, working part by part on multi-part geometries. Each single piece of each result is
 * recorded as one entry across three parallel lists: the first key, the second key and the piece.
 * Callers set the compare set, both maps, the latch and the monitor, run it on a worker, and read
 * the lists after the latch opens. The latch is counted down in a finally block, so a waiting
 * controller is released even if a lookup or intersection throws.
 */
package ncsa.gis.analysis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeIntersections implements Runnable {

	private final Logger logger = 
		Logger.getLogger(getClass());
	private List<String[]> compareSet;
	private HashMap<String,Geometry> fcGeom1;
	private HashMap<String,Geometry> fcGeom2;
	/**
	 * id1, id2 and intgeom grow together, so index k in all three describes the same intersection
	 * piece.
	 */
	private LinkedList<String> id1 = new LinkedList<String>();
	private LinkedList<String> id2 = new LinkedList<String>();
	private LinkedList<Geometry> intgeom = new LinkedList<Geometry>();
	private CountDownLatch latch;
	private IProgressMonitor monitor;
	
	public List<String[]> getCompareSet() {
		return compareSet;
	}

	public void setCompareSet(List<String[]> compareSet) {
		this.compareSet = compareSet;
	}

	public HashMap<String, Geometry> getFcGeom1() {
		return fcGeom1;
	}

	public void setFcGeom1(HashMap<String, Geometry> fcGeom1) {
		this.fcGeom1 = fcGeom1;
	}

	public HashMap<String, Geometry> getFcGeom2() {
		return fcGeom2;
	}

	public void setFcGeom2(HashMap<String, Geometry> fcGeom2) {
		this.fcGeom2 = fcGeom2;
	}

	public LinkedList<String> getId1() {
		return id1;
	}

	public void setId1(LinkedList<String> id1) {
		this.id1 = id1;
	}

	public LinkedList<String> getId2() {
		return id2;
	}

	public void setId2(LinkedList<String> id2) {
		this.id2 = id2;
	}

	public LinkedList<Geometry> getIntgeom() {
		return intgeom;
	}

	public void setIntgeom(LinkedList<Geometry> intgeom) {
		this.intgeom = intgeom;
	}

	public void run() {


		Geometry intersection;
		Geometry g1,g2;
		int g1parts,g2parts;

		try {
		for(String[] sArray : compareSet) {

			// Extract polygon fid's from compare set
			// ######################################
			g1 = this.fcGeom1.get(sArray[0]);
			g1parts = g1.getNumGeometries();
			g2 = this.fcGeom2.get(sArray[1]);
			g2parts = g2.getNumGeometries();

			// Every part of g1 is intersected with every part of g2; a two-part g1 and a
			// three-part g2 give six intersection calls per pair.
			for(int i=0; i<g1parts; i++) {
				Geometry g1part = g1.getGeometryN(i);
				for(int j=0; j<g2parts; j++) {
					intersection = g1part.intersection(g2.getGeometryN(j));
					if(intersection!=null) {

						// Each sub-geometry of the intersection becomes its own entry with the
						// pair's keys repeated; an intersection made of two pieces adds two
						// entries to each list.
						for(int k=0; k < intersection.getNumGeometries(); k++) {

							this.id1.add(sArray[0]);
							this.id2.add(sArray[1]);
							this.intgeom.add(intersection.getGeometryN(k));

						} 
					}
				}	
			}


			// Progress advances by one per compare-set pair, whatever the number of parts.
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

}
