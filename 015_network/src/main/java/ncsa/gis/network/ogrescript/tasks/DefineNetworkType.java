/*
 * Creates an empty Graph and registers it in the script environment under graphKey, so later tasks
 * can fetch it by that key. The new graph also stays readable through getWaterGraph.
 */
package ncsa.gis.network.ogrescript.tasks;

import ncsa.gis.network.datasets.Graph;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class DefineNetworkType extends OgreScriptTask {

	private Graph waterGraph;
	
	private String graphKey;
	
    protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
        
    	try {
        	
        	// A new graph on every run replaces any value given to setWaterGraph.
        	waterGraph = new Graph();

        	environment.addEntry(graphKey, waterGraph, false, true);
            
        
        } catch ( Throwable t ) {
            // Every failure, runtime errors included, is wrapped as a ScriptExecutionException.
            throw new ScriptExecutionException("Failed to create a feature type", t);
        }
    }

	/**
	 * Gets the waterGraph.
	 * 
	 * @return the waterGraph.
	 */
	public Graph getWaterGraph() {
	
	    return waterGraph;
	}

	/**
	 * Sets the waterGraph.
	 * 
	 * @param waterGraph The waterGraph to set.
	 */
	public void setWaterGraph(Graph waterGraph) {
	
	    this.waterGraph = waterGraph;
	}

	public String getGraphKey() {
		return graphKey;
	}

	public void setGraphKey(String graphKey) {
		this.graphKey = graphKey;
	}

}
