package ncsa.maeviz.netinterdep.tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.network.algorithms.PathSearch;
import ncsa.gis.network.algorithms.ShortestPathSearch;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.datasets.Node;
import ncsa.gis.network.utils.NetworkUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.commons.math.stat.descriptive.SummaryStatisticsImpl;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.PropertyIsEqualTo;

/**
 * Monte Carlo study of coupled water and power network failures. For each coupling probability in
 * alphaArray it runs numSimulation trials and records the mean and standard deviation of
 * connectivity loss and service flow ratio. The networks, the interdependency table and the result
 * table models must be set before execution.
 */
public class InterdependentNetworkAnalysis extends AnalysisBaseTask{
    private static final long serialVersionUID = -7189764821195775335L;
    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Keys into node and link value maps. The init methods copy feature attributes of the same
     * names into them.
     */
    private static String NODE_FLOW_FIELD = "flow";
    private static String NODE_TYPE_FIELD = "fltytype";
    private static String NODE_FAIL_PROB_FIELD = "ls-extensi";
    private static String LINK_FAIL_PROB_FIELD = "failprob";
    private static String LINK_COST_FIELD = "length_km";
    private static String LINK_CAPACITY_FIELD = "capacity";
    
    /**
     * Values of NODE_TYPE_FIELD. Nodes with any other type are neither sources nor sinks.
     */
    private static int GENERATOR = 0;
    private static int DISTRIBUTOR = 1;
    
    private DefaultTableModel tmWaterConnLoss;
    private DefaultTableModel tmPowerConnLoss;
    
    private DefaultTableModel tmWaterSfr;
    private DefaultTableModel tmPowerSfr;
    
    private NetworkDataset damagedWaterNetwork;
    private NetworkDataset damagedPowerNetwork;
    private TableDataset interdependencyTable;
    
    private int numSimulation;
    /**
     * Each value yields one result row, in this order.
     */
    private double[] alphaArray = {0, 0.25, 0.50, 0.75, 1.0};
    
    private DefaultTableModel resultWaterConnectionLoss;
    private DefaultTableModel resultPowerConnectionLoss;
    
    private DefaultTableModel resultWaterServiceFlowReduction;
    private DefaultTableModel resultPowerServiceFlowReduction;
    
	private DefaultTableModel resultWaterPerformanceReliability;
    private DefaultTableModel resultPowerPerformanceReliability;
    
    private boolean debug = false;

	/**
	 * @return the damagedWaterNetwork
	 */
	public NetworkDataset getDamagedWaterNetwork() {
		return damagedWaterNetwork;
	}

	/**
	 * Number of trials per alpha value.
	 */
	public int getNumSimulation() {
		return numSimulation;
	}

	public void setNumSimulation(int numSimulation) {
		this.numSimulation = numSimulation;
	}

	/**
	 * @param damagedWaterNetwork the damagedWaterNetwork to set
	 */
	public void setDamagedWaterNetwork(NetworkDataset damagedWaterNetwork) {
		this.damagedWaterNetwork = damagedWaterNetwork;
	}

	/**
	 * @return the damagedPowerNetwork
	 */
	public NetworkDataset getDamagedPowerNetwork() {
		return damagedPowerNetwork;
	}

	/**
	 * @param damagedPowerNetwork the damagedPowerNetwork to set
	 */
	public void setDamagedPowerNetwork(NetworkDataset damagedPowerNetwork) {
		this.damagedPowerNetwork = damagedPowerNetwork;
	}

	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		// Must run first. Every later step reads type, flow, cost, capacity and failure values
		// from the node and link value maps these fill in.
		initWaterNetwork();
		initPowerNetwork();
		
		//compute connectivity before failures (i.e. number of generators reaching each distributor)
		Map<Integer, Integer> beforeConnWater = analyzeConnectivity(damagedWaterNetwork.getGraph());
		// Keys are the baseline distributor ids. computeConnLoss fills an entry for each of them,
		// so the per-node lookup below never gets null.
		Map<Integer, SummaryStatisticsImpl> statsWater = new HashMap<Integer, SummaryStatisticsImpl>();
		for(int i : beforeConnWater.keySet()){
			statsWater.put(i, new SummaryStatisticsImpl());
		}
		
		Map<Integer, Integer> beforeConnPower = analyzeConnectivity(damagedPowerNetwork.getGraph());
		Map<Integer, SummaryStatisticsImpl> statsPower = new HashMap<Integer, SummaryStatisticsImpl>();
		for(int i : beforeConnPower.keySet()){
			statsPower.put(i, new SummaryStatisticsImpl());
		}
		List<Double[]> connLossWaterRows = new LinkedList<Double[]>();
		List<Double[]> connLossPowerRows = new LinkedList<Double[]>();
		List<Double[]> sfrWaterRows = new LinkedList<Double[]>();
		List<Double[]> sfrPowerRows = new LinkedList<Double[]>();
		
		// Unseeded, so repeated runs give different results.
		Random rand = new Random();
		
