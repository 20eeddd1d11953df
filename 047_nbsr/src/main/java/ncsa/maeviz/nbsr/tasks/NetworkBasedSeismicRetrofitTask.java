/*
 * Estimates how bridge retrofits change travel on a damaged road network: it runs a static or
 * dynamic traffic assignment on the intact network and on damaged networks for each day, and runs
 * an optimizer (direct method or genetic algorithm) to choose a retrofit for each bridge, once
 * with the budget and once without it. The setters fill the inputs and the output holders before
 * wrappedExecute runs. preProcess builds the lookup maps that the later steps read: bridge to
 * link, bridge functionality by retrofit and day, and retrofit cost by bridge. Each assignment run
 * adds its total travel time (TSTT) to a per-day map and adds link flow, cost and capacity to
 * allAssignmentResult. After all runs, these results become a link shapefile, a TSTT table, two
 * retrofit-strategy shapefiles and a total-cost table, and each shapefile store is registered in
 * the task environment under a key.
 */
package ncsa.maeviz.nbsr.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.types.PreferenceManager;
import ncsa.maeviz.dtavista.preferences.VistaPreferencesConstants;
import ncsa.maeviz.dtavista.tasks.DynamicTrafficAssignmentVista;
import ncsa.maeviz.duecpp.tasks.StaticTrafficAssignmentDUECpp;
import ncsa.maeviz.nbsr.optimization.GeneticAlgorithm;
import ncsa.maeviz.nbsr.optimization.OptDirect;
import ncsa.maeviz.nbsr.utils.TrafficNetworkUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.filter.IllegalFilterException;
import org.opengis.filter.FilterFactory2;

/**
 * getWorkUnits returns the total from calculateProgressTime divided by 10, which matches
 * getWorkIncrement. wrappedExecute reports progress in the undivided units, for example 50 for
 * preprocessing and 10 for each assignment run.
 */
public class NetworkBasedSeismicRetrofitTask extends AnalysisBaseTask{

	private static final long serialVersionUID = -6467234005382502110L;
	
	/**
	 * The box therefore spans 0.0016 degrees in x and in y around the bridge point.
	 */
	private static final double BUFFER = 0.0008;//half size in degrees of the search box around a bridge

	/**
	 * Ticks reported after preProcess; wrappedExecute passes the literal 50 to the monitor, so the
	 * two values must stay equal.
	 */
	private static final int PREPROCESS_TIME = 5 * 10;
	/**
	 * Ticks given to the SubProgressMonitor of each optimizer run. calculateProgressTime sets it,
	 * and wrappedExecute calls that method first so the value is set before the optimizers run.
	 */
	private int optimizationTime = 0;
	/**
	 * Ticks reported after each single traffic-assignment run, in both the static and the dynamic
	 * model.
	 */
	private static final int STA_TIME = 1 * 10;
	/**
	 * Ticks reported after each of the five output steps at the end of wrappedExecute.
	 */
	private static final int RESULT_TIME = 1 * 10;
	
	/**
	 * These retrofit-option suffixes are appended to a time span or to "pstTSTT", giving keys such
	 * as "day3a", "pstTSTTb" and "perfc".
	 */
	private static final String WITHOUT_RETROFIT = "a";
	private static final String WITH_RETROFIT = "b";
	private static final String WITH_RETROFIT_NO_BUDGET = "c";
	/**
	 * Prefix of the performance ratio key: PERFORMANCE + option stores preTSTT / post-event TSTT *
	 * 100.
	 */
	private static final String PERFORMANCE = "perf";
	
	/**
	 * Day suffixes joined to a retrofit abbreviation in allBridgeFunc keys, e.g. "sj-day7";
	 * normalized analysis times take the same "dayN" form.
	 */
	private static final String COL_DAY0 = "day0";
	private static final String COL_DAY1 = "day1";
	private static final String COL_DAY3 = "day3";
	private static final String COL_DAY7 = "day7";
	private static final String COL_DAY30 = "day30";
	
	/**
	 * assignmentModel and delayFuncType are compared with equals against these display strings, so
	 * the setters must receive exactly these texts.
	 */
	public static final String STA = "Static Traffic Assignment (STA)";
	public static final String DTA = "Dynamic Traffic Assignment (DTA)";
	public static final String BPR = "BPR Function";
	public static final String CONICAL = "Conical Volume Delay Function";
	
	public static final String GENETIC_ALGORITHM = "Genetic Algorithm";
	public static final String GA_ALL_RETROFIT = "All Retrofits";
	/**
	 * The position of the matching entry, not its text, is passed to GeneticAlgorithm as the
	 * selection code (0 to 2), so reordering this array changes which method runs.
	 */
	public static final String[] GA_SELECTION_METHOD = {"Roulette Wheel Selection", 
														"Tournament Selection without Replacement",
														"Stochastic Universal Sampling"};
	/**
	 * Same rule as the selection array: the index of the match becomes the crossover code.
	 */
	public static final String[] GA_CROSSOVER_METHOD = {"1 Point Crossvoer",
														"2 Points Crossover",
														"Uniform Crossover"};
	public static final String DIRECT_METHOD = "Direct Method";

	//---------------------------------------------Task Setting Paramter----------------------------------------------------------
	private String resultName;//Save the Task the File Name
	
	private FeatureType ftLinkFlow;
	
	private FeatureType ftRetStrategyWithBudget;
	
	private FeatureType ftRetStrategyWithoutBudget;
	
	private DefaultTableModel tmTstt;
	
	private DefaultTableModel tmTotalRetrofitCost;
	 
	private Map<String, FeatureDataset> bridgeFunctionalityMap;
	
	private FeatureDataset bridgeRetrofitCostEstimate;
	
	private NetworkDataset roadNetwork;
	private TableDataset bridgeOnLink;
	private TableDataset odTable;
	private String assignmentModel;
	private String delayFuncType;
	private TableDataset demandProfile;
	
	private double totalBudget;
	private List<String> analysisTime;
	
	private String optimizationMethod;
	
	private String dmRetrofitType;
	
	//For genetic algorithm related parameter
	private int popSize;
	private int numOfGeneration;
	private double mutationProb;
	private double crossoverProb;
	private String selectionMethod;
	private String crossoverMethod;
	/**
	 * 0 means the GA may use all retrofit types (designOption null); 1 restricts it to the one
	 * type chosen by gaRetrofitType. setGaRetrofitType sets this field.
	 */
	private int gaDesignOption = 0;
	private String gaRetrofitType;

	//----------------------------------------------------------------------------------------------------------------------------
	
	Map<String, Map<String, Double>> allBridgeFunc = new HashMap<String, Map<String, Double>>();//guid of bridge, failure probability --> fragility ID code and time span
	/**
	 * Bridge guid to a map from abbreviation ("eb", "rc", "se", "sj", "sk") to the cost read from
	 * the matching upper-case attribute; there is no "no" entry.
	 */
	private Map<String, Map<String, Double>> actualRetrofitCost = new HashMap<String, Map<String, Double>>();
	/**
	 * Example key: "day3b" + "lf" is the day-3 link flow under the with-budget scheme; the
	 * baseline run writes "prelf", "prelc" and "precap".
	 */
	private Map<Integer, Map<String, Double>> allAssignmentResult = new HashMap<Integer, Map<String, Double>>();//LinkIdx, column (time span + retrofit option + "lf"/"lc"/"cap") --> value
	
