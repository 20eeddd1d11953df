/*
 * Builds a NetworkDataset from a links dataset, a nodes dataset and a graph that the script sets
 * on the task, then publishes it in the script environment under resultKey. The links dataset
 * supplies the main feature source, geometry type and metadata, and also the type id unless typeId
 * is set. The nodes dataset gives only its feature source. Both input datasets must be set before
 * execution, because wrappedExecute reads them without null checks.
 */
package ncsa.gis.network.ogrescript.tasks;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateBuildNetworkResult extends OgreScriptTask {

	private static final Logger logger			= Logger.getLogger(CreateBuildNetworkResult.class);
	
	/**
	 * Filled by wrappedExecute and read back through getResult; each run replaces any value given
	 * to setResult.
	 */
	private NetworkDataset			result;
	private String					resultKey;
	private String					typeId;
	private String					resultName;
	
	private FeatureDataset 			linksInputDataset;
	private FeatureDataset 			nodesInputDataset;
	
	private Graph 					resultGraph;

	/**
	 * Creates a Result datasets containing NetworkGraph information.
	 * <br><br>
	 * If the resultName is set, then value will be the name of the resulting dataset.<br>
	 * If the <i>typeId</i> is <i>null</i> (not set), then the resulting dataset will inherit its 
	 * parent typeId.<br>
	 */
	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		
		try {
			
	          
            // A fresh dataset on every run, so a result published by an earlier run is not altered
            // here.
            result = new NetworkDataset();
            
            // Links feed the main feature source, while the nodes go into a separate node feature
            // source.
            result.setFeatureSource(linksInputDataset.getFeatureSource());
            result.setNodeFS(nodesInputDataset.getFeatureSource());
            // The graph is taken from resultGraph as set on the task, not built from the two
            // datasets.
            result.setGraph(resultGraph);
            
    		result.setFeatureGeometryType(linksInputDataset.getFeatureGeometryType());
    		
			// Example: with resultName unset, the friendly name becomes "Result".
			result.setFriendlyName(resultName != null ? resultName : "Result");
	        // A null typeId makes the result inherit the links dataset's type id, never the nodes
	        // dataset's.
	        result.setTypeId(typeId == null ? linksInputDataset.getTypeId() : typeId);
	        
	        result.applyMetadata(linksInputDataset.getMetadata());

	        // Set last, once the other properties are in place, since the style is created from
	        // the dataset itself.
	        result.setStyle(StyleProvider.createStyle(result));
			// An EnvironmentAccessException is rethrown as a ScriptExecutionException, while
			// runtime failures such as a null input pass through unwrapped.
			environment.addEntry(resultKey, result, true, false);
			
		} catch(EnvironmentAccessException eae) {
			throw new ScriptExecutionException("Failed to create result dataset", eae);
		}
		
	}
	
	public String getResultKey() {
		return resultKey;
	}

	/**
	 * Despite the parameter name, this stores the environment key, not the dataset.
	 */
	public void setResultKey(String result) {
		this.resultKey = result;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * Gets the result.
	 * 
	 * @return the result.
	 */
	public NetworkDataset getResult() {
	
	    return result;
	}

	/**
	 * Sets the result.
	 * 
	 * @param result
	 *            The result to set.
	 */
	public void setResult(NetworkDataset result) {
	
	    this.result = result;
	}

	public FeatureDataset getLinksInputDataset() {
		return linksInputDataset;
	}

	public void setLinksInputDataset(FeatureDataset linksInputDataset) {
		this.linksInputDataset = linksInputDataset;
	}

	public FeatureDataset getNodesInputDataset() {
		return nodesInputDataset;
	}

	public void setNodesInputDataset(FeatureDataset nodesInputDataset) {
		this.nodesInputDataset = nodesInputDataset;
	}

	public Graph getResultGraph() {
		return resultGraph;
	}

	public void setResultGraph(Graph resultGraph) {
		this.resultGraph = resultGraph;
	}

}