		for(double alpha : alphaArray){
			for(int i : statsWater.keySet()){
				// Cleared per alpha so each alpha's per-node means cover only its own trials.
				statsWater.get(i).clear();
			}
			for(int i : statsPower.keySet()){
				statsPower.get(i).clear();
			}
			SummaryStatisticsImpl summaryWaterConnectivityLoss = new SummaryStatisticsImpl();
			summaryWaterConnectivityLoss.clear();
			
			SummaryStatisticsImpl summaryPowerConnectivityLoss = new SummaryStatisticsImpl();
			summaryPowerConnectivityLoss.clear();
			
			SummaryStatisticsImpl summaryWaterSfr = new SummaryStatisticsImpl();
			summaryWaterSfr.clear();
			
			SummaryStatisticsImpl summaryPowerSfr = new SummaryStatisticsImpl();
			summaryPowerSfr.clear();
			
			Double[] connLossWater = new Double[3];
			Double[] connLossPower = new Double[3];
			
			Double[] sfrWater = new Double[3];
			Double[] sfrPower = new Double[3];
			
			// Each trial starts from a clone of the base graph. With numSimulation 0 the summaries
			// stay empty and their mean is NaN.
			for(int i = 0; i < numSimulation; i++){
				Graph waterNetwork = generateFailedWaterNetwork(rand);
				Graph powerNetwork = generateFailedPowerNetwork(rand);
				
				//count number of surviving water generator
				//TODO move to header if reuse it later
				List<Integer> generators = getSurvivedNode(waterNetwork, GENERATOR);
				// generators is taken once per trial, before coupling, so removals below do not
				// shrink it.
				if(debug) logger.debug("Survived water generator: " + generators);
				
				//count number of surviving distributors
				List<Integer> distributors = getSurvivedNode(powerNetwork, DISTRIBUTOR);
				if(debug) logger.debug("Survived power distributor: " + distributors);
				
				
				//perform coupling operation
				//for each surviving water generator, check with probability alpha to remove its interdependent power distributor
				for(int generator : generators){
					// nextDouble is in [0,1), so alpha 1.0 always tries coupling and alpha 0 does
					// so only on an exact 0.0 draw.
					if(rand.nextDouble() <= alpha){//remove
						//get interdependent power distributor from interdependency table
						List<Integer> powerDists = getInterdependentPowerDist(generator);
						if(debug) logger.debug(generator + ", " + powerDists);
						
						//run connectivity analysis again on power network
						Map<Integer, Integer> powerConn = analyzeConnectivity(powerNetwork);
						//a surviving interdependent power distributor keeps the water generator
						boolean needToRemove = true;
						// needToRemove ends false only when a listed distributor survives and at
						// least one power generator still reaches it. A generator with no rows in
						// the interdependency table is always removed.
						for(int distributor : powerDists){
							if(distributors.contains(distributor)){
								needToRemove = false;
								break;
							}
						}
						if(!needToRemove){
							needToRemove = true;
							for(int distributor : powerDists){
								Integer conn = powerConn.get(distributor);
								if(conn != null && conn > 0){
									needToRemove = false;
									break;
								}
							}
						}
						// Only the adjacent links are removed. The node stays in the node map and
						// still counts as a generator, but with no links it reaches no
						// distributor.
						if(needToRemove){//no interdependent power distributor survived, need to remove the water generator and remove all links adjacent to it
							//if this generator needs to be removed, also need to remove all links adjacent to it
							if(debug) logger.debug("need to be removed: " + generator);
							List<Integer> waterLinkIds = new LinkedList<Integer>();
							Map<Integer, Link> waterLinks = waterNetwork.getLinks();
							for(int waterLinkId : waterLinks.keySet()){
								Link waterLink = waterLinks.get(waterLinkId);
								if(waterLink.getFromNodeId() == generator || waterLink.getToNodeId() == generator){
									waterLinkIds.add(waterLinkId);
								}
							}
							// Ids are collected first, because removing from the map while
							// iterating its key set fails for standard maps. The rebuilt forward
							// star lets later searches see the removal.
							for(int id : waterLinkIds){
								waterLinks.remove(id);
							}
							
							//rebuild network forward star
							waterNetwork = NetworkUtils.buildForwardStar(waterNetwork);
						}
					}//end if
				}//end interdependent identification and removal
				
				if(debug) displayGraph(waterNetwork, "final water network");
				if(debug) displayGraph(powerNetwork, "final power network");
		
				////post-simulation identification: compute all metrics for this simulation
				/////Water network///////////////////////////
				//1. Connectivity loss
				//run connectivity analysis again on water network to find out how many generators could reach each distributor
				Map<Integer, Integer> afterConnWater = analyzeConnectivity(waterNetwork);
				Map<Integer, Double> connLossNode = new HashMap<Integer, Double>();
				double connLossWaterValue = computeConnLoss(beforeConnWater, afterConnWater, connLossNode);
				for(int nodeId : statsWater.keySet()){
					double connLoss = connLossNode.get(nodeId);
					statsWater.get(nodeId).addValue(connLoss);
				}
				summaryWaterConnectivityLoss.addValue(connLossWaterValue);
				
				//Power network///////////////////////////
				Map<Integer, Integer> afterConnPower = analyzeConnectivity(powerNetwork);
				Map<Integer, Double> connLossNodePower = new HashMap<Integer, Double>();
				double connLossPowerValue = computeConnLoss(beforeConnPower, afterConnPower, connLossNodePower);
				for(int nodeId : statsPower.keySet()){
					double connLoss = connLossNodePower.get(nodeId);
					statsPower.get(nodeId).addValue(connLoss);
				}
				summaryPowerConnectivityLoss.addValue(connLossPowerValue);
				

				//2. Service flow reduction (SSP)
				summaryWaterSfr.addValue(SSP(waterNetwork));
				summaryPowerSfr.addValue(SSP(powerNetwork));
			}
			
			//post analyze water connectivity loss
			connLossWater[0] = alpha;
			// Row layout is alpha, mean, std, matching the three entries the result-table writers
			// read.
			connLossWater[1] = summaryWaterConnectivityLoss.getMean();
			connLossWater[2] = summaryWaterConnectivityLoss.getStandardDeviation();
			if(debug){
				logger.debug("Water -------------------------");
				for(int i : statsWater.keySet()){
					logger.debug(i + ", " + statsWater.get(i).getMean());
				}
			}
			
			//post analyze power connectivity loss
			connLossPower[0] = alpha;
			connLossPower[1] = summaryPowerConnectivityLoss.getMean();
			connLossPower[2] = summaryPowerConnectivityLoss.getStandardDeviation();
			if(debug){
				logger.debug("Power -------------------------");
				for(int i : statsPower.keySet()){
					logger.debug(i + ", " + statsPower.get(i).getMean());
				}
			}
			
			// Fresh arrays are made per alpha, so each stored row keeps its own values.
			connLossWaterRows.add(connLossWater);
			connLossPowerRows.add(connLossPower);
			
			//post analyze water and power service flow reduction
			sfrWater[0] = alpha;
			sfrWater[1] = summaryWaterSfr.getMean();
			sfrWater[2] = summaryWaterSfr.getStandardDeviation();
			
			sfrPower[0] = alpha;
			sfrPower[1] = summaryPowerSfr.getMean();
			sfrPower[2] = summaryPowerSfr.getStandardDeviation();
			
			sfrWaterRows.add(sfrWater);
			sfrPowerRows.add(sfrPower);
		}
		
