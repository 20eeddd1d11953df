/*
 * Wraps two in-memory feature collections, links and nodes, into a new NetworkDataset and
 * publishes it under resultKey in the script environment. Each collection is exposed through its
 * own CollectionDataStore. The link source is looked up by the feature type's name, and the node
 * source by that name plus ".nodes". The graph, geometry type, metadata and, when typeId is unset,
 * the type id all come from inputDataset. Both collections, type and inputDataset must therefore
 * be set before execution. Store lookup IO failures and environment failures are both rethrown as
 * ScriptExecutionException.
 */
package ncsa.gis.network.ogrescript.tasks;

import java.io.IOException;

import ncsa.analysis.ogrescript.tasks.core.CreateResult;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;

public class NetworkIterationCreateResult extends OgreScriptTask {

	private static final Logger logger	= Logger.getLogger(CreateResult.class);

	/**
	 * Kept only for getTypeName and setTypeName; wrappedExecute takes its lookup names from type
	 * instead.
	 */
	private String				typeName;
	
	private NetworkDataset			result;

	private String				resultKey;
	
	private String				typeId;
	
	/**
	 * Its type name selects the link source and, with ".nodes" appended, the node source.
	 */
	private FeatureType			type;

	private String				resultName;
	
	private FeatureCollection   linksFeatureCollection;
	
	private FeatureCollection   nodesFeatureCollection;
	
	/**
	 * Supplies the graph, geometry type, metadata and default type id, so it must be set before
	 * wrappedExecute runs.
	 */
	private NetworkDataset 	    inputDataset;
	
	/**
	 * Creates a NetworkDataset.
	 * <br><br>
	 * If the resultName is set, then value will be the name of the resulting dataset.<br>
	 * If the <i>typeId</i> is <i>null</i> (not set), then the resulting dataset will inherit its 
	 * parent typeId.<br>
	 */
	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		
		try {
			final DataStore collectionDataStoreLinks = new CollectionDataStore(linksFeatureCollection);
			// Example: if type's name is "roads", the links source is requested as "roads".
			FeatureSource linkFeatureSource  =  collectionDataStoreLinks.getFeatureSource(type.getTypeName());
			
			final DataStore collectionDataStoreNodes = new CollectionDataStore(nodesFeatureCollection);
			// For the same "roads" type this asks for "roads.nodes", so the nodes collection's
			// type must carry that name for the lookup to succeed.
			FeatureSource nodeFeatureSource  =  collectionDataStoreNodes.getFeatureSource(type.getTypeName()+".nodes");

			

            
            result = new NetworkDataset();
            
            // Links go through setLinkFS here, where the build task uses setFeatureSource.
            result.setLinkFS(linkFeatureSource);
            result.setNodeFS(nodeFeatureSource);
            
            result.setFeatureGeometryType(inputDataset.getFeatureGeometryType());
            
    		result.setFriendlyName(resultName != null ? resultName : "Result");
    		// The graph comes from inputDataset rather than from the two collections, so both
    		// collections are expected to match that graph's links and nodes.
    		result.setGraph(inputDataset.getGraph());
	        // Example: with typeId unset, the result takes inputDataset's type id.
	        result.setTypeId(typeId == null ? inputDataset.getTypeId() : typeId);
	        
	    	// Metadata comes from inputDataset only; the collections contribute none.
	    	result.applyMetadata(inputDataset.getMetadata());

	        // Created after the other properties are set, since the style is derived from the
	        // dataset itself.
	        result.setStyle(StyleProvider.createStyle(result));
			environment.addEntry(resultKey, result, true, false);
			
		} catch(IOException ioe) {
			// IOException can come from either getFeatureSource lookup above.
			throw new ScriptExecutionException("Failed to create result dataset", ioe);			
		} catch(EnvironmentAccessException eae) {
			throw new ScriptExecutionException("Failed to create result dataset", eae);
		}
		
	}
	
	/**
	 * Gets the typeName.
	 * 
	 * @return the typeName.
	 */
	public String getTypeName() {
	
	    return typeName;
	}

	/**
	 * Sets the typeName.
	 * 
	 * @param typeName
	 *            The typeName to set.
	 */
	public void setTypeName(String typeName) {
	
	    this.typeName = typeName;
	}

	/**
	 * Gets the result.
	 * 
	 * @return the result.
	 */
	public FeatureDataset getResult() {
	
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

	
	public FeatureCollection getLinksFeatureCollection() {
		return linksFeatureCollection;
	}

	public void setLinksFeatureCollection(FeatureCollection featureCollection) {
		this.linksFeatureCollection = featureCollection;
	}

	public FeatureCollection getNodesFeatureCollection() {
		return nodesFeatureCollection;
	}

	public void setNodesFeatureCollection(FeatureCollection nodesFeatureCollection) {
		this.nodesFeatureCollection = nodesFeatureCollection;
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

	public NetworkDataset getInputDataset() {
		return inputDataset;
	}

	public void setInputDataset(NetworkDataset inputDataset) {
		this.inputDataset = inputDataset;
	}

	public FeatureType getType() {
		return type;
	}

	public void setType(FeatureType type) {
		this.type = type;
	}

}
