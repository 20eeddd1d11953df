/*
 * Wraps a ComputeShortestPath as an Analysis. initialize copies the network, start node, end node,
 * cost field and result name from the parameter map into that object. execute then runs it, and
 * getResults returns its datasets. initialize must run before execute, because the wrapped object
 * is configured only there.
 */
package ncsa.gis.network.analyses;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.tasks.ComputeShortestPath;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;

import org.eclipse.core.runtime.IProgressMonitor;

public class ShortestPathAnalysis extends Analysis {
  public static final String ID = ShortestPathAnalysis.class.getName();
  ComputeShortestPath compShortPath = new ComputeShortestPath();
  
  @Override
  public void execute(IProgressMonitor monitor) {
    try {
      this.compShortPath.execute(monitor);
    } catch (TaskException e) {
      // The checked TaskException is wrapped so it can pass through this method, whose signature
      // declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  @Override
  public Map<String, Dataset> getResults() {
    return this.compShortPath.getResults();
  }

  @Override
  public void initialize(IProgressMonitor monitor) {
    // Five steps of 10 units each fill the 50 declared here.
    monitor.beginTask("Initializing", 50);
    
    this.compShortPath.setNetwork(
        (NetworkDataset) ((AnalysisParameter) map.get("network")).getActualValue());
    monitor.worked(10);
    
    // Node ids arrive as strings and are parsed here, so a non-numeric value throws
    // NumberFormatException.
    String st = (String) ((AnalysisParameter) map.get("startNodeId")).getActualValue();
    
    this.compShortPath.setStartNodeId(Integer.parseInt(st));
    monitor.worked(10);
    
    String et = (String) ((AnalysisParameter) map.get("endNodeId")).getActualValue();
    // The setter takes a list, so the single end node is wrapped in a one-element list.
    List<Integer> endNodeIds = new LinkedList<Integer>();
    endNodeIds.add(Integer.parseInt(et));
    
    this.compShortPath.setEndNodeId(endNodeIds);
    monitor.worked(10);
    
    this.compShortPath.setCostField(
        (String) ((AnalysisParameter) map.get("costField")).getActualValue());
    monitor.worked(10);
    
    this.compShortPath.setResultName(
        (String) ((AnalysisParameter) map.get("resultName")).getActualValue());
    monitor.worked(10);
    
    monitor.done();
  }
  
}
