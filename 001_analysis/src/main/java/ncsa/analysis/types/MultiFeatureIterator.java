/*
 * Chains several FeatureIterators into one. It yields the features of each added iterator in the
 * order they were added, and closes all of them together.
 */
package ncsa.analysis.types;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;

public class MultiFeatureIterator implements FeatureIterator {

	List <FeatureIterator> iterators = new LinkedList <FeatureIterator> ();
	int activeIterator = 0;
	
	public void close() {
		for(FeatureIterator fi : iterators) {
			fi.close();
		}		
	}

	public boolean hasNext() {
		if(iterators.size() == 0)
			return false;

		return hasNext(activeIterator);
	}
	
	/**
	 * Scans forward from aIndex for an iterator with features left, recursing once per exhausted
	 * iterator. It does not move activeIterator.
	 */
	public boolean hasNext(int aIndex) {
		FeatureIterator it = iterators.get(aIndex);
		if(it.hasNext()) {
			return true;
		} else {
			if(aIndex < (iterators.size() - 1)) {
				return hasNext(aIndex+1);
			} else {
				return false;
			}
		}
	}
	
	public Feature next() throws NoSuchElementException {
		if(!hasNext())
			throw new NoSuchElementException();

		FeatureIterator fi = iterators.get(activeIterator);
		
		// Skips exhausted iterators, and hasNext guarantees a later one still has a feature. For
		// example, with A empty and B holding two features, activeIterator moves to B and stays
		// there.
		while(!fi.hasNext()) {
			activeIterator++;
			fi = iterators.get(activeIterator);
		}
		
		return fi.next();		
	}
	
	public void addIterator(FeatureIterator fi) {
		this.iterators.add(fi);
	}

}