	/**
	 * Holds at most one link per bridge. It comes either from the bridgeOnLink table or from the
	 * spatial search in generateBridgeLinkMap.
	 */
	private Map<String, String> bridgeLinkMap = new HashMap<String, String>();//bridgeGUID, LinkGUID
	/**
	 * Full fragility-dataset title to two-letter abbreviation; bridgeFunctionalityMap keys and the
	 * retrofit-type settings are matched against these titles.
	 */
	private Map<String, String> retrofitNameMap = new HashMap<String, String>();
	/**
	 * Each day entry holds "preTSTT", "pstTSTTa/b/c" and "perfa/b/c"; generateTSTTTable reads
	 * these keys by the schema's field names.
	 */
	private Map<String, Map<String, Double>> tsttTable = new HashMap<String, Map<String, Double>>();//TimeSpan, title of Measure + fragility ID Code, TSTT
	
	/**
	 * Filled from the optimizer's result on day 0, then applied to the damaged network of every
	 * analysis day.
	 */
	private Map<String, String> retrofitStrategyWithBudget;//guid, retrofitMeasure
	private Map<String, String> retrofitStrategyWithoutBudget;//guid, retrofitMeasure
	
	/**
	 * These output holders are supplied from outside and filled here; commitFeatures clears each
	 * collection after writing it to its shapefile store.
	 */
	private FeatureCollection resultLink;
	
	private FeatureCollection resultRetStrategyWithBudget;
	
	private FeatureCollection resultRetStrategyWithoutBudget;
	
	private DefaultTableModel resultTstt;
	
	private DefaultTableModel resultRetTotalCost;
	
	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	public FeatureDataset getBridgeRetrofitCostEstimate() {
		return bridgeRetrofitCostEstimate;
	}

	public void setBridgeRetrofitCostEstimate(
			FeatureDataset bridgeRetrofitCostEstimate) {
		this.bridgeRetrofitCostEstimate = bridgeRetrofitCostEstimate;
	}

	public NetworkDataset getRoadNetwork() {
		return roadNetwork;
	}

	public void setRoadNetwork(NetworkDataset roadNetwork) {
		this.roadNetwork = roadNetwork;
	}

	public TableDataset getBridgeOnLink() {
		return bridgeOnLink;
	}

	public void setBridgeOnLink(TableDataset bridgeOnLink) {
		this.bridgeOnLink = bridgeOnLink;
	}


	public TableDataset getOdTable() {
		return odTable;
	}

	public void setOdTable(TableDataset odTable) {
		this.odTable = odTable;
	}

	

	public double getTotalBudget() {
		return totalBudget;
	}

	public void setTotalBudget(double totalBudget) {
		this.totalBudget = totalBudget;
	}

	
	public List<String> getAnalysisTime() {
		return analysisTime;
	}

	public void setAnalysisTime(List<String> analysisTime) {
		this.analysisTime = analysisTime;
	}

	
	public String getOptimizationMethod() {
		return optimizationMethod;
	}

	public void setOptimizationMethod(String optimizationMethod) {
		this.optimizationMethod = optimizationMethod;
	}

	public String getDmRetrofitType() {
		return dmRetrofitType;
	}

	public void setDmRetrofitType(String dmRetrofitType) {
		this.dmRetrofitType = dmRetrofitType;
	}

	public int getPopSize() {
		return popSize;
	}

	public void setPopSize(int popSize) {
		this.popSize = popSize;
	}

	public int getNumOfGeneration() {
		return numOfGeneration;
	}

	public void setNumOfGeneration(int numOfGeneration) {
		this.numOfGeneration = numOfGeneration;
	}

	public double getMutationProb() {
		return mutationProb;
	}

	public void setMutationProb(double mutationProb) {
		this.mutationProb = mutationProb;
	}

	public double getCrossoverProb() {
		return crossoverProb;
	}

	public void setCrossoverProb(double crossoverProb) {
		this.crossoverProb = crossoverProb;
	}

	public String getSelectionMethod() {
		return selectionMethod;
	}

	public void setSelectionMethod(String selectionMethod) {
		this.selectionMethod = selectionMethod;
	}

	public String getCrossoverMethod() {
		return crossoverMethod;
	}

	public void setCrossoverMethod(String crossoverMethod) {
		this.crossoverMethod = crossoverMethod;
	}

	public String getGaRetrofitType() {
		return gaRetrofitType;
	}

	public void setGaRetrofitType(String gaRetrofitType) {
		// Any value other than GA_ALL_RETROFIT selects design option 1; a null argument throws on
		// equals before either field changes.
		if(gaRetrofitType.equals(GA_ALL_RETROFIT)){
			this.gaDesignOption = 0;
		}else{
			this.gaDesignOption = 1;
		}
		this.gaRetrofitType = gaRetrofitType;
	}

	public FeatureCollection getResultLink() {
		return resultLink;
	}

	public void setResultLink(FeatureCollection resultLink) {
		this.resultLink = resultLink;
	}

	public FeatureCollection getResultRetStrategyWithBudget() {
		return resultRetStrategyWithBudget;
	}

	public void setResultRetStrategyWithBudget(
			FeatureCollection resultRetStrategyWithBudget) {
		this.resultRetStrategyWithBudget = resultRetStrategyWithBudget;
	}

	public FeatureCollection getResultRetStrategyWithoutBudget() {
		return resultRetStrategyWithoutBudget;
	}

	public void setResultRetStrategyWithoutBudget(
			FeatureCollection resultRetStrategyWithoutBudget) {
		this.resultRetStrategyWithoutBudget = resultRetStrategyWithoutBudget;
	}

	public FeatureType getFtLinkFlow() {
		return ftLinkFlow;
	}

	public DefaultTableModel getTmTstt() {
		return tmTstt;
	}

	public void setTmTstt(DefaultTableModel tmTstt) {
		this.tmTstt = tmTstt;
	}

	public DefaultTableModel getTmTotalRetrofitCost() {
		return tmTotalRetrofitCost;
	}

	public void setTmTotalRetrofitCost(DefaultTableModel tmTotalRetrofitCost) {
		this.tmTotalRetrofitCost = tmTotalRetrofitCost;
	}

	public void setFtLinkFlow(FeatureType ftLinkFlow) {
		this.ftLinkFlow = ftLinkFlow;
	}

	public FeatureType getFtRetStrategyWithBudget() {
		return ftRetStrategyWithBudget;
	}

	public void setFtRetStrategyWithBudget(FeatureType ftRetStrategyWithBudget) {
		this.ftRetStrategyWithBudget = ftRetStrategyWithBudget;
	}

	public FeatureType getFtRetStrategyWithoutBudget() {
		return ftRetStrategyWithoutBudget;
	}

	public void setFtRetStrategyWithoutBudget(FeatureType ftRetStrategyWithoutBudget) {
		this.ftRetStrategyWithoutBudget = ftRetStrategyWithoutBudget;
	}

	public DefaultTableModel getResultRetTotalCost() {
		return resultRetTotalCost;
	}

	public void setResultRetTotalCost(DefaultTableModel resultRetTotalCost) {
		this.resultRetTotalCost = resultRetTotalCost;
	}