		// Result tables are filled only after every alpha has finished.
		generateWaterCLResultTable(connLossWaterRows);
		generatePowerCLResultTable(connLossPowerRows);
		
		generateWaterSFRResultTable(sfrWaterRows);
		generatePowerSFRResultTable(sfrPowerRows);
	}
	
	/**
	 * Logs every link as count, from-node and to-node, grouped by from-node id in ascending order.
	 */
	private void displayGraph(Graph G, String msg){
		logger.debug(msg);
		String tab = "\t";
		
		int count = 1;
		Map<Integer, LinkedList<Link>> forwardStar = G.getForwardStar();
		Set<Integer> keys = forwardStar.keySet();
		
		List<Integer> nodes = new LinkedList<Integer>();
		for(Integer i : keys){
			nodes.add(i.intValue());
		}
		
		Collections.sort(nodes);
		
		for(int j : nodes){
			for(Link link : forwardStar.get(j)){
				String m = "" + count + tab + link.getFromNodeId() + tab + link.getToNodeId();
				logger.debug(m);
				count++;
			}
		}
	}
	
	//generate water performance reliability result table: alpha, mean, std, ci
	private void generateWaterPerfReliTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.PerformanceReliabilityTable.v1.0";
    	
    	try {
			// A schema lookup failure is only printed, leaving the model with no columns.
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		// Columns and rows are appended to whatever the model already holds.
		for(String name : columns)
			resultWaterPerformanceReliability.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			row.add(Double.toString(dArray[3]));
			
			resultWaterPerformanceReliability.addRow(row);
		}
	}
	private void generatePowerPerfReliTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.PerformanceReliabilityTable.v1.0";
    	
    	try {
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		for(String name : columns)
			resultPowerPerformanceReliability.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			row.add(Double.toString(dArray[3]));
			
			resultPowerPerformanceReliability.addRow(row);
		}
	}
	
	//generate water connection loss result table: alpha, mean, std
	private void generateWaterCLResultTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.ConnectivityLossTable.v1.0";
    	
    	try {
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		for(String name : columns)
			resultWaterConnectionLoss.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			
			resultWaterConnectionLoss.addRow(row);
		}
	}
	
	//generate power connection loss result table: alpha, mean, std
	private void generatePowerCLResultTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.ConnectivityLossTable.v1.0";
    	
    	try {
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		for(String name : columns)
			resultPowerConnectionLoss.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			
			resultPowerConnectionLoss.addRow(row);
		}
	}
	
	private void generateWaterSFRResultTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.ServiceFlowReductionTable.v1.0";
    	
    	try {
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		for(String name : columns)
			resultWaterServiceFlowReduction.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			
			resultWaterServiceFlowReduction.addRow(row);
		}
	}
	
	private void generatePowerSFRResultTable(List<Double[]> rows){
		Vector<String> columns = new Vector<String>();
		String schemaName = "ncsa.maeviz.netinterdep.ServiceFlowReductionTable.v1.0";
    	
    	try {
			for(String s: SchemaProvider.getSchemaDescriptor(schemaName).getRequiredFieldArray()){
				columns.add(s);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		
		for(String name : columns)
			resultPowerServiceFlowReduction.addColumn(name);
		
		for(Double[] dArray : rows){
			Vector<String> row = new Vector<String>();
			
			row.add(Double.toString(dArray[0]));
			row.add(Double.toString(dArray[1]));
			row.add(Double.toString(dArray[2]));
			
			resultPowerServiceFlowReduction.addRow(row);
		}
	}
	
	/**
	 * For each baseline distributor, compares generators reaching it after failures with those
	 * before. E.g. before {5:2, 7:4} and after {5:1} give ratios 0.5 and 0, node losses 0.5 and
	 * 1.0, and a return of 1 - 0.5/2 = 0.75. A distributor missing from after counts as 0; one
	 * only in after is ignored.
	 */
	private double computeConnLoss(Map<Integer, Integer> before, Map<Integer, Integer> after, Map<Integer, Double> connLossNode){
		double count = 0;
		for(int i : before.keySet()){
			int in = before.get(i);
			int in2 = 0;
			if(after.containsKey(i)) in2 = after.get(i);
			// A distributor that no generator reached before gives 0/0.0. This is NaN and carries
			// into the returned value, as does an empty before map.
			count += in2/(in * 1.0);
			connLossNode.put(i, 1 - in2/(in * 1.0));
		}
	
		return 1 - count/before.size();
	}
	
	/**
	 * Failed nodes were already removed from the graph, so every node of this type still present
	 * counts as surviving.
	 */
	private List<Integer> getSurvivedNode(Graph G, int nodeType){
		List<Integer> nodeIds = new LinkedList<Integer>();
		Map<Integer, Node> nodes = G.getNodes();
		for(int i : nodes.keySet()){
			Node n = nodes.get(i);
			int value = (Integer) n.getValues().get(NODE_TYPE_FIELD);
			if(value == nodeType){
				nodeIds.add(n.getId());
			}
		}
		
		return nodeIds;
	}
	
	/**
	 * Maps every distributor still in G to the number of generators whose breadth-first search
	 * reaches it, with 0 when none do. Nodes of any other type are ignored. Node values must
	 * already hold NODE_TYPE_FIELD, or the Integer unboxing fails.
	 */
	private Map<Integer, Integer> analyzeConnectivity(Graph G){
		Map<Integer, Integer> connectedDistributor = new HashMap<Integer, Integer>();
					
		//get all generators
		List<Node> generators = new LinkedList<Node>();
		
		//get all nodes
		Map<Integer, Node> nodes = G.getNodes();
		
		//get generators and distributors in two separate lists
		for(Integer i : nodes.keySet()){
			Node node = nodes.get(i.intValue());
			int value = (Integer) node.getValues().get(NODE_TYPE_FIELD);
			
			if(value == GENERATOR){
				generators.add(node);
			}else if(value == DISTRIBUTOR){
				connectedDistributor.put(node.getId(), 0);
			}
		}
		
		//for each generator, breadth first search to find out how many distributors are connected to it
		for(Node source : generators){			
			//TODO consider other type of shortest path search
			Set<Integer> nodeList = PathSearch.BreadthFirstPathSearch(G, source);
			
			//count each distributor reachable from this generator
			for(int i : nodeList){
				if(connectedDistributor.containsKey(i)){
					int count = connectedDistributor.get(i);
					count++;
					connectedDistributor.put(i, count);
				}
			}
		}
		return connectedDistributor;
	}
	
	/**
	 * Successive-shortest-path pass on network.clone(), since it rewrites link cost and capacity
	 * values and removes links. Generators carry a positive flow surplus and distributors a
	 * negative demand; each send moves both toward 0. Returns the mean over distributors of
	 * remaining demand divided by original demand, so 1 means nothing was delivered and 0 means
	 * every demand was met.
	 */
	private double SSP(Graph network){
		Graph clonedNetwork = network.clone();
		Map<Integer, Node> nodes = clonedNetwork.getNodes();
		
		//initialize remaining flow for each node with flow surplus or demand specified in the node
		Map<Integer, Double> nodeFlowRemain = new HashMap<Integer, Double>();
		Map<Integer, Double> nodeDistances = new HashMap<Integer, Double>();
		Map<Integer, Double> lastNodeDistances = new HashMap<Integer, Double>();
		
		List<Integer> generatorList = new LinkedList<Integer>();
		List<Integer> distributorList = new LinkedList<Integer>();
		for(int nodeId : nodes.keySet()){
			Node node = nodes.get(nodeId);
			Map<String, Object> values = node.getValues();
			int type = (Integer) values.get(NODE_TYPE_FIELD);
			if(type == GENERATOR){
				generatorList.add(nodeId);
			}else if(type == DISTRIBUTOR){
				distributorList.add(nodeId);	
			}
			double flow = (Double) values.get(NODE_FLOW_FIELD);
			nodeFlowRemain.put(nodeId, flow);
			nodeDistances.put(nodeId, 0d);
			lastNodeDistances.put(nodeId, 0d);
		}
		
		//flow send
		while(!generatorList.isEmpty()){
			nodes = clonedNetwork.getNodes();
			Map<Integer, Link> links = clonedNetwork.getLinks();
			// Stops once every link is gone. getMinCapacity is only given the links of a path to a
			// distributor here.
			if(links.size() == 0)
				break;
			boolean stopCurrentSource = false;
			//find a source node
			int source = generatorList.get(0);
			//reset link flow array. During each time of flow passing, use to record each link's how much flow has been sent through.
			Map<Integer, Double> linkFlowArray = new HashMap<Integer, Double>();
			for(Integer linkId : links.keySet()){
				linkFlowArray.put(linkId.intValue(), (double)0);
			}
			
			//compute shortest distance from source to each node
			ShortestPathSearch shortestPath = new ShortestPathSearch(clonedNetwork, LINK_COST_FIELD, source);
			shortestPath.dijkstra();
			//updated nodes distance
			Map<Integer, Double> shortestDistances = shortestPath.getShortestDistances();
			// Unreachable nodes get -1E19 instead of infinity so the reduced-cost arithmetic below
			// stays finite. Reachable distances are stored negated, e.g. 3.0 is stored as -3.0.
			for(int nodeId : lastNodeDistances.keySet()){
				//update shortest distance
				Double shortDist = shortestDistances.get(nodeId);
				//store shortest distance
				if(shortDist.equals(Double.POSITIVE_INFINITY)){
					shortDist = -1E19; 
				}else{
					shortDist = -1*shortDist;
				}
				
				lastNodeDistances.put(nodeId, shortDist);

				//update new distance
				double newDist = nodeDistances.get(nodeId);
				newDist -= shortDist;
				
				nodeDistances.put(nodeId, newDist);
			}

			
			// Every link on a shortest-path tree from the current source gets cost 0.
			// optimizedLinks keeps the later loop from overwriting that cost.
			Set<Integer> optimizedLinks = new HashSet<Integer>();
			//update shortest path links' link cost
			for(int nodeId : nodes.keySet()){
				List<Integer> linkIds = shortestPath.getPathInLinks(nodeId);
				for(int linkId : linkIds){
					if(!optimizedLinks.contains(linkId)){
						Link link = links.get(linkId);
						Map<String, Object> values = link.getValues();
						values.put(LINK_COST_FIELD, (double)0);
						optimizedLinks.add(linkId);
					}
				}
			}
			//update non shortest path link's link cost
			for(int linkId : links.keySet()){
				if(!optimizedLinks.contains(linkId)){
					Link link = links.get(linkId);
					//update linkCost
					double linkCost = (Double) link.getValues().get(LINK_COST_FIELD);
					//(d_i - d_j) - (d'_i - d'_j) = linkCost - (d_i - d_j) + (d'_i - d'_j), where i is the from node, and j is the to_node
					linkCost = linkCost - lastNodeDistances.get(link.getFromNodeId()) + lastNodeDistances.get(link.getToNodeId());
					link.getValues().put(LINK_COST_FIELD, linkCost);
				}
			}
			
			//check whether all node flow demands are 0 or infinite. If that, stop.
			//when all distributors are unreachable
			boolean allDistributorsUnreachable = true;
			//when all distributors' flow demands are 0
			boolean allDistributorsFlowZero = true;
			//when there exists some reachable distributor with flow demand > 0
			boolean hasReachableDistributorWithNonZeroFlow = false;
			for(int distId : distributorList){
				//if this node does not has 0 flow demand, check with next node
				if(!nodeFlowRemain.get(distId).equals(0d)){
					allDistributorsFlowZero = false;
				}
				if(!shortestDistances.get(distId).equals(Double.POSITIVE_INFINITY)){
					allDistributorsUnreachable = false;
					//when there exists some reachable distributor with flow > 0
					if(!nodeFlowRemain.get(distId).equals(0d))
						hasReachableDistributorWithNonZeroFlow = true;
				}
			}
			// Together these amount to stopping the source whenever no reachable distributor still
			// has demand left.
			if(allDistributorsFlowZero || allDistributorsUnreachable || !hasReachableDistributorWithNonZeroFlow){
				stopCurrentSource = true;
			}else{//some distributors are reachable with flow remaining, pass flow to them
				for(int target : distributorList){
					//if the shortest path from current source to this target is possible and that target has flow demand > 0, then satisfy target needs. If not, check with the next target
					if(!shortestDistances.get(target).equals(Double.POSITIVE_INFINITY) && !nodeFlowRemain.get(target).equals(0d)){
						List<Integer> pathLinks = shortestPath.getPathInLinks(target);
						//find the link with min capacity on the path
						Map<Integer, Link> pathLinkMap = new HashMap<Integer, Link>();
						for(int linkId : pathLinks){
							pathLinkMap.put(linkId, links.get(linkId));
						}
						double minLinkCapacity = getMinCapacity(pathLinkMap);
						double sourceFlowSurplus = nodeFlowRemain.get(source);
						double targetFlowDemand = nodeFlowRemain.get(target);
						// E.g. minimum capacity 10, surplus 30 and demand -25 send 10. Demand is
						// negated because distributors hold negative flow.
						double flowToSend = Math.min(minLinkCapacity, Math.min(sourceFlowSurplus, -1*targetFlowDemand));

						//update each link in the shortest path
						for(int linkId : pathLinks){
							Link link = links.get(linkId);
							//update linkCapacity
							double linkCapacity = (Double) link.getValues().get(LINK_CAPACITY_FIELD);
							linkCapacity -= flowToSend;
							link.getValues().put(LINK_CAPACITY_FIELD, linkCapacity);
							//store flow send in to the link flow array
							double linkFlow = linkFlowArray.get(linkId) + flowToSend;
							linkFlowArray.put(linkId, linkFlow);
						}
						//updated flow array
						nodeFlowRemain.put(source, sourceFlowSurplus - flowToSend);
						nodeFlowRemain.put(target, targetFlowDemand + flowToSend);
						// Once the source surplus is exhausted, the remaining targets wait for the
						// next source in the next round.
						if(nodeFlowRemain.get(source).equals(0d)){
							stopCurrentSource = true;
							break;
						}
					}
				}//end pass flow to each target
			}
			
			//remove links with capacity = 0
			List<Integer> longReductionLinks = new LinkedList<Integer>();
			for(Integer linkId : links.keySet()){
				Link link = links.get(linkId);
				double capacity = (Double)link.getValues().get(LINK_CAPACITY_FIELD);
				// Only links at exactly 0 capacity are removed. Ids are collected first and
				// removed after the loop, because removing from the map while iterating its key
				// set fails for standard maps.
				if(capacity == 0){
					longReductionLinks.add(linkId);
				}else{
					//check linkFlowArray for number of flow that has been send. If flow > 0, update capacity
					if(linkFlowArray.containsKey(linkId)){
						double flowThroughLink = linkFlowArray.get(linkId);
						double newCapacity = capacity + flowThroughLink;
						link.getValues().put(LINK_CAPACITY_FIELD, newCapacity);
					}
				}
			}
			for(int longId : longReductionLinks){
				links.remove(longId);
			}
			//update forward star
			clonedNetwork = NetworkUtils.buildForwardStar(clonedNetwork);
			
			// A source that is not exhausted stays at the head of generatorList. The next round
			// recomputes shortest paths on the updated costs and links.
			if(stopCurrentSource){
				generatorList.remove(0);
			}
		}//end pass flow from each source
		

		//compute service-flow ratio
		double sfr = 0;
		for(int nodeId : distributorList){
			// Node values still hold the original flow, because only nodeFlowRemain changes. E.g.
			// original -20 and remaining -5 give 0.25. A distributor with original flow 0, or an
			// empty distributorList, makes the result NaN.
			sfr += nodeFlowRemain.get(nodeId)/(Double) nodes.get(nodeId).getValues().get(NODE_FLOW_FIELD);
		}
		sfr = sfr/distributorList.size();
		
		return sfr;
	}
	
	/**
	 * Returns Double.MAX_VALUE for an empty map.
	 */
	private double getMinCapacity(Map<Integer, Link> links){
		double minLinkCapacity = Double.MAX_VALUE;
		for(Integer linkId : links.keySet()){
			Link link = links.get(linkId);
			double capacity = (Double) link.getValues().get(LINK_CAPACITY_FIELD);
			minLinkCapacity = capacity < minLinkCapacity ? capacity : minLinkCapacity;
		}
		return minLinkCapacity;
	}
	
	//randomly fail nodes and links of the water network
	private Graph generateFailedWaterNetwork(Random rand){
		Graph G = damagedWaterNetwork.getGraph().clone();
		
		//1. Remove failed node according to node failure probability
		Map<Integer, Node> nodes = G.getNodes();
		List<Integer> removedNodes = new LinkedList<Integer>();
		for(Integer i : nodes.keySet()){
			int nodeId = i.intValue();
			Node n = nodes.get(i);
			// One draw is made per node whether or not its flow qualifies.
			double rnd = rand.nextDouble();
			double prob = (Double) n.getValues().get(NODE_FAIL_PROB_FIELD);
			double flow = (Double) n.getValues().get(NODE_FLOW_FIELD);//need node capacity for this
			// A node can fail only if its flow is positive; the power network instead uses any
			// nonzero flow. A probability of 0 never fails and 1 always fails, because nextDouble
			// is below 1.
			if(rnd < prob && flow > 0){//node is failed
				if(debug) logger.debug("failed water node: " + nodeId + ", " + prob);
				//also need to remove all links adjacent to it
				removedNodes.add(nodeId);
				
				Map<Integer, Link> links = G.getLinks();
				
				List<Integer> removedLinks = new LinkedList<Integer>();
				for(Integer linkId : links.keySet()){
					Link link = links.get(linkId);
					if(link.getFromNodeId() == nodeId || link.getToNodeId() == nodeId)
						removedLinks.add(linkId);
				}
				
				for(Integer linkId : removedLinks){
					links.remove(linkId.intValue());
				}
			}
		}
		//remove failed nodes from node lists
		for(Integer nodeId : removedNodes){
			// Nodes are removed only after the loop, so the key set being iterated is not
			// modified.
			nodes.remove(nodeId.intValue());
		}
		
		//2. Remove failed edges according to link failure probability
		Map<Integer, Link> links = G.getLinks();
		List<Integer> removedLinks = new LinkedList<Integer>();
		// Link failures are drawn only for links that survived the node step, one draw each.
		for(Integer linkId : links.keySet()){
			Link link = links.get(linkId.intValue());
			double rnd = rand.nextDouble();
			double prob = (Double) link.getValues().get(LINK_FAIL_PROB_FIELD);
			if(rnd < prob){//link is failed
				if(debug) logger.debug("failed water link: "+ linkId + ", " + prob);
				removedLinks.add(linkId);
			}
		}
		
		for(Integer linkId : removedLinks){
			links.remove(linkId.intValue());
		}
		//update forward star
		G = NetworkUtils.buildForwardStar(G);
		
		return G;
	}
	
	//randomly fail nodes of the power network; links do not fail on their own
	private Graph generateFailedPowerNetwork(Random rand){
		// The power network has no link-failure step, so initPowerNetwork does not load
		// LINK_FAIL_PROB_FIELD.
		Graph G = damagedPowerNetwork.getGraph().clone();
		//1. Remove failed node according to node failure probability
		Map<Integer, Node> nodes = G.getNodes();
		List<Integer> removedNodes = new LinkedList<Integer>();
		for(Integer i : nodes.keySet()){
			int nodeId = i.intValue();
			Node n = nodes.get(i);
			double rnd = rand.nextDouble();
			double prob = (Double) n.getValues().get(NODE_FAIL_PROB_FIELD);
			double flow = (Double) n.getValues().get(NODE_FLOW_FIELD);//need node capacity for this
			if(rnd < prob && flow != 0){//node is failed
				if(debug) logger.debug("failed power node: " + nodeId + ", " + prob);
				//also need to remove all links adjacent to it
				removedNodes.add(nodeId);
				
				Map<Integer, Link> links = G.getLinks();
				
				List<Integer> removedLinks = new LinkedList<Integer>();
				for(Integer linkId : links.keySet()){
					Link link = links.get(linkId);
					if(link.getFromNodeId() == nodeId || link.getToNodeId() == nodeId)
						removedLinks.add(linkId);
				}
				
				for(Integer linkId : removedLinks){
					links.remove(linkId.intValue());
				}
			}
		}
		//remove failed nodes from node lists
		for(Integer nodeId : removedNodes){
			nodes.remove(nodeId.intValue());
		}
		
		G = NetworkUtils.buildForwardStar(G);
		return G;
	}
	
	private void initWaterNetwork(){
		Graph G = damagedWaterNetwork.getGraph();
		Map<Integer, Link> links = G.getLinks();
		
		final FilterFactory2 factory = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		
		for(Integer i : links.keySet()){
			Link link = links.get(i);
			String guid = link.getFeatureGuid();
			PropertyIsEqualTo cqlExpression = factory.equals(factory.property("guid"), factory.literal(guid));
			FeatureCollection fc = null;
			
			try {
				fc = damagedWaterNetwork.getFeatures(cqlExpression);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			Map<String, Object> values = new HashMap<String, Object>();
			FeatureIterator iterator = fc.features();
			Feature f = iterator.next();
			fc.close(iterator);
			String field = null;
			// Cost is read from "length" if present, else "length_km". It is stored under
			// LINK_COST_FIELD so SSP reads a single key.
			if(f.getFeatureType().getAttributeType("length") != null){
				field = "length";
			}else if(f.getFeatureType().getAttributeType("length_km") != null){
				field = "length_km";
			}
			values.put(LINK_FAIL_PROB_FIELD, f.getAttribute(LINK_FAIL_PROB_FIELD));
			values.put(LINK_COST_FIELD, f.getAttribute(field));
			values.put(LINK_CAPACITY_FIELD, f.getAttribute(LINK_CAPACITY_FIELD));
			// Replaces the link's values map, so only these three keys exist afterwards.
			link.setValues(values);
		}
		
		Map<Integer, Node> nodes = G.getNodes();
		for(Integer i : nodes.keySet()){
			Node node = nodes.get(i);
			String guid = node.getFeatureGuid();
			PropertyIsEqualTo cqlExpression = factory.equals(factory.property("guid"), factory.literal(guid));
			FeatureCollection fc = null;
			
			try {
				fc = damagedWaterNetwork.getNodeFeatures(cqlExpression);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			Map<String, Object> values = new HashMap<String, Object>();
			FeatureIterator iterator = fc.features();
			Feature f = iterator.next();
			fc.close(iterator);
			
			values.put(NODE_FAIL_PROB_FIELD, f.getAttribute(NODE_FAIL_PROB_FIELD));
			values.put(NODE_FLOW_FIELD, f.getAttribute(NODE_FLOW_FIELD));
			values.put(NODE_TYPE_FIELD, f.getAttribute(NODE_TYPE_FIELD));
			node.setValues(values);
		}
	}
	
	private void initPowerNetwork(){
		Graph G = damagedPowerNetwork.getGraph();
		
		Map<Integer, Link> links = G.getLinks();
		
		final FilterFactory2 factory = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		
		for(Integer i : links.keySet()){
			Link link = links.get(i);
			String guid = link.getFeatureGuid();
			PropertyIsEqualTo cqlExpression = factory.equals(factory.property("guid"), factory.literal(guid));
			FeatureCollection fc = null;
			
			try {
				fc = damagedPowerNetwork.getFeatures(cqlExpression);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			Map<String, Object> values = new HashMap<String, Object>();
			FeatureIterator iterator = fc.features();
			Feature f = iterator.next();
			fc.close(iterator);

			// Power links take cost straight from LINK_COST_FIELD and carry no failure
			// probability.
			values.put(LINK_COST_FIELD, f.getAttribute(LINK_COST_FIELD));
			values.put(LINK_CAPACITY_FIELD, f.getAttribute(LINK_CAPACITY_FIELD));
			link.setValues(values);
		}
		
		Map<Integer, Node> nodes = G.getNodes();
		for(Integer i : nodes.keySet()){
			Node node = nodes.get(i);
			String guid = node.getFeatureGuid();
			PropertyIsEqualTo cqlExpression = factory.equals(factory.property("guid"), factory.literal(guid));
			FeatureCollection fc = null;
			
			try {
				fc = damagedPowerNetwork.getNodeFeatures(cqlExpression);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			Map<String, Object> values = new HashMap<String, Object>();
			FeatureIterator iterator = fc.features();
			Feature f = iterator.next();
			fc.close(iterator);
			
			values.put(NODE_FAIL_PROB_FIELD, f.getAttribute(NODE_FAIL_PROB_FIELD));
			values.put(NODE_FLOW_FIELD, f.getAttribute(NODE_FLOW_FIELD));
			values.put(NODE_TYPE_FIELD, f.getAttribute(NODE_TYPE_FIELD));
			node.setValues(values);
		}
	}
	
	/**
	 * get all interdependent power distributors for this water generator
	 * @param node
	 * @return distributors
	 */
	private List<Integer> getInterdependentPowerDist(int node){
		DefaultTableModel tm = interdependencyTable.getTableModel();
		
		List<Integer> powerDist = new LinkedList<Integer>();
		//iterate all records in the table
		for(int i = 0; i < tm.getRowCount(); i++){
			// Cells must be Strings holding integers, or the cast or parseInt throws.
			Integer powerDistId = Integer.parseInt((String)tm.getValueAt(i, 0));////node id for power distributor file
			Integer waterGenId = Integer.parseInt((String)tm.getValueAt(i, 1));////node id for water generator file
			//if water generator is the one we are looking for, retrieve the power distributor id
			if(waterGenId == node){
				powerDist.add(powerDistId);
			}
		}
		
		return powerDist;
	}

	/**
	 * @return the interdependencyTable
	 */
	public TableDataset getInterdependencyTable() {
		return interdependencyTable;
	}

	/**
	 * @param interdependencyTable the interdependencyTable to set
	 */
	public void setInterdependencyTable(TableDataset interdependencyTable) {
		this.interdependencyTable = interdependencyTable;
	}

	/**
	 * @return the resultWaterConnectionLoss
	 */
	public DefaultTableModel getWaterConnectionLoss() {
		// Same field as getResultWaterConnectionLoss.
		return resultWaterConnectionLoss;
	}

	/**
	 * @param resultWaterConnectionLoss the resultWaterConnectionLoss to set
	 */
	public void setWaterConnectionLoss(DefaultTableModel resultWaterConnectionLoss) {
		this.resultWaterConnectionLoss = resultWaterConnectionLoss;
	}

	/**
	 * @return the resultPowerConnectionLoss
	 */
	public DefaultTableModel getPowerConnectionLoss() {
		// Same field as getResultPowerConnectionLoss.
		return resultPowerConnectionLoss;
	}

	/**
	 * @param resultPowerConnectionLoss the resultPowerConnectionLoss to set
	 */
	public void setPowerConnectionLoss(DefaultTableModel resultPowerConnectionLoss) {
		this.resultPowerConnectionLoss = resultPowerConnectionLoss;
	}

	/**
	 * @return the tmWaterConnLoss
	 */
	public DefaultTableModel getTmWaterConnLoss() {
		return tmWaterConnLoss;
	}

	/**
	 * @param tmWaterConnLoss the tmWaterConnLoss to set
	 */
	public void setTmWaterConnLoss(DefaultTableModel tmWaterConnLoss) {
		this.tmWaterConnLoss = tmWaterConnLoss;
	}

	/**
	 * @return the tmPowerConnLoss
	 */
	public DefaultTableModel getTmPowerConnLoss() {
		return tmPowerConnLoss;
	}

	/**
	 * @param tmPowerConnLoss the tmPowerConnLoss to set
	 */
	public void setTmPowerConnLoss(DefaultTableModel tmPowerConnLoss) {
		this.tmPowerConnLoss = tmPowerConnLoss;
	}

	/**
	 * @return the resultWaterConnectionLoss
	 */
	public DefaultTableModel getResultWaterConnectionLoss() {
		return resultWaterConnectionLoss;
	}

	/**
	 * @param resultWaterConnectionLoss the resultWaterConnectionLoss to set
	 */
	public void setResultWaterConnectionLoss(
			DefaultTableModel resultWaterConnectionLoss) {
		this.resultWaterConnectionLoss = resultWaterConnectionLoss;
	}

	/**
	 * @return the resultPowerConnectionLoss
	 */
	public DefaultTableModel getResultPowerConnectionLoss() {
		return resultPowerConnectionLoss;
	}

	/**
	 * @param resultPowerConnectionLoss the resultPowerConnectionLoss to set
	 */
	public void setResultPowerConnectionLoss(
			DefaultTableModel resultPowerConnectionLoss) {
		this.resultPowerConnectionLoss = resultPowerConnectionLoss;
	}

	/**
	 * @return the resultWaterPerformanceReliability
	 */
	public DefaultTableModel getResultWaterPerformanceReliability() {
		return resultWaterPerformanceReliability;
	}

	/**
	 * @param resultWaterPerformanceReliability the resultWaterPerformanceReliability to set
	 */
	public void setResultWaterPerformanceReliability(
			DefaultTableModel resultWaterPerformanceReliability) {
		this.resultWaterPerformanceReliability = resultWaterPerformanceReliability;
	}

	/**
	 * @return the resultPowerPerformanceReliability
	 */
	public DefaultTableModel getResultPowerPerformanceReliability() {
		return resultPowerPerformanceReliability;
	}

	/**
	 * @param resultPowerPerformanceReliability the resultPowerPerformanceReliability to set
	 */
	public void setResultPowerPerformanceReliability(
			DefaultTableModel resultPowerPerformanceReliability) {
		this.resultPowerPerformanceReliability = resultPowerPerformanceReliability;
	}

	/**
	 * @return the tmWaterSfr
	 */
	public DefaultTableModel getTmWaterSfr() {
		return tmWaterSfr;
	}

	/**
	 * @param tmWaterSfr the tmWaterSfr to set
	 */
	public void setTmWaterSfr(DefaultTableModel tmWaterSfr) {
		this.tmWaterSfr = tmWaterSfr;
	}

	/**
	 * @return the tmPowerSfr
	 */
	public DefaultTableModel getTmPowerSfr() {
		return tmPowerSfr;
	}

	/**
	 * @param tmPowerSfr the tmPowerSfr to set
	 */
	public void setTmPowerSfr(DefaultTableModel tmPowerSfr) {
		this.tmPowerSfr = tmPowerSfr;
	}

	/**
	 * @return the resultWaterServiceFlowReduction
	 */
	public DefaultTableModel getResultWaterServiceFlowReduction() {
		return resultWaterServiceFlowReduction;
	}

	/**
	 * @param resultWaterServiceFlowReduction the resultWaterServiceFlowReduction to set
	 */
	public void setResultWaterServiceFlowReduction(
			DefaultTableModel resultWaterServiceFlowReduction) {
		this.resultWaterServiceFlowReduction = resultWaterServiceFlowReduction;
	}

	/**
	 * @return the resultPowerServiceFlowReduction
	 */
	public DefaultTableModel getResultPowerServiceFlowReduction() {
		return resultPowerServiceFlowReduction;
	}

	/**
	 * @param resultPowerServiceFlowReduction the resultPowerServiceFlowReduction to set
	 */
	public void setResultPowerServiceFlowReduction(
			DefaultTableModel resultPowerServiceFlowReduction) {
		this.resultPowerServiceFlowReduction = resultPowerServiceFlowReduction;
	}
}
