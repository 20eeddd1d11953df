/*
 * Builds a feature iterator and stores it in the script environment under varName, which defaults
 * to feature.iterator. With a dataset list set, a MultiFeatureIterator chains one iterator per
 * dataset; otherwise the single dataset is iterated. Any failure becomes a
 * ScriptExecutionException.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.util.List;

import ncsa.analysis.types.MultiFeatureIterator;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class CreateFeatureIteratorTask extends OgreScriptTask {
	private String varName = "feature.iterator";

	// input
	private FeatureDataset featureDataset;
	/**
	 * Whenever this is non-null, wrappedExecute uses it in place of featureDataset.
	 */
	private List<Dataset> featureDatasetList;

	public CreateFeatureIteratorTask() {
	}

	@SuppressWarnings("unchecked")
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		FeatureIterator iter;
		try {
			if (featureDatasetList != null) {
				iter = new MultiFeatureIterator();
				for (Dataset dataset : featureDatasetList) {
					// Each element is cast to FeatureDataset, so any other Dataset kind fails here
					// as a failure to create the iterator.
					FeatureCollection fc = ((FeatureDataset)dataset).getFeatures();
					((MultiFeatureIterator)iter).addIterator(fc.features());
				}
			} else {
				iter = featureDataset.getFeatures().features();
			}
			environment.addOrSetEntry(varName, iter, false);
		} catch (Throwable e) {
			throw new ScriptExecutionException("Failed to create iterator", e);
		}
	}

	public FeatureDataset getFeatureDataset() {
		return featureDataset;
	}

	public void setFeatureDataset(FeatureDataset featureDataset) {
		this.featureDataset = featureDataset;
	}

	/**
	 * @param featureDatasetList the featureDatasetList to set
	 */
	public void setFeatureDataset(List<Dataset> featureDatasetList) {
		this.featureDatasetList = featureDatasetList;
		// The single-dataset setter does not clear the list, so a list set earlier still wins.
		this.featureDataset = null;
	}

	/**
	 * @return the varName
	 */
	public String getVarName() {
		return varName;
	}

	/**
	 * @param varName the varName to set
	 */
	public void setVarName(String varName) {
		this.varName = varName;
	}
}