	/**
	 * retrofitNameMap must be built first because buildBridgeFunctMap translates dataset titles
	 * through it. The traffic graph is initialized for STA only when the model equals STA; any
	 * other model gets the DTA initialization.
	 */
	private void preProcess() throws Exception{
		buildRetrofitAbb();
		if(bridgeOnLink != null){
			buildBridgeLinkMap();
		}else{
			generateBridgeLinkMap();
		}
		
		info("bridge-link map size: " + bridgeLinkMap.size(), null);
		
		buildBridgeFunctMap();

		buildActualCostMap();
		if(assignmentModel.equals(STA)){
			TrafficNetworkUtils.initSTATrafficGraph(roadNetwork);
		}else{
			TrafficNetworkUtils.initDTATrafficGraph(roadNetwork);
		}
		
	}
	
	/**
	 * For each bridge in the cost-estimate dataset, scans every road link and records the first
	 * link whose geometry intersects a square of half-size BUFFER around the bridge; the cost
	 * grows as bridges times links. A bridge with no link inside its square gets no entry. An
	 * IOException is rethrown unchecked, so preProcess fails.
	 */
	private void generateBridgeLinkMap(){
		try {
			FeatureCollection bridges = bridgeRetrofitCostEstimate.getFeatures();
			FeatureIterator fiBridges = bridges.features();
			try {
				while(fiBridges.hasNext()){
					Feature f = fiBridges.next();
					String bridgeGuid = (String)f.getAttribute("guid");
					// For a point geometry the envelope is the point itself; for any other shape
					// getCoordinate returns one corner of its envelope, which becomes the box
					// centre.
					Geometry geomBridge = f.getDefaultGeometry().getEnvelope();
					Envelope bridgeEnvelope = new Envelope();
					// Envelope.init orders the two corners into min and max. For example, a bridge
					// at (-90.0, 35.0) gives x from -90.0008 to -89.9992 and y from 34.9992 to
					// 35.0008.
					bridgeEnvelope.init(new Coordinate(geomBridge.getCoordinate().x - BUFFER, geomBridge.getCoordinate().y + BUFFER),
										new Coordinate(geomBridge.getCoordinate().x + BUFFER, geomBridge.getCoordinate().y - BUFFER));
					Geometry bufferGeom = new GeometryFactory().toGeometry(bridgeEnvelope);//make the envelope as a geometry for convenience of intersect with original geometry
					
					FeatureCollection roadNetworkLink = roadNetwork.getFeatures();
					FeatureIterator fiRoadNetwork = roadNetworkLink.features();
					try {
						while(fiRoadNetwork.hasNext()){
							Feature fLink = fiRoadNetwork.next();
							String linkGuid = (String)fLink.getAttribute("guid");
							Geometry geomLink = fLink.getDefaultGeometry();
							//if the link intersect with the buffer, there is a chance that this link is the one adjacent to current bridge
							if(bridgeEnvelope.intersects(geomLink.getEnvelopeInternal())){
								// The containsKey check keeps the first link that matches in
								// iteration order; later links near the same bridge are ignored.
								if(!bridgeLinkMap.containsKey(bridgeGuid) && bufferGeom.intersects(geomLink)){
									bridgeLinkMap.put(bridgeGuid, linkGuid);
								}
							}
						}
					} finally {
						roadNetworkLink.close(fiRoadNetwork);
					}
				}
			} finally{
				bridges.close(fiBridges);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not read bridge or road features", e);
		}
	}
	
	/**
	 * Counts one assignment run for the baseline and one for day 0 without retrofit, three runs
	 * per analysis day, and (n+1) runs for each of the two optimizer passes; each run is worth
	 * STA_TIME, and preprocessing and output are added on top. Example: 2 days with a GA of
	 * popSize 20 and 10 generations gives 2+6+402 = 410 runs, 4100 ticks, plus 50 and 50, so 4200;
	 * the method returns 420 and sets optimizationTime to 2010.
	 */
	private int calculateProgressTime(){
		int prgrUnits = 0;
		int numTimeIndex = (analysisTime == null)?0:analysisTime.size();
		
		int totalWorkUnits = 2;
		
		totalWorkUnits += (3 * numTimeIndex);
		try {
			if(optimizationMethod.equals(DIRECT_METHOD)){
				// If reading the features throws, prgrUnits stays 0, the optimizer terms are not
				// added, and optimizationTime keeps its previous value.
				prgrUnits = bridgeRetrofitCostEstimate.getFeatures().size();//Direct Method, simulation times is equal to bridge size, so total working units are bridge size plus one (initial condition)
				optimizationTime = STA_TIME * (prgrUnits + 1);
				totalWorkUnits += ((prgrUnits + 1) * 2);
			}else{
				//Genetic Algorithm: population size times generations plus the initial one, times two (with budget and without budget)
				prgrUnits = popSize * numOfGeneration;
				optimizationTime = STA_TIME * (prgrUnits + 1);
				totalWorkUnits += ((prgrUnits + 1) * 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		totalWorkUnits = totalWorkUnits * STA_TIME;
		
		totalWorkUnits += PREPROCESS_TIME;
		totalWorkUnits += 5 * RESULT_TIME;
		info("Total task work time: " + totalWorkUnits, null);
		info("Optimization work time: " + optimizationTime, null);
		
		return totalWorkUnits/10;
	}

	@Override
	protected int getWorkIncrement() {
		// Matches the division by 10 at the end of calculateProgressTime.
		return 10;
	}

	@Override
	protected int getWorkUnits() throws ScriptExecutionException {
		return calculateProgressTime();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void wrappedExecute(IProgressMonitor monitor)
			 {
		// The return value is discarded; the call is needed only because it sets optimizationTime
		// for the optimizers' sub-monitors.
		calculateProgressTime();
			AbstractTrafficAssignment abstractTraffic = null;
			if(assignmentModel.equals(STA)){
				abstractTraffic = new StaticTrafficAssignmentDUECpp();
			}else if(assignmentModel.equals(DTA)){
				// The dynamic model connects with the host, credentials and schema names stored in
				// the preferences; if construction fails, the task logs the error and ends without
				// any outputs.
				PreferenceManager pm = PreferenceManager.getInstance();
				String host = pm.getStringPreference(VistaPreferencesConstants.HOST);
				String user = pm.getStringPreference(VistaPreferencesConstants.USERNAME);
				String password = pm.getStringPreference(VistaPreferencesConstants.PASSWORD);
				String dbName = pm.getStringPreference(VistaPreferencesConstants.DBNAME);
				String schema = pm.getStringPreference(VistaPreferencesConstants.SHORTDBNAME);
			
				try {
					abstractTraffic = new DynamicTrafficAssignmentVista(host, user, password, dbName, schema);
				} catch (Exception e) {
					error("Task Failed ", e);
					monitor.done();
					return;
				}
			}
			abstractTraffic.setOdTable(odTable);
			// Code 1 is used only for an exact BPR match; any other delay type, including the
			// conical name, yields code 2.
			if(getDelayFuncType().equals(BPR)){
				abstractTraffic.setDelayFunctionType(1);//BPR function
			}else{
				abstractTraffic.setDelayFunctionType(2);//conical volume delay function
			}
			
			// Only the dynamic assignment is given the demand profile.
			if(assignmentModel.equals(DTA)){
				DynamicTrafficAssignmentVista dynamicTraffic = (DynamicTrafficAssignmentVista)abstractTraffic;
				dynamicTraffic.setDemandProfile(demandProfile);
			}
			
			try {

				//Preprocess
				preProcess();
				
				// Initialize original traffic graph
				Graph originalGraph = roadNetwork.getGraph();
				monitor.worked(50);//preprocess is set to 50 units
				
				//Pre-Event Traffic (Base Traffic Condition)
				Map<String, Double> tsttTableElement = new HashMap<String, Double>();
				// The baseline run uses flag "pre" and an empty option, so it stores its result
				// under "preTSTT"; every later performance ratio divides by that entry. compPerf
				// is false because no baseline exists yet.
				double preTstt = -1;
				if (assignmentModel.equals(STA)){
					preTstt = runTrafficAssignment((StaticTrafficAssignmentDUECpp)abstractTraffic, originalGraph, "pre", "pre", "", false, tsttTableElement);
				}else if (assignmentModel.equals(DTA)){
					// The dynamic baseline passes isRealVista true, while every later dynamic run
					// in this method passes false.
					preTstt = runTrafficAssignment((DynamicTrafficAssignmentVista)abstractTraffic, originalGraph, "pre", "pre", "", false, true, tsttTableElement);
				}
				monitor.worked(1 * STA_TIME);
				
				DamagedTranspNetwork dtn;
				//do the day 0 without retrofitting, which results will show in the table and map feature direct
				dtn = new DamagedTranspNetwork(originalGraph, allBridgeFunc, bridgeLinkMap);
				if(assignmentModel.equals(STA)){
					Graph degradedTrafficGraph0 = dtn.getDamagedNetworkByOneRetrofit("no", "day0");
					// The abbreviation "no" picks the non-retrofit functionality. Results go to
					// "pstTSTTa" and "perfa". Example: preTSTT 1000 and damaged TSTT 1250 give
					// perfa = 80.
					runTrafficAssignment((StaticTrafficAssignmentDUECpp)abstractTraffic, degradedTrafficGraph0, "day0", "pst", WITHOUT_RETROFIT, true, tsttTableElement);
				}else if (assignmentModel.equals(DTA)){
					Graph degradeTrafficGraph0 = dtn.getDamagedNetworkByOneRetrofit("no", "day0");
					runTrafficAssignment((DynamicTrafficAssignmentVista)abstractTraffic, degradeTrafficGraph0, "day0", "pst", WITHOUT_RETROFIT, true, false, tsttTableElement);
				}
				monitor.worked(1 * STA_TIME);
				
				//Retrofit with budget always with day0 condition
				if(optimizationMethod.equals(DIRECT_METHOD)){
					// designOption becomes the abbreviation of the first title that starts with
					// dmRetrofitType, in HashMap order; it stays "" if no title matches.
					String designOption = "";
					for(String ft: retrofitNameMap.keySet()){
						if(ft.startsWith(dmRetrofitType)){
							designOption = retrofitNameMap.get(ft);
							break;
						}
					}
					
					// The optimizer's best TSTT, scheme and link results are stored with the
					// WITH_RETROFIT suffix, giving "pstTSTTb" and link columns "day0b...".
					OptDirect directTraffic = new OptDirect(abstractTraffic, dtn, totalBudget, actualRetrofitCost, designOption, "day0");
					directTraffic.execute(new SubProgressMonitor(monitor, optimizationTime));
					tsttTableElement.put("pst" + "TSTT" + WITH_RETROFIT, directTraffic.getOptimizedTSTT());
					retrofitStrategyWithBudget = directTraffic.getOptimizedRetrofitScheme();
					buildLinkResultTable(directTraffic.getOptimizedLinkResult(), "day0" + WITH_RETROFIT);
				}else if(optimizationMethod.equals(GENETIC_ALGORITHM)){
					// If a setting matches no entry, code 1 is used; otherwise the loop leaves the
					// index of the matching entry.
					int bSelectionMethod = 1;//Default value as tournament selection without replacement
					int bCrossoverMethod = 1;
					
					for(int i = 0; i < GA_SELECTION_METHOD.length; i++){
						if(GA_SELECTION_METHOD[i].equals(selectionMethod)){
							bSelectionMethod = i;
						}
					}
					for(int i = 0; i < GA_CROSSOVER_METHOD.length; i++){
						if(GA_CROSSOVER_METHOD[i].equals(crossoverMethod)){
							bCrossoverMethod = i;
						}
					}
					// For design option 0 designOption stays null; otherwise it is the
					// abbreviation of the first title starting with gaRetrofitType, or "" if none
					// matches.
					String designOption = null;
					if(gaDesignOption != 0){
						designOption = "";
						Iterator<String> iterRetrofit = retrofitNameMap.keySet().iterator();
						while(iterRetrofit.hasNext()){
							String ft = iterRetrofit.next();
							if(ft.startsWith(gaRetrofitType)){
								designOption = retrofitNameMap.get(ft);
								break;
							}
						}
					}
					GeneticAlgorithm gaAlgor = new GeneticAlgorithm(abstractTraffic, dtn, "day0", totalBudget, popSize, numOfGeneration, bCrossoverMethod, bSelectionMethod, mutationProb, crossoverProb, gaDesignOption, designOption, actualRetrofitCost);
					gaAlgor.execute(new SubProgressMonitor(monitor, optimizationTime));
					tsttTableElement.put("pst" + "TSTT" + WITH_RETROFIT, gaAlgor.getOptimizedTSTT());
					retrofitStrategyWithBudget = gaAlgor.getOptimizedRetrofitScheme();
					buildLinkResultTable(gaAlgor.getOptimizedLinkResult(), "day0" + WITH_RETROFIT);
				}
				
				// The ratio is computed here because the optimizer results do not pass through
				// runTrafficAssignment, which normally stores it. Example: 1000 / 900 * 100 ≈
				// 111.1.
				tsttTableElement.put(PERFORMANCE + WITH_RETROFIT, tsttTableElement.get("preTSTT")/tsttTableElement.get("pst" + "TSTT" + WITH_RETROFIT) * 100);
				
				//Retrofit without budget always with day0 condition
				if(optimizationMethod.equals(DIRECT_METHOD)){
					String designOption = "";
					for(String ft: retrofitNameMap.keySet()){
						if(ft.startsWith(dmRetrofitType)){
							designOption = retrofitNameMap.get(ft);
							break;
						}
					}
					
					OptDirect directTraffic = new OptDirect(abstractTraffic, dtn, Double.MAX_VALUE, actualRetrofitCost, designOption, "day0");
					directTraffic.execute(new SubProgressMonitor(monitor, optimizationTime));
					tsttTableElement.put("pst" + "TSTT" + WITH_RETROFIT_NO_BUDGET, directTraffic.getOptimizedTSTT());
					retrofitStrategyWithoutBudget = directTraffic.getOptimizedRetrofitScheme();
					buildLinkResultTable(directTraffic.getOptimizedLinkResult(), "day0" + WITH_RETROFIT_NO_BUDGET);
				}else if(optimizationMethod.equals(GENETIC_ALGORITHM)){
					int bSelectionMethod = 1;//Default value as tournament selection without replacement
					int bCrossoverMethod = 1;
					
					for(int i = 0; i < GA_SELECTION_METHOD.length; i++){
						if(GA_SELECTION_METHOD[i].equals(selectionMethod)){
							bSelectionMethod = i;
						}
					}
					for(int i = 0; i < GA_CROSSOVER_METHOD.length; i++){
						if(GA_CROSSOVER_METHOD[i].equals(crossoverMethod)){
							bCrossoverMethod = i;
						}
					}
					String designOption = null;
					if(gaDesignOption != 0){
						designOption = "";
						Iterator<String> iterRetrofit = retrofitNameMap.keySet().iterator();
						while(iterRetrofit.hasNext()){
							String ft = iterRetrofit.next();
							if(ft.startsWith(gaRetrofitType)){
								designOption = retrofitNameMap.get(ft);
								break;
							}
						}
					}
					GeneticAlgorithm gaAlgor = new GeneticAlgorithm(abstractTraffic, dtn, "day0", Double.MAX_VALUE, popSize, numOfGeneration, bCrossoverMethod, bSelectionMethod, mutationProb, crossoverProb, gaDesignOption, designOption, actualRetrofitCost);
					gaAlgor.execute(new SubProgressMonitor(monitor, optimizationTime));
					tsttTableElement.put("pst" + "TSTT" + WITH_RETROFIT_NO_BUDGET, gaAlgor.getOptimizedTSTT());
					retrofitStrategyWithoutBudget = gaAlgor.getOptimizedRetrofitScheme();
					buildLinkResultTable(gaAlgor.getOptimizedLinkResult(), "day0" + WITH_RETROFIT_NO_BUDGET);
				}
				
				tsttTableElement.put(PERFORMANCE + WITH_RETROFIT_NO_BUDGET, tsttTableElement.get("preTSTT")/tsttTableElement.get("pst" + "TSTT" + WITH_RETROFIT_NO_BUDGET) * 100);
				// The day-0 entry now holds the baseline and options a, b and c. If analysisTime
				// also lists day 0, the loop below replaces this entry and the day0b and day0c
				// link columns with plain assignment runs.
				tsttTable.put("day0", tsttTableElement);
				
				//Do the base traffic, without retrofit and with retrofit for every day
				if(analysisTime != null){
					for(String day: analysisTime){
						// Normalizes entries such as " Day 7 " to "day7", the same form as the
						// COL_DAY constants and the keys parsed later by substring(3).
						day = removeSpaces(day.toLowerCase(Locale.ENGLISH).trim());
						tsttTableElement = new HashMap<String, Double>();
						// Each day gets a fresh map, seeded with the baseline TSTT so that the
						// performance ratios for this day can be computed.
						tsttTableElement.put("preTSTT", preTstt);
						//initialize alternative graph
						if(assignmentModel.equals(STA)){
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByOneRetrofit("no", day);
							runTrafficAssignment((StaticTrafficAssignmentDUECpp)abstractTraffic, degradedTrafficGraph, day, "pst", WITHOUT_RETROFIT, true, tsttTableElement);
						}else if (assignmentModel.equals(DTA)){
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByOneRetrofit("no", day);
							runTrafficAssignment((DynamicTrafficAssignmentVista)abstractTraffic, degradedTrafficGraph, day, "pst", WITHOUT_RETROFIT, true, false, tsttTableElement);
						}
						monitor.worked(1 * STA_TIME);
						
						//retrofit with budget for this day
						if(assignmentModel.equals(STA)){
							// The schemes chosen on day 0 are reused unchanged for every later
							// day; only the damage state changes.
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByRetrofitScheme(retrofitStrategyWithBudget, day);
							runTrafficAssignment((StaticTrafficAssignmentDUECpp)abstractTraffic, degradedTrafficGraph, day, "pst", WITH_RETROFIT, true, tsttTableElement);
						}else if (assignmentModel.equals(DTA)){
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByRetrofitScheme(retrofitStrategyWithBudget, day);
							runTrafficAssignment((DynamicTrafficAssignmentVista)abstractTraffic, degradedTrafficGraph, day, "pst", WITH_RETROFIT, true, false, tsttTableElement);
						}
						monitor.worked(1 * STA_TIME);
						
						if(assignmentModel.equals(STA)){
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByRetrofitScheme(retrofitStrategyWithoutBudget, day);
							runTrafficAssignment((StaticTrafficAssignmentDUECpp)abstractTraffic, degradedTrafficGraph, day, "pst", WITH_RETROFIT_NO_BUDGET, true, tsttTableElement);
						}else if (assignmentModel.equals(DTA)){
							Graph degradedTrafficGraph = dtn.getDamagedNetworkByRetrofitScheme(retrofitStrategyWithoutBudget, day);
							runTrafficAssignment((DynamicTrafficAssignmentVista)abstractTraffic, degradedTrafficGraph, day, "pst", WITH_RETROFIT_NO_BUDGET, true, false, tsttTableElement);
						}
						monitor.worked(1 * STA_TIME);
						
						tsttTable.put(day, tsttTableElement);
					}
				
				}
				
			} catch (Exception e) {
				// Any failure in preprocessing, assignment or optimization ends the task here, so
				// none of the five outputs are written.
				error("Task Failed ", e);
				monitor.done();
				return;
			}

	    	try{
	    	    //generate Link Result with Traffic Result
				generateLinkResult();
				monitor.worked(1 * RESULT_TIME);
	    	    
				generateTSTTTable();
				monitor.worked(1 * RESULT_TIME);
				
	    	    //generate the result with budget
				double totalRetrofitCostWB = generateRetrofitStrategyResult(ftRetStrategyWithBudget.getTypeName(), retrofitStrategyWithBudget, resultRetStrategyWithBudget, "feature.store.retbridgeswb");
				monitor.worked(1 * RESULT_TIME);
				
				info("bridge with budget result size: " + resultRetStrategyWithBudget.size(), null);
				
				//generate the result without budget
				double totalRetrofitCostWoB = generateRetrofitStrategyResult(ftRetStrategyWithoutBudget.getTypeName(), retrofitStrategyWithoutBudget, resultRetStrategyWithoutBudget, "feature.store.retbridgeswob");
				monitor.worked(1 * RESULT_TIME);
				
				info("bridge without budget result size: " + resultRetStrategyWithoutBudget.size(), null);
				
				// A total is -1 when generateRetrofitStrategyResult caught an error, and that -1
				// is written into the table as is.
				generateRetrofitTotalCostTable(totalRetrofitCostWB, totalRetrofitCostWoB);
				monitor.worked(1 * RESULT_TIME);
				
	    	}catch(TaskException t){
	    	    // A TaskException skips the remaining output steps, but monitor.done is still
	    	    // called below.
	    	    error("Task Failed ", t);
	    	}

		monitor.done();
		
		}
	
	/**
	 * Splits only on the space character and joins the pieces, so "day 30" becomes "day30"; tabs
	 * and other whitespace are kept.
	 */
	public String removeSpaces(String str){
		StringTokenizer tokenizer = new StringTokenizer(str, " ", false);
		String s = "";
		while(tokenizer.hasMoreElements()){
			s = s + tokenizer.nextElement();
		}
		return s;
	}
	
	/**
	 * Runs one static assignment and records its result in three places. The TSTT goes to
	 * tsttTableElement under resultBaseFlag + "TSTT" + retrofitOption. When compPerf is true, the
	 * ratio is stored under PERFORMANCE + option, which requires "preTSTT" to be in the map
	 * already, since unboxing a missing value throws. The link results go under timeSpan +
	 * retrofitOption.
	 */
	private double runTrafficAssignment(StaticTrafficAssignmentDUECpp staticTraffic, Graph network, String timeSpan, String resultBaseFlag, String retrofitOption, boolean compPerf, 
			Map<String, Double> tsttTableElement) throws Exception{
		
		double res = -1;
		
		staticTraffic.setNetwork(network);
		staticTraffic.setTitle(timeSpan);
		//start assignment
		staticTraffic.execute();
		res = staticTraffic.getTstt();
		tsttTableElement.put(resultBaseFlag + "TSTT" + retrofitOption, res);
		
		if(compPerf){
			// Example: preTSTT 1000 and res 2000 give a performance of 50.
			tsttTableElement.put(PERFORMANCE + retrofitOption, (tsttTableElement.get("preTSTT") / res) * 100 );
		}
		
		buildLinkResultTable(staticTraffic.getLinkResult(), timeSpan + retrofitOption);
		
		return res;
	}
	
	/**
	 * Same steps as the static overload, except that isRealVista is passed on to the dynamic
	 * execute call.
	 */
	private double runTrafficAssignment(DynamicTrafficAssignmentVista dynamicTraffic, Graph network, String timeSpan, String resultBaseFlag, String retrofitOption, boolean compPerf, boolean isRealVista, 
			Map<String, Double> tsttTableElement) throws Exception{
		double res = -1;
		
		dynamicTraffic.setNetwork(network);
		dynamicTraffic.setTitle(timeSpan);
		//start assignment
		dynamicTraffic.execute(isRealVista);

		res = dynamicTraffic.getTstt();
		tsttTableElement.put(resultBaseFlag + "TSTT" + retrofitOption, res);
		
		if(compPerf){
			tsttTableElement.put(PERFORMANCE + retrofitOption, (tsttTableElement.get("preTSTT") / res) * 100 );
		}
		
		buildLinkResultTable(dynamicTraffic.getLinkResult(), timeSpan + retrofitOption);
		
		return res;
	}
	
	/**
	 * The timeSpan argument is the full column prefix, such as "day3b". Each link's LinkFlow,
	 * LinkCost and Capacity are stored with the suffixes lf, lc and cap. A link already present
	 * keeps its other columns and only these three are overwritten. A missing source key stores
	 * null.
	 */
	private void buildLinkResultTable(Map<Integer, Map<String, Double>> newLinkResult, String timeSpan){
		
		for(int lIdx: newLinkResult.keySet()){
			Map<String, Double> resultMap = new HashMap<String, Double>();
			Map<String, Double> newResultMap = newLinkResult.get(lIdx);
			Double linkFlow = newResultMap.get("LinkFlow");
			Double linkCost = newResultMap.get("LinkCost");
			Double linkCap = newResultMap.get("Capacity");
			
			resultMap.put(timeSpan + "lf", linkFlow);
			resultMap.put(timeSpan + "lc", linkCost);
			resultMap.put(timeSpan + "cap", linkCap);
			
			if(allAssignmentResult.containsKey(lIdx)){
				Set<String> keyset = resultMap.keySet();
				for(String s: keyset){
					allAssignmentResult.get(lIdx).put(s, resultMap.get(s));
				}
			}else{
				allAssignmentResult.put(lIdx, resultMap);
			}
		}
	}
	
	/**
	 * These titles must equal the keys of bridgeFunctionalityMap; "no" is the abbreviation used
	 * for the unretrofitted state throughout wrappedExecute.
	 */
	private void buildRetrofitAbb(){
		retrofitNameMap.put("Elastomeric Bearing Retrofit Fragility ID Code", "eb");
		retrofitNameMap.put("Steel Jacket Retrofit Fragility ID Code", "sj");
		retrofitNameMap.put("Restrainer Cables Retrofit Fragility ID Code", "rc");
		retrofitNameMap.put("Seat Extender Retrofit Fragility ID Code", "se");
		retrofitNameMap.put("Shear Key Retrofit Fragility ID Code", "sk");
		retrofitNameMap.put("Non-Retrofit Fragility ID Code", "no");
		
	}
	
	/**
	 * For each fragility dataset, the title is translated to its abbreviation, and each bridge's
	 * Day0..Day30 values are added under keys such as "sk-day3". A title missing from
	 * retrofitNameMap makes the abbreviation null, so its keys start with "null-".
	 */
	private void buildBridgeFunctMap() throws IOException{
		Iterator<String> iterFdMap = bridgeFunctionalityMap.keySet().iterator();
		
		while(iterFdMap.hasNext()){
			String fidcTitle = iterFdMap.next();
			FeatureDataset fd = bridgeFunctionalityMap.get(fidcTitle);
			fidcTitle = retrofitNameMap.get(fidcTitle);
			
			FeatureCollection bridgeFunc = fd.getFeatures();
			FeatureIterator fiBridge = bridgeFunc.features();
			try {
				while(fiBridge.hasNext()){
					Feature f = fiBridge.next();
					String guid = (String)f.getAttribute("guid");
					double finalDay0 = (Double)f.getAttribute("Day0");
					double finalDay1 = (Double)f.getAttribute("Day1");
					double finalDay3 = (Double)f.getAttribute("Day3");
					double finalDay7 = (Double)f.getAttribute("Day7");
					double finalDay30 = (Double)f.getAttribute("Day30");
					
					// Merging into the existing map lets one bridge collect entries from every
					// fragility dataset; a repeated guid in one dataset overwrites the same five
					// keys.
					if(allBridgeFunc.containsKey(guid)){
						Map<String, Double> map = allBridgeFunc.get(guid);
						map.put(fidcTitle + "-" + COL_DAY0, finalDay0);
						map.put(fidcTitle + "-" + COL_DAY1, finalDay1);
						map.put(fidcTitle + "-" + COL_DAY3, finalDay3);
						map.put(fidcTitle + "-" + COL_DAY7, finalDay7);
						map.put(fidcTitle + "-" + COL_DAY30, finalDay30);
					}else{
						Map<String, Double> map = new HashMap<String, Double>();
						map.put(fidcTitle + "-" + COL_DAY0, finalDay0);
						map.put(fidcTitle + "-" + COL_DAY1, finalDay1);
						map.put(fidcTitle + "-" + COL_DAY3, finalDay3);
						map.put(fidcTitle + "-" + COL_DAY7, finalDay7);
						map.put(fidcTitle + "-" + COL_DAY30, finalDay30);
						allBridgeFunc.put(guid, map);
					}
				}
			} finally{
				bridgeFunc.close(fiBridge);
			}
		}
				
		
	}
	
	/**
	 * Builds one entry per bridge guid with five costs; a repeated guid replaces the earlier
	 * entry.
	 */
	private void buildActualCostMap() throws IOException{
		FeatureCollection estimateCost = bridgeRetrofitCostEstimate.getFeatures();
		FeatureIterator fiCost = estimateCost.features();
		try {
			while(fiCost.hasNext()){
				Feature f = fiCost.next();
				String guid = (String)f.getAttribute("guid");
				Map<String, Double> cost = new HashMap<String, Double>();
				cost.put("eb", (Double)f.getAttribute("EB"));
				cost.put("rc", (Double)f.getAttribute("RC"));
				cost.put("se", (Double)f.getAttribute("SE"));
				cost.put("sj", (Double)f.getAttribute("SJ"));
				cost.put("sk", (Double)f.getAttribute("SK"));
				
				actualRetrofitCost.put(guid, cost);
			}
		} finally{
			estimateCost.close(fiCost);
		}
	}
	
	/**
	 * Builds a feature type made of the road schema plus the pre columns and, for day 0 and each
	 * analysis day, the a and b columns; option c columns are not written. Each road feature gets
	 * the mean of every new column over the graph link ids of its guid. Example: two link ids with
	 * lf 100 and 300 give 200. A guid with no link ids gives 0.0/0 = NaN.
	 */
	private void generateLinkResult() throws TaskException{
		try {
			FeatureCollection roadNetworkFeature = roadNetwork.getFeatures();
			Graph org_graph = roadNetwork.getGraph();
			
			FeatureType schema = roadNetworkFeature.getSchema();
			
			List<AttributeType> attributes = new LinkedList<AttributeType>();
			
			AttributeType[] ats = schema.getAttributeTypes();
			for(AttributeType att: ats){
				attributes.add(att);
			}
			
			List<String> colNew = new LinkedList<String>();
			colNew.add("precap");
			colNew.add("prelc");
			colNew.add("prelf");
			
			List<Integer> dayIndex = new LinkedList<Integer>();
			dayIndex.add(0);
			if(analysisTime!=null){
				for(String s: analysisTime){
					// This parses the same normalized form used in wrappedExecute, e.g. " Day 30 "
					// gives 30.
					dayIndex.add(Integer.parseInt(removeSpaces(s.toLowerCase(Locale.ENGLISH).trim()).substring(3)));
				}
			}
			// The days are sorted as numbers, so the columns run day0, day1, day3, day7, day30
			// instead of in string order.
			Collections.sort(dayIndex);
			
			for(int idx: dayIndex){
				colNew.add("day" + idx + WITHOUT_RETROFIT + "cap");
				colNew.add("day" + idx + WITHOUT_RETROFIT + "lc");
				colNew.add("day" + idx + WITHOUT_RETROFIT + "lf");
			}
			
			for(int idx: dayIndex){
				colNew.add("day" + idx + WITH_RETROFIT + "cap");
				colNew.add("day" + idx + WITH_RETROFIT + "lc");
				colNew.add("day" + idx + WITH_RETROFIT + "lf");
			}
			
			for(String s: colNew){
				attributes.add(AttributeTypeFactory.newAttributeType(s, Double.class, true, 10));
			}
			
			String newTypeName = ftLinkFlow.getTypeName();
			
			DefaultFeatureType newFt = (DefaultFeatureType)FeatureTypeBuilder.newFeatureType(attributes.toArray(new AttributeType[attributes.size()]), newTypeName);
			
			FeatureIterator fi = roadNetworkFeature.features();
			try {
				while(fi.hasNext()){
					List<Object> values = new LinkedList<Object>();
					Feature f = fi.next();
					Object[] properties = f.getAttributes(null);
					String guid = (String)f.getAttribute("guid");
					for(Object o: properties){
						values.add(o);
					}
					
					List<Integer> linkIndex = org_graph.getLinkIds(guid);
					List<Double> newProperties = new LinkedList<Double>();
					// The order of colNew fixes both the schema column order and the value order,
					// so the two stay aligned.
					for(String newCol: colNew){
						double vals = 0.0;
						for(int lIdx: linkIndex){
							
							// Every link id must have an entry with every column; a missing one
							// throws on unboxing and the whole step fails.
							vals = vals + allAssignmentResult.get(lIdx).get(newCol);
						}
						newProperties.add(vals / linkIndex.size());
					}
					
					values.addAll(newProperties);
					
					// The values follow the schema order: the original attributes first, then the
					// new columns in colNew order.
					Feature newFeat = newFt.create(values.toArray());
					resultLink.add(newFeat);
				}			
			} finally{
				roadNetworkFeature.close(fi);
			}
			
			// commitFeatures clears resultLink after writing it.
			commitFeatures(resultLink, createFeatureStore(newFt, "feature.store.linkflowresult"));
		} catch (SchemaException e) {
			error("Scehma problem", e);
		} catch (IllegalAttributeException e) {
			error("AttributeType problem", e);
		} catch (IOException e) {
			error("IO problem", e);
		} catch (EnvironmentAccessException e) {
			error("Ogre Script Problem", e);
		}
	}
	
	/**
	 * Uses the schema's required field names as columns and adds one row per tsttTable day, sorted
	 * by day number. The "day" field gets a label such as "day 7"; every other field is looked up
	 * by name in that day's map, so the field names must equal keys such as "preTSTT" or "perfb".
	 * If the schema lookup fails, only a stack trace is printed, no columns are added and the rows
	 * are empty.
	 */
	private void generateTSTTTable() throws TaskException{
		Vector<String> newTable = new Vector<String>();
		try {
			String[] fields = SchemaProvider.getSchemaDescriptor("ncsa.maeviz.nbsr.schemas.nbsrResultTSTT.v1.0").getRequiredFieldArray();
			for(String fs: fields){
				newTable.add(fs);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		for(String ft: newTable){
			resultTstt.addColumn(ft);
		}
		
		List<Integer> dayIndex = new LinkedList<Integer>();
		for(String s: tsttTable.keySet()){
			// Keys have the form "dayN", so substring(3) gives N; for example "day30" gives 30.
			int idx = Integer.parseInt(s.substring(3));
			dayIndex.add(idx);
		}
		Collections.sort(dayIndex);
		for(int index: dayIndex){
			Vector<String> day = new Vector<String>();
			String sIdx = "day" + Integer.toString(index);
			Map<String, Double> daytstt = tsttTable.get(sIdx);
			for(String s: newTable){
				if(s.equals("day")){
					day.add("day " + Integer.toString(index));
				}else{
					day.add(daytstt.get(s).toString());
				}
			}
			resultTstt.addRow(day);
		}
	}
	
	/**
	 * Filters the dataset on guid equality. If several features match, the geometry of the last
	 * one is returned; null is returned when none matches or when reading fails, and both cases
	 * are logged.
	 */
	private Geometry getGeomById(FilterFactory2 filterFactory, FeatureDataset fd, String guid){
		Geometry geom = null;
		
		try {
			FeatureCollection fcGeom = fd.getFeatures(filterFactory.equals(filterFactory.property("guid"), filterFactory.literal(guid)));
			if(fcGeom.isEmpty()){
				error("Couldn't find feature with " + guid +" in " + fd.getSchema().getTypeName(), null);
			}else{
				FeatureIterator fi = fcGeom.features();
				try {
					while(fi.hasNext()){
						Feature fGeom = fi.next();
						geom = fGeom.getDefaultGeometry();
					}
				} finally {
					fcGeom.close(fi);
				}
			}
		} catch (IOException e) {
			error("Can't get feature collection with fid filter", e);
		} catch (IllegalFilterException e) {
			error("Error in filter", e);
		}
		
		return geom;
	}
	
	/**
	 * Builds a point-per-bridge feature type with the cost dataset's geometry, guid (length 36),
	 * retscheme (length 50) and retcost. For each bridge in the strategy, it adds the bridge's
	 * geometry, chosen abbreviation and cost, then commits the features and returns the summed
	 * cost. Example: costs 150000 and 200000 give 350000. A missing geometry throws TaskException;
	 * the other caught errors are logged and give -1.
	 */
	private double generateRetrofitStrategyResult(String typename, Map<String, String> retrofitStrategy, FeatureCollection fcRetStrategy, String storeKey) throws TaskException{
		double totalCost = 0;
		try {
			FilterFactory2 filterFactory = CommonFactoryFinder.getFilterFactory2( GeoTools.getDefaultHints() );
			//Create new FeatureType Builder
			FeatureTypeBuilder ftbRS = FeatureTypeBuilder.newInstance(typename);
			ftbRS.addType(bridgeRetrofitCostEstimate.getSchema().getDefaultGeometry());
			ftbRS.addType(AttributeTypeFactory.newAttributeType("guid", String.class, true, 36));
			ftbRS.addType(AttributeTypeFactory.newAttributeType("retscheme", String.class, true, 50));
			ftbRS.addType(AttributeTypeFactory.newAttributeType("retcost", Double.class, true, 10));
			
			FeatureType fteBS = ftbRS.getFeatureType();
			
			for(String guid: retrofitStrategy.keySet()){
				List<Object> value = new LinkedList<Object>();
				Geometry geomBr = getGeomById(filterFactory, bridgeRetrofitCostEstimate, guid);
				if(geomBr == null){
					throw new TaskException("Can't obtain geometry for bridge ");
				}
				
				value.add(geomBr);
				value.add(guid);
				String retrofitScheme = retrofitStrategy.get(guid);
				value.add(retrofitScheme);
				
				// The cost is looked up with the scheme abbreviation as the key, so only the five
				// abbreviations stored by buildActualCostMap resolve.
				double cost = actualRetrofitCost.get(guid).get(retrofitScheme);
				value.add(cost);
				totalCost = totalCost + cost;
				
				Feature newBS = fteBS.create(value.toArray());
				fcRetStrategy.add(newBS);
			}
			commitFeatures(fcRetStrategy, createFeatureStore(fteBS, storeKey));
			return totalCost;
		} catch (SchemaException e) {
			error("SchemaException", e);
		} catch (IllegalAttributeException e) {
			error("IllegalAttributeException ", e);
		} catch (MalformedURLException e) {
			error("Can't create shapefile", e);
		} catch (EnvironmentAccessException e) {
			error("Ogre Script Problem", e);
		} catch (IOException e) {
			error("Can't create shapefile", e);
		}
		
		return -1;
	}
	
	/**
	 * Writes a single row with the budget, the with-budget total and the without-budget total, as
	 * strings in that order; the order must match the order of the schema's required fields. A
	 * failed schema lookup only prints a stack trace.
	 */
	private void generateRetrofitTotalCostTable(double totalRetrofitCostWB, double totalRetrofitCostWoB) throws TaskException{
		Vector<String> newTable = new Vector<String>();
		try {
			String[] fields = SchemaProvider.getSchemaDescriptor("ncsa.maeviz.nbsr.schemas.nbsrResultRetTotalCost.v1.0").getRequiredFieldArray();
			for(String fs: fields){
				newTable.add(fs);
			}
		} catch (SchemaCreationException e) {
			e.printStackTrace();
		}
		for(String ft: newTable){
			resultRetTotalCost.addColumn(ft);
		}
		Vector<String> day = new Vector<String>();
		day.add(Double.toString(totalBudget));
		day.add(Double.toString(totalRetrofitCostWB));
		day.add(Double.toString(totalRetrofitCostWoB));
		resultRetTotalCost.addRow(day);
	}
	
	/**
	 * Each call creates a new temporary .shp file and creates the feature type's schema in it. The
	 * feature source is cast to FeatureStore, which requires the shapefile store to be writable.
	 * The store is published in the task environment under storeKey so that later steps can read
	 * it.
	 */
	private FeatureStore createFeatureStore(FeatureType ft, String storeKey) throws IOException, MalformedURLException, EnvironmentAccessException{
		final File file = File.createTempFile("temp", ".shp");
		URL url = file.toURI().toURL();
		DataStore dataStore = new ShapefileDataStore(url);
		dataStore.createSchema(ft);
		FeatureStore store = (FeatureStore)dataStore.getFeatureSource(ft.getTypeName());
		environment.addOrSetEntry(storeKey, store, false);
		
		return store;
	}
	
	/**
	 * Adds every feature in one transaction. The finally block clears the collection and closes
	 * the transaction even when the commit fails. The store is set back to AUTO_COMMIT only after
	 * a successful commit.
	 */
	private void commitFeatures(FeatureCollection feats, FeatureStore store) throws IOException{
		Transaction t = new DefaultTransaction();
		try {
			System.err.println("Committing (NBSR task) ["+store.getSchema().getTypeName()+"]: "+feats.size()+" features.");
			store.setTransaction(t);
			store.addFeatures(feats);
			t.commit();
			store.setTransaction(Transaction.AUTO_COMMIT);
		} finally {
			feats.clear();
			t.close();
		}
	}
	
	/**
	 * Reads column 0 as the bridge guid and column 1 as the link guid, trimmed. When a bridge
	 * appears twice, the later row wins, unlike the spatial search, which keeps the first match.
	 */
	private void buildBridgeLinkMap(){
		DefaultTableModel bridgeLInkModel = bridgeOnLink.getTableModel();
		for(int i = 0; i < bridgeLInkModel.getRowCount(); i++){
			String bridgeguid = (String)bridgeLInkModel.getValueAt(i, 0);
			String linkguid = (String)bridgeLInkModel.getValueAt(i, 1);
			bridgeLinkMap.put(bridgeguid.trim(), linkguid.trim());
		}
	}

	public DefaultTableModel getResultTstt() {
		return resultTstt;
	}

	public void setResultTstt(DefaultTableModel resultTstt) {
		this.resultTstt = resultTstt;
	}


	public Map<String, FeatureDataset> getBridgeFunctionalityMap() {
		return bridgeFunctionalityMap;
	}

	public void setBridgeFunctionalityMap(
			Map<String, FeatureDataset> bridgeFunctionalityMap) {
		this.bridgeFunctionalityMap = bridgeFunctionalityMap;
	}

	public String getAssignmentModel() {
		return assignmentModel;
	}

	public void setAssignmentModel(String assignmentModel) {
		this.assignmentModel = assignmentModel;
	}

	public TableDataset getDemandProfile() {
		return demandProfile;
	}

	public void setDemandProfile(TableDataset demandProfile) {
		this.demandProfile = demandProfile;
	}

	public void setDelayFuncType(String delayFuncType) {
		this.delayFuncType = delayFuncType;
	}

	public String getDelayFuncType() {
		return delayFuncType;
	}

}
