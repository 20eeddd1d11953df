/*
 * Reads features into a list and publishes it in the script environment under varName. The
 * features come either from a supplied iterator, left open so later runs continue where it
 * stopped, or from a fresh iterator over featureDataset, read to the end and closed.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class FeatureListGeneratorTask extends OgreScriptTask
{
    /**
     * Default environment key for the list.
     */
    private String varName = "feature.list";
    private FeatureDataset featureDataset;
    private FeatureIterator featureIterator;
    /**
     * Upper limit on features read per run when the iterator is supplied from outside. An iterator
     * opened here uses the collection size for that run instead.
     */
    private int count = 1000;
    
    protected void wrappedExecute( IProgressMonitor monitor ) throws ScriptExecutionException {
    	
        try {
        	List<Feature> features = new LinkedList<Feature>();
        	FeatureCollection fc = null;
        	FeatureIterator iterator = featureIterator;
        	// With a supplied iterator holding 2500 features and count 1000, three runs give lists
        	// of 1000, 1000 and 500.
        	int limit = count;
        	
        	// featureDataset is used only when no iterator is supplied, and must then be set.
        	if(featureIterator == null) {
				fc = featureDataset.getFeatures();
				iterator = fc.features();
				limit = fc.size();
        	}
			
			try {
				int nread = 0;
				while(iterator.hasNext() && nread < limit) {
					features.add(iterator.next());
					nread++;
				}
			} finally {
				// fc is set only for an iterator opened here, so a supplied iterator is never
				// closed.
				if(fc != null) fc.close(iterator);
			}

			// Replaces any list from an earlier run.
			environment.addOrSetEntry( this.varName, features, false );
           
        }
        catch( Throwable t ) {
            throw new ScriptExecutionException( "Failed to list features", t );
        }
            
    }

	public FeatureDataset getFeatureDataset() {
		return featureDataset;
	}

	public void setFeatureDataset(FeatureDataset featureDataset) {
		this.featureDataset = featureDataset;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public FeatureIterator getFeatureIterator() {
		return featureIterator;
	}

	public void setFeatureIterator(FeatureIterator featureIterator) {
		this.featureIterator = featureIterator;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}    
    
}
