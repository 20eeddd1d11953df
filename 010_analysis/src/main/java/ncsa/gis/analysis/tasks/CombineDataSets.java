package ncsa.gis.analysis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.filter.Filter;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;

/**
 * Combine two feature collections
 */
public class CombineDataSets implements Runnable {
	
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * id1, id2 and intgeom are parallel lists. Index i combines feature id1[i] of fs1, feature
	 * id2[i] of fs2 and geometry intgeom[i]. id2 and intgeom must be at least as long as id1.
	 */
	private LinkedList<String> id1 = new LinkedList<String>();
	private LinkedList<String> id2 = new LinkedList<String>();
	private LinkedList<Geometry> intgeom = new LinkedList<Geometry>();
	private FeatureSource fs1;
	private FeatureSource fs2;
	/**
	 * Attribute order must be the geometry, then the fs1 attributes without the_geom, then the fs2
	 * attributes without the_geom.
	 */
	private FeatureType newFeatureType;
	/**
	 * These caches are optional. A hit avoids a FID query on the source.
	 */
	private Map<String, Feature> cacheFeatures1;
	private Map<String, Feature> cacheFeatures2;
	private CountDownLatch latch;
	private FeatureCollection fcResult;
	private IProgressMonitor monitor;
	private Exception failure;
	
	public CombineDataSets(FeatureSource fs1, FeatureSource fs2,
			FeatureType newFeatureType){
		this.fs1=fs1;
		this.fs2=fs2;
		this.newFeatureType=newFeatureType;
	}
	
	/**
	 * @param id1 the id1 to set
	 */
	public void setId1(LinkedList<String> id1) {
		this.id1 = id1;
	}

	/**
	 * @return the id1
	 */
	public LinkedList<String> getId1() {
		return id1;
	}

	/**
	 * @param id2 the id2 to set
	 */
	public void setId2(LinkedList<String> id2) {
		this.id2 = id2;
	}

	/**
	 * @return the id2
	 */
	public LinkedList<String> getId2() {
		return id2;
	}

	/**
	 * @param intgeom the intgeom to set
	 */
	public void setIntgeom(LinkedList<Geometry> intgeom) {
		this.intgeom = intgeom;
	}

	/**
	 * @return the intgeom
	 */
	public LinkedList<Geometry> getIntgeom() {
		return intgeom;
	}
	
	/**
	 * Builds one combined feature per index. Any Exception is logged, ends the loop and is kept
	 * for getFailure, so the caller can fail instead of using the partial fcResult.
	 */
	public void run() {
		 try{
			FilterFactory ff = FilterFactoryFinder.createFilterFactory();
			// If the schema has no attribute with this name, find gives a negative index and no
			// attribute is removed.
			int geomIdx1 = fs1.getSchema().find("the_geom");
			int geomIdx2 = fs2.getSchema().find("the_geom");

			fcResult = FeatureCollections.newCollection();
			for (int i=0;i<id1.size();i++) {
				String _id1 = id1.get(i);
				String _id2 = id2.get(i);
				Geometry geom = intgeom.get(i);
				List<Object> list = new LinkedList<Object>();
				list.add(geom);

				// fs1
				Feature f1 = null;
				if(this.cacheFeatures1!=null && cacheFeatures1.containsKey(_id1))
					f1 =cacheFeatures1.get(_id1);
				else
					f1 = getFeatureById(ff,fs1,_id1);
				list.addAll(removeGeomField(geomIdx1, f1.getAttributes(null)));
				
				// fs2
				Feature f2 = null;
				if(this.cacheFeatures2!=null && cacheFeatures2.containsKey(_id2))
					f2 =cacheFeatures2.get(_id2);
				else
					f2 = getFeatureById(ff,fs2,_id2);
				list.addAll(removeGeomField(geomIdx2, f2.getAttributes(null)));
				
				Feature feature = newFeatureType.create(list.toArray());
				fcResult.add(feature);

				// The monitor may be shared, so each thread adds one unit per combined feature.
				monitor.worked(1);
			}
		}catch(Exception ex){
			logger.error("Failed to combine datasets",ex);
			failure = ex;
		}
		 
		// Sits outside the try, so it runs after normal completion or a caught Exception and
		// releases the waiting thread.
		latch.countDown();
	}
	
	/**
	 * Drops the attribute at the given index. For [geom, a, b] with index 0, the result is [a, b].
	 */
	private List<Object> removeGeomField(int geomIdx, Object[] attrobject) {
		List<Object> output = new LinkedList<Object>();
		for (int i = 0; i < attrobject.length; i++) {
			if (i != geomIdx) {
				output.add(attrobject[i]);
			}
		}
		return output;
	}

	/**
	 * Returns null when nothing matches or the query throws IOException. If several features
	 * match, the last one is returned.
	 */
	private Feature getFeatureById(FilterFactory ff,FeatureSource fs,String id){
		try {
			Filter f = ff.createFidFilter(id);
			FeatureCollection collection = fs.getFeatures(f);
			if(collection.isEmpty()){
				logger.error("Couldn't find feature with "+id+" in "+fs.getSchema().getTypeName());
				return null;
			}
			Feature feature=null;
			FeatureIterator cur = collection.features();
			try {
				while (cur.hasNext()) {
					feature = cur.next();
				}
			} finally {
				collection.close(cur);
			}
			return feature;
			
		} catch (IOException ex) {
			logger.error("Can't get feature collection with fid filter",ex);
		}
		return null;
	}

	/**
	 * Must be set before run, since run always counts it down.
	 */
	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}

	public FeatureCollection getFcResult() {
		return fcResult;
	}

	/**
	 * @return the Exception that ended run early, or null if every feature was combined
	 */
	public Exception getFailure() {
		return failure;
	}

	public void setFcResult(FeatureCollection fcResult) {
		this.fcResult = fcResult;
	}

	/**
	 * @param fs1 the fs1 to set
	 */
	public void setFs1(FeatureSource fs1) {
		this.fs1 = fs1;
	}

	/**
	 * @return the fs1
	 */
	public FeatureSource getFs1() {
		return fs1;
	}

	/**
	 * @param fs2 the fs2 to set
	 */
	public void setFs2(FeatureSource fs2) {
		this.fs2 = fs2;
	}

	/**
	 * @return the fs2
	 */
	public FeatureSource getFs2() {
		return fs2;
	}

	/**
	 * @param cacheFeatures1 the cacheFeatures1 to set
	 */
	public void setCacheFeatures1(Map<String, Feature> cacheFeatures1) {
		this.cacheFeatures1 = cacheFeatures1;
	}

	/**
	 * @return the cacheFeatures1
	 */
	public Map<String, Feature> getCacheFeatures1() {
		return cacheFeatures1;
	}

	/**
	 * @param cacheFeatures2 the cacheFeatures2 to set
	 */
	public void setCacheFeatures2(Map<String, Feature> cacheFeatures2) {
		this.cacheFeatures2 = cacheFeatures2;
	}

	/**
	 * @return the cacheFeatures2
	 */
	public Map<String, Feature> getCacheFeatures2() {
		return cacheFeatures2;
	}
	/**
	 * @param newFeatureType the newFeatureType to set
	 */
	public void setNewFeatureType(FeatureType newFeatureType) {
		this.newFeatureType = newFeatureType;
	}
	/**
	 * @return the newFeatureType
	 */
	public FeatureType getNewFeatureType() {
		return newFeatureType;
	}

	/**
	 * @param monitor the monitor to set
	 */
	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
}
