package ncsa.analysis.types;

import ncsa.gis.Dataset;

/**
 * Accepts datasets, e.g. dropped onto a wizard.
 */
public interface IDatasetAcceptor {
	public String[] getAcceptedTypes();
	
	public void acceptDatasets(Dataset[] datasets);  
	/**
	 * Lets a caller test a source before handing over its datasets.
	 */
	public boolean canAccept(Object source);
}
