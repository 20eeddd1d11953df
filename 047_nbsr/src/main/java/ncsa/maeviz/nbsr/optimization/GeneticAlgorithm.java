/*
 * Searches for a retrofit plan for a set of bridges that stays within a budget and gives the
 * lowest TSTT from a traffic assignment run on the damaged network. Each candidate is a char
 * chromosome of '0' and '1' with one gene per bridge. A gene is either a three-bit index into the
 * retrofit names or a single bit for whether one chosen method is applied. execute builds a random
 * in-budget population with gaInitial, then for each generation evaluates it with gaEval_test and
 * replaces pop_cur in turn with the output of selection, crossover and mutation. gaEval_test
 * caches results per chromosome string and calls chromoEval only for new ones, while chromoEval
 * keeps the best result seen, which the getters expose afterwards.
 */
package ncsa.maeviz.nbsr.optimization;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.maeviz.nbsr.tasks.DamagedTranspNetwork;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The population and the best-so-far result are mutable fields. gaEval_test, gaReproduction,
 * gaCross and gaMu all read pop_cur, which execute allocates, so they only work once execute has
 * set it up.
 */
public class GeneticAlgorithm 
{
	// Logger
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Stored at retrofitIdx[0]. A gene that decodes to 0 leaves the bridge as it is, adds nothing
	 * in gaCheckCost and is left out of the map built by buildRetrofitScheme.
	 */
	private static final String NO_RETROFIT = "NO";
		
	/**
	 * Upper limit on a chromosome's summed retrofit cost; gaCheckCost accepts a total equal to it
	 * and returns -1 above it.
	 */
	private double totalBudgetCost;
	private int numBridges;
	
	// <Bridge_Name, <Retrofit_Name, Retrofit_Cost> >
	Map<String,Map<String,Double>> actualRetrofitCost;
	
	// Traffic Assignment object
	private AbstractTrafficAssignment trafficAssignment;
	/**
	 * Supplies the network each chromosome is evaluated on, built from its scheme map and
	 * timeFieldName.
	 */
	private DamagedTranspNetwork dmgNetwork;
	private String timeFieldName;
		
	// *** Used only when designOption is not 0
	private String selectedRetrofitMethod;
	
	/**
	 * Number of choices per bridge: the strategies of the first bridge plus one for NO_RETROFIT.
	 * Random gene values are drawn from 0 to numRetrofit - 1.
	 */
	int numRetrofit;
	  	
	// it contains retrofit Names (ex. RTWS1M), Bin000 ~ 100
	String[] retrofitIdx;
  
	// [ B1 , B2 , ......, Bn]
	String[] bridgeIdx;
	
	// Genetic Algorithm Variables
	private int gaNumPop;
	/**
	 * Chance, tested once per bridge of every individual in gaMu, that this bridge's gene is
	 * changed.
	 */
	private double gaMuProb;
	private int gaNumGen;
	/**
	 * A pair is crossed when a uniform draw is at most this value and is otherwise copied
	 * unchanged, so 0.8 crosses about 80% of pairs.
	 */
	private double gaCrossoverProb;
	/**
	 * 0 is roulette wheel, 1 is pairwise tournament and 2 is the point sampling in gaReproduction;
	 * any other value ends the JVM through System.exit.
	 */
	private int gaSelMethod;
	/**
	 * 0 is one point, 1 is two point and 2 is uniform crossover; any other value ends the JVM in
	 * gaCross.
	 */
	private int gaCrossOverMethod;
	  
	/**
	 * Chars per bridge gene: 1 when designOption is 1, otherwise 3.
	 */
	private int geneLength;
	/**
	 * Chromosome length, geneLength * numBridges; for example, 4 bridges with 3-char genes give 12
	 * chars.
	 */
	private int chLength;
	/**
	 * Filled by gaInitial with rows that already pass gaCheckCost, then copied into pop_cur by
	 * execute.
	 */
	char[][] initialPop;
  
	// current Population of Chromosome information
	private char[][] pop_cur;
	/**
	 * TSTT of each row of pop_cur at the same index, written by gaEval_test and read by selection.
	 */
	private double[] pop_tstt;
	private double[] pop_cost;
	
	/**
	 * Cache from chromosome string to {TSTT, cost}, kept across all generations so a chromosome
	 * seen earlier is not run through the traffic assignment again.
	 */
	private Map<String, Double[]> uniqueChromo;
	  
	/**
	 * 0 gives each bridge its own three-bit choice among retrofitIdx; the other decoding paths
	 * give each bridge one bit for whether selectedRetrofitMethod is applied.
	 */
	int designOption;
	
	/**
	 * Lowest TSTT found by chromoEval so far. It starts at Double.MAX_VALUE so the first finite
	 * result replaces it.
	 */
	private double optimizedTSTT;
	
	// <Link No, <Link Attributes, Value> >
	private Map<Integer, Map<String,Double>> optimizedLinkResult;
	
	// <BridgeName, Retrofit Scheme>
	private Map<String,String> optimizedRetrofitScheme;
	  
	/**
	 * Generation number passed to chromoEval when the best result was found.
	 */
	private int optimumGen;
	/**
	 * Cost from gaCheckCost of the best chromosome, stored together with optimizedTSTT.
	 */
	private double optimizedCost;
	  
	/**
	 * Derives the retrofit and bridge indexes from actualRetrofitCost, which needs at least one
	 * bridge because its first entry is read directly. The order of bridgeIdx follows the map's
	 * key iteration and fixes which gene belongs to which bridge.
	 */
	public GeneticAlgorithm(AbstractTrafficAssignment trafficAssignment,
			 DamagedTranspNetwork dmgNetwork,
			 String timeFieldName,
			 double totalBudgetCost,
			 int gaNumPop, int gaNumGen, int gaCrossOverMethod, int gaSelMethod,
			 double gaMuProb, double gaCrossoverProb, int designOption, 
			 String selectedRetrofitMethod,
			 Map<String,Map<String,Double>> actualRetrofitCost)
	{
		this.trafficAssignment = trafficAssignment;
		this.dmgNetwork = dmgNetwork;
		this.timeFieldName = timeFieldName;
		
		// set Budget Cost
		this.totalBudgetCost = totalBudgetCost;
	    
		// <BridgeName, <Retrofit_Name, Retrofit_Cost>>
		this.actualRetrofitCost = actualRetrofitCost;
	      
		// Retrofit Method
		// actualRetrofitCost : <Bridge_Name, <Retrofit_Name, Retrofit_Cost> >
		// actStrategyList : <Retrofit_Name, Retrofit_Cost> of the first bridge
		Map actStrategyList = (Map)actualRetrofitCost.get(actualRetrofitCost.keySet().iterator().next()); 
		// Strategy names come only from the first bridge, while gaCheckCost looks up costs per
		// bridge by name, so every bridge's map needs the same names. For example, three
		// strategies give numRetrofit 4 and gene values 0 to 3.
		numRetrofit = actStrategyList.size() + 1;
		logger.debug("Number of Retrofit Method: "+ numRetrofit);
	  	// Three bits encode the values 0 to 7, so at most 8 choices fit including NO_RETROFIT;
	  	// above that the constructor only logs and carries on.
	  	if (numRetrofit > 8) {
	  		logger.error("This Genetic Alrogithm can handle max. 7 retrofit Strategies");
	    }
	     
	    // Slot 0 holds NO_RETROFIT and slots 1 to n hold the names in key iteration order, so a
	    // gene value v maps to retrofitIdx[v].
	    retrofitIdx = new String[numRetrofit + 1];
	    retrofitIdx[0] = NO_RETROFIT;
	    int cnt = 1;
	    for (String retrofitName : (Set<String>) actStrategyList.keySet())
	    {
	      retrofitIdx[cnt] = retrofitName;
	      cnt++;
	    }
	    
	    // Set Bridge Index
	    //Actual Strategy List is as same as Bridge List
	    int cntBridge = 0;
	    bridgeIdx = new String[actualRetrofitCost.size()];
	    for (String bridgeName : actualRetrofitCost.keySet())
	    {
	      bridgeIdx[cntBridge] = bridgeName;
	      cntBridge++;
	    }
	    
	    numBridges = bridgeIdx.length;
	    
	    // 1. GA Parameters
	    this.gaNumPop = gaNumPop;
	    this.gaMuProb = gaMuProb;
	    this.gaNumGen = gaNumGen;
	    this.gaCrossoverProb = gaCrossoverProb;
	    this.gaSelMethod = gaSelMethod;
	    this.gaCrossOverMethod = gaCrossOverMethod;
	    
	    this.designOption = designOption;
	    this.selectedRetrofitMethod = selectedRetrofitMethod;
	    
	    Random random = new Random();
	    random.setSeed(System.currentTimeMillis());
	    
	    this.geneLength = 0;
	    if (designOption == 1) {
	    	this.geneLength = 1;
	    }
	    else {
	    	this.geneLength = 3;
	    }
	    this.chLength = this.geneLength * this.numBridges;
	    
	    this.optimizedTSTT = Double.MAX_VALUE;
	    
	    this.uniqueChromo = new HashMap<String, Double[]>();
	 }
	
	/**
	 * Runs the generations in the order evaluate, select, cross, mutate. Each stage reads pop_cur,
	 * and its output is copied back into pop_cur before the next stage runs. The progress total is
	 * 10 units per evaluated individual plus 10 more, matching the 10 per individual that
	 * gaEval_test reports each generation.
	 */
	public void execute(IProgressMonitor monitor) throws Exception
	{
		monitor.beginTask("NBSR optimization - Genetic Algorithm", 10 * (this.gaNumPop * this.gaNumGen + 1));
		
	    gaInitial();
	    
	    // Allocated after gaInitial because the evaluation and operator methods all read these
	    // arrays.
	    this.pop_cur = new char[this.gaNumPop][this.chLength];
	    this.pop_tstt = new double[this.gaNumPop];
	    this.pop_cost = new double[this.gaNumPop];
	    for (int j = 0; j < this.gaNumPop; j++)
	    {
	    	for (int k = 0; k < this.chLength; k++) {
	    		pop_cur[j][k] = initialPop[j][k];
	    	}
	    	pop_tstt[j] = 0.0D;
	    	pop_cost[j] = 0.0D;
	    }
	    
	    for (int i = 0; i < this.gaNumGen; i++)
	    { //evaluate each chromo and store into map
	    	// repeated evolution
	    	double[] minMaxTSTT = gaEval_test(i, monitor);
	      
	    	char[][] population = gaReproduction(minMaxTSTT[0], minMaxTSTT[1]);
	    	for (int j = 0; j < this.gaNumPop; j++){
	    		for (int k = 0; k < this.chLength; k++) {
	    			this.pop_cur[j][k] = population[j][k];
	    		}
	    	}
	    	char[][] population_tmp = gaCross();
	    	for (int j = 0; j < this.gaNumPop; j++) {
	    		for (int k = 0; k < this.chLength; k++) {
	    			this.pop_cur[j][k] = population_tmp[j][k];
	    		}
	    	}
	    	  
	    	char[][] population_mu = gaMu();
	    	for (int j = 0; j < this.gaNumPop; j++) {
	    		for (int k = 0; k < this.chLength; k++) {
	    			this.pop_cur[j][k] = population_mu[j][k];
	    		}
	    	}
	    }

	    // The best values come from chromoEval calls made during evaluation; the population
	    // produced by the final mutation is not evaluated.
	    logger.debug("GA Optimized TSTT: " + getOptimizedTSTT());
	    logger.debug("GA Optimized Cost: " + getOptimizedCost());
	    logger.debug("GA optimized Scheme: "  + getOptimizedRetrofitScheme());
	    
	    monitor.done();

	}
	  
	/**
	 * Fills initialPop by rejection: a random chromosome is kept only if gaCheckCost finds it
	 * within budget, otherwise it is drawn again until gaNumPop rows exist.
	 */
	public void gaInitial()
	{
		logger.debug("Develope Initial Population");
	    Random random2 = new Random();
	    int i = 0;
	    int j = 0;
	    
	    random2.setSeed(System.currentTimeMillis());
	    this.initialPop = new char[this.gaNumPop][this.chLength];
	    logger.debug("Population size = " + this.gaNumPop);
	    
	    while (j < this.gaNumPop)
	    {
		    char[] tempX = new char[this.chLength];
		    for (i = 0; i < this.numBridges; i++) //loop for each bridge
		    {
		    	if (this.designOption == 0) // separate retrofit choice for each bridge
		    	{
		    	    String strItm = "";
		    	    
		    	    int start = i * this.geneLength;
		    	    
		    	    // A value from 0 to numRetrofit - 1, where 0 is NO_RETROFIT, is written in
		    	    // binary and left-padded to three chars; for example, 2 gives "10" and then
		    	    // "010", and 5 gives "101".
		    	    strItm = Integer.toBinaryString(random2.nextInt(this.numRetrofit));
		    	    
		    	    if (strItm.length() == 1) {
		    	    	strItm = "00" + strItm;
		    	    }
		    	    if (strItm.length() == 2) {
		    	    	strItm = "0" + strItm;
		    	    }
		    	    tempX[(start + 0)] = strItm.charAt(0);
		    	    tempX[(start + 1)] = strItm.charAt(1);
		    	    tempX[(start + 2)] = strItm.charAt(2);
		    	}
		    	else {
		    		// Single-bit gene: '1' means the bridge gets selectedRetrofitMethod, with even
		    		// odds either way.
		    		int startByte = random2.nextInt(2);
		    		if (startByte == 0) {
		    			tempX[i] = '0';
		    		} else {
		    			tempX[i] = '1';
		    		}
		    	}
		    }
		    	      
		    // A fresh tempX is made on each pass, so a rejected draw is never stored in a row.
		    double checkTC = gaCheckCost(tempX);
		    if (checkTC >= 0.0D) {
		    	this.initialPop[j] = tempX;
		    	j++;
		    }
		}
	}
	  
	/**
	 * Returns the summed retrofit cost of a chromosome, or -1 when the sum exceeds
	 * totalBudgetCost; callers treat any negative result as over budget. NO_RETROFIT or a '0' bit
	 * adds nothing.
	 */
	public double gaCheckCost(char[] chromo)
	{
	    double totalCost = 0.0D;
		// Check total construction cost from the chromosome
	    if (this.designOption == 0)
	    {
	        for (int i = 0; i < bridgeIdx.length; i++)
	        {
	          String link = bridgeIdx[i];
	          char[] endArr = new char[3];
	          endArr[0] = chromo[(i * this.geneLength)];
	          endArr[1] = chromo[(i * this.geneLength + 1)];
	          endArr[2] = chromo[(i * this.geneLength + 2)];
	          String enStr = new String(endArr);
	          // The three-bit gene is parsed in base 2, so "011" is 3 and selects retrofitIdx[3].
	          int dis = Integer.parseInt(enStr, 2);
	          String retrofit = retrofitIdx[dis];
	          Map costMap = (Map)actualRetrofitCost.get(link); //retrofit retrofit cost map
	          double cost = 0.0D;
	          if (retrofit.equals(NO_RETROFIT)) {
	        	  cost = 0.0D;
	          }
	          else {
	        	  cost = ((Double)costMap.get(retrofit)).doubleValue();
	          }
	          totalCost += cost;
	        }
	    }
	    else
	    {
	        for (int i = 0; i < bridgeIdx.length; i++)
	        {
		          String link = bridgeIdx[i];
		          double cost = 0.0D;
		          if (chromo[i] == '0') {
		        	  cost = 0.0D;
		          }
		          else {
		        	  // In the single-bit encoding, the bit for bridge i sits at index i, which
		        	  // matches geneLength 1.
		        	  cost = ((Double)((Map)actualRetrofitCost.get(link)).get(this.selectedRetrofitMethod)).doubleValue();
		          }
		          totalCost += cost;
	        }
	    }
	      
	    // Example: costs of 40 and 70 against a budget of 100 sum to 110, so -1 is returned; a sum
	    // of exactly 100 is kept.
	    if (totalCost > totalBudgetCost) {
	    	totalCost = -1.0D;
	    }
	    
	    return totalCost;
	  }
	  
	/**
	 * Fills pop_tstt and pop_cost for every individual and returns {min TSTT, max TSTT}.
	 * Chromosomes new to uniqueChromo go through chromoEval and are cached, and the rest are read
	 * from the cache. i is the generation number, passed on to chromoEval for optimumGen.
	 */
	public double[] gaEval_test(int i, IProgressMonitor monitor) throws Exception
	{
		// Starting values that real results replace: the minimum starts from MAX_VALUE and the
		// maximum from 0.
		double minTSTT = Double.MAX_VALUE;
		double maxTSTT = 0.0D;
	    
	    logger.debug("Gene Evaluation");
	    
	    // Check Unique Chromosome in current generation
	    List<String> uniqueCh = buildUniqueChromoSet(i);
	    
	    for (int j = 0; j < this.gaNumPop; j++)
	    {
	    	String key = new String(this.pop_cur[j]);
	    	double[] totalTSTT = new double[2];
	    	// Keys listed by buildUniqueChromoSet still hold the placeholder {0, 0} in the cache,
	    	// so they need a real evaluation.
	    	if (uniqueCh.contains(key))
	    	{
	    		logger.debug("at Population #" + i);
	    		totalTSTT = chromoEval(key, i);
	    		uniqueChromo.put(key, new Double[] { totalTSTT[0], totalTSTT[1] });
	    	}
	    	else
	    	{
		    	totalTSTT[0] = this.uniqueChromo.get(key)[0].doubleValue();
		    	totalTSTT[1] = this.uniqueChromo.get(key)[1].doubleValue();
	    	}
	    	
		    this.pop_tstt[j] = totalTSTT[0];
		    this.pop_cost[j] = totalTSTT[1];
		    
		    if (totalTSTT[0] > maxTSTT) {
		    	maxTSTT = totalTSTT[0];
		    }
		    if (totalTSTT[0] < minTSTT) {
		    	minTSTT = totalTSTT[0];
		    }
		    // Reports 10 units per individual, whether it was evaluated or read from the cache, to
		    // match the total set in execute.
		    monitor.worked(10);
	    }
	    
	    return new double[] { minTSTT, maxTSTT };
	}
	
	/**
	 * Lists the chromosome strings of pop_cur that uniqueChromo has not seen and enters a {0, 0}
	 * placeholder for each. The placeholder marks the key as seen, so a second copy in the same
	 * population is not listed again.
	 */
	public List<String> buildUniqueChromoSet(int i)
	{
	    List<String> newchromo = new LinkedList<String>();
	    logger.debug("Find unique chromosme in population #" + i);
	    for (int j = 0; j < this.gaNumPop; j++)
	    {
		    String key = new String(this.pop_cur[j]);
		    if (!this.uniqueChromo.containsKey(key))
		    {
			      Double[] result = new Double[2];
			      result[0] = Double.valueOf(0.0D);
			      result[1] = Double.valueOf(0.0D);
			      uniqueChromo.put(key, result);
			      newchromo.add(key);
		    }
	    }
	    
	    String temp = " # of unique chromosomes = " + this.uniqueChromo.size();
	    logger.debug(temp);
	    temp = " # of chromosomes to evaluate= " + newchromo.size();
	    logger.debug(temp);
	    
	    return newchromo;
	}
	  
	/**
	 * Decodes a chromosome into a map from bridge name to retrofit name that holds only
	 * retrofitted bridges; for example, genes "000" and "010" for B1 and B2 give
	 * {B2=retrofitIdx[2]}.
	 */
	public Map<String,String> buildRetrofitScheme(char[] currPop)
	{
		Map<String,String> mapRetrofitScheme = new HashMap<String, String>();
	    
	    char bval0 = '0';
	    char bval1 = '0';
	    char bval2 = '0';
	    for (int i = 0; i < numBridges; i++)
	    {
	      String link = bridgeIdx[i];
	      if (this.designOption == 0)
	      {
		    int start = i * this.geneLength;
		    
		    bval0 = currPop[(start + 0)];
		    bval1 = currPop[(start + 1)];
		    bval2 = currPop[(start + 2)];
		    
		    char[] endArr = new char[3];
		    endArr[0] = bval0;
		    endArr[1] = bval1;
		    endArr[2] = bval2;
		    
		    String enstr = new String(endArr);
		    
		    int dis = Integer.parseInt(enstr, 2);
		    
		    if (dis != 0) {
		    	mapRetrofitScheme.put(link, retrofitIdx[dis]);
		    }
	      }
	      else
	      {
		    if (currPop[i] != '0') {
		    	mapRetrofitScheme.put(link, selectedRetrofitMethod);
		    }
	      }
	    }
	    
	    return mapRetrofitScheme;
	}

	/**
	 * Overload for cache keys: a key is the chromosome's chars as a string, so converting it back
	 * gives the same array.
	 */
	public double[] chromoEval(String key, int curGen) throws Exception
	{
	    return chromoEval(key.toCharArray(), curGen);
	}

	/**
	 * Runs the traffic assignment on the network damaged under this chromosome's scheme and
	 * returns {TSTT, cost}. It updates the best-so-far fields only when the TSTT is strictly
	 * lower, so on a tie the earlier chromosome stays. Every call reconfigures the single shared
	 * trafficAssignment object.
	 */
	public double[] chromoEval(char[] currPop, int curGen) throws Exception
	{
		// ** Build Retrofit Scheme for this chromosome */
		Map<String,String> mapRetrofitScheme = buildRetrofitScheme(currPop);
		
		// ** Generate Damaged Network and execute Traffic Assignment Model */
		this.trafficAssignment.setNetwork(this.dmgNetwork.getDamagedNetworkByRetrofitScheme(mapRetrofitScheme, this.timeFieldName));
		this.trafficAssignment.setTitle("gaEval");
	    this.trafficAssignment.execute();
	    
	    double current_tstt = this.trafficAssignment.getTstt();
	    double cost = gaCheckCost(currPop);
	    
	    // ** Compare TSTT with Optimum TSTT **/
	    if (current_tstt < this.optimizedTSTT)
	    {
	      this.optimizedTSTT = current_tstt;
	      this.optimizedCost = cost;
	      this.optimizedLinkResult = this.trafficAssignment.getLinkResult();
	      
	      logger.debug("optimal retrofit = " + new String(currPop));
	      this.optimizedRetrofitScheme = mapRetrofitScheme;
	      this.optimumGen = curGen;
	    }
	    
	    return new double[] { current_tstt, cost };
	}

	/**
	 * Builds a new population of gaNumPop rows by copying rows of pop_cur chosen by the selection
	 * method. Roulette wheel and tournament favour lower TSTT. minTSTT and maxTSTT come from
	 * gaEval_test for the current pop_tstt.
	 */
	public char[][] gaReproduction(double minTSTT, double maxTSTT)
	{
	    char[][] population_tmp = new char[this.gaNumPop][this.chLength];
	    int i = 0;
	    int j = 0;
	    
		logger.debug(" GA Selection Scheme = "+ this.gaSelMethod);
		
	    // *** 0.  Roulette Wheel Selection
	    if (this.gaSelMethod == 0)
	    {
	      logger.debug("Roulette Wheel Selection ");
	      
	      // When all TSTT values lie within 1e-5 of each other the fitness is flat, so the
	      // population is returned unchanged.
	      if (maxTSTT - minTSTT < 0.00001D)
	      {
		        for (j = 0; j < this.gaNumPop; j++) {
		        	for (i = 0; i < this.chLength; i++) {
		        		population_tmp[j][i] = this.pop_cur[j][i];
		        	}
		        }
		        return population_tmp;
	      }
	      
	      logger.debug(minTSTT + "\t" + maxTSTT);
	      Random selRand = new Random();
	      selRand.setSeed(System.currentTimeMillis());
	      double sum_pf = 0.0D;
	      
	      double[] pf = new double[this.pop_tstt.length];
	      double[] cf = new double[this.pop_tstt.length];
	      double[] pf_pro = new double[this.pop_tstt.length];
	      double cf_pro = 0.0D;
	      double beta = 1.1D;
	      double alpha = 0.1D;
	      // Fitness is pf = (max + min - tstt + tmin) / ratio, which falls as TSTT rises. Example:
	      // min 100 and max 200 give tmin = 20 - 110 = -90 and ratio 1, so pf = 210 - tstt, which
	      // is 110 for the best and 10 for the worst.
	      double tmin = alpha * maxTSTT - beta * minTSTT;
	      double ratio = Math.max(1.0D, tmin);
	      
	      for (i = 0; i < this.gaNumPop; i++)
	      {
		        pf[i] = ((maxTSTT + minTSTT - this.pop_tstt[i] + tmin) / ratio);
		        sum_pf += pf[i];
	      }
	      
	      for (j = 0; j < this.gaNumPop; j++) {
	    	  cf[j] = 0.0D;
	      }
		     
	      if (sum_pf == 0.0D) {
			      for (i = 0; i < this.gaNumPop; i++) {
			    	  this.pop_tstt[i] = 1.0D;
			      }
	      }
	      else
	      {
			      for (j = 0; j < this.gaNumPop; j++)
			      {
				        // cf is the running sum of normalised fitness, so it climbs to about 1 and
				        // individual j owns the interval from cf[j-1] up to cf[j].
				        pf_pro[j] = (pf[j] / sum_pf);
				        cf_pro += pf_pro[j];
				        cf[j] = cf_pro;
				        logger.debug("j = " + j + "\t pf_pro = " + pf_pro[j] + "\t cf_pro = " + cf[j]);
			      }
	      }
	      
	      for (i = 0; i < this.gaNumPop; i++)
	      {
		        // A draw r in [0, 1) picks the first j with r < cf[j]. With pf values 110 and 10
		        // the cf values are 0.917 and 1, so r = 0.95 picks the second.
		        double tp_randNum = selRand.nextDouble();
		        
		        for (j = 0; j < this.gaNumPop; j++)
		        {
			          if (tp_randNum < cf[j])
			          {
				          for (int k = 0; k < this.chLength; k++) {
				        	  population_tmp[i][k] = this.pop_cur[j][k];
				          }
				          break;
			          }
		        }
	      }
	    }
	    // *** 1. Tournament Selection
	    else if (this.gaSelMethod == 1)
	    {
	      	logger.debug("Tournament  Selection w/o replacement ");
	      	// Two rounds pair up a shuffled index list. In each pair, the row with the lower TSTT
	      	// goes to slot i * TP_Num + j, and ties go to the first index.
	      	int TP_Size = 2;
	      	int TP_Num = this.gaNumPop / TP_Size;
	      	logger.debug("n Comparison = " + TP_Num);
	      	
		    List<Integer> candi_index = new LinkedList<Integer>();
		    for (i = 0; i < this.gaNumPop; i++) {
		    	candi_index.add(Integer.valueOf(i));
		    }
		    
		    for (i = 0; i < TP_Size; i++)
		    {
		      Collections.shuffle(candi_index);
		      logger.debug("Comparison");
		      for (j = 0; j < TP_Num; j++)
		      {
			        int index1 = candi_index.get(j * 2).intValue();
			        int index2 = candi_index.get(j * 2 + 1).intValue();
			        
			        double tstt1 = this.pop_tstt[index1];
			        double tstt2 = this.pop_tstt[index2];
			        logger.debug("tstt1 = " + tstt1 + "\t tstt2 = " + tstt2);
			        if (tstt1 > tstt2)
			        {
				          for (int k = 0; k < this.chLength; k++) {
				        	  population_tmp[(i * TP_Num + j)][k] = this.pop_cur[index2][k];
				          }
			        }
			        else
			        {
				          for (int k = 0; k < this.chLength; k++) {
				        	  population_tmp[(i * TP_Num + j)][k] = this.pop_cur[index1][k];
				          }
			        }
		      }
		    }
		    
		    Random selRand = new Random();
		    selRand.setSeed(System.currentTimeMillis());
		    // The last slot is then overwritten with a random individual. With gaNumPop 5, TP_Num
		    // is 2, the rounds fill slots 0 to 3, and this line fills slot 4.
		    int tp_index = this.gaNumPop - 1;
		    int tp_ranNum = selRand.nextInt(this.gaNumPop);
		    for (i = 0; i < this.chLength; i++) {
		    	population_tmp[tp_index][i] = this.pop_cur[tp_ranNum][i];
		    }
	    }
	    // *** 2. Stochastic Universal Sampling
	    else if (this.gaSelMethod == 2)
	    {
		    logger.debug("Stochastic Universal Sampling ");
		    // The points split [0, 1] into gaNumPop equal parts, and a draw strictly inside part k
		    // copies row k. For example, 4 individuals give 0, 0.25, 0.5, 0.75 and 1, so a draw of
		    // 0.6 selects row 2. The choice does not use pop_tstt.
		    double[] sel_pts = new double[this.gaNumPop + 1];
		    double dx = 1.0D / this.gaNumPop;
		    
		    for (j = 0; j < this.gaNumPop + 1; j++) {
		    	sel_pts[j] = (dx * j);
		    }
		    Random selRand = new Random();
		    selRand.setSeed(System.currentTimeMillis());
		    for (i = 0; i < this.gaNumPop; i++)
		    {

		      double tp_randNum = selRand.nextDouble();
		      logger.debug("random number  = " + tp_randNum);
			      for (int k = 0; k < this.gaNumPop; k++) {
			    	  if ((tp_randNum > sel_pts[k]) & (tp_randNum < sel_pts[(k + 1)]))
				      {
				          for (int l = 0; l < this.chLength; l++) {
				        	  population_tmp[i][l] = this.pop_cur[k][l];
				          }
				          logger.debug("selected individual  = " + k);
				          break;
				      }
			      }
		    }
	    }
	    else
	    {
	        logger.debug("Wrong GA selection scheme is selected : Terminated");
	        // System.exit ends the whole JVM, not just this optimisation.
	        System.exit(0);
	    }
		      
	    return population_tmp;
	}
	  
	/**
	 * Works on adjacent row pairs (2i, 2i+1) of a copy of pop_cur, and each pair is copied or
	 * crossed according to gaCrossoverProb and the method. Cuts fall on gene boundaries, so a
	 * bridge's bits are never split. With an odd gaNumPop the last row is never paired and is
	 * returned as copied.
	 */
	public char[][] gaCross()
	{
		double[] tc = new double[this.gaNumPop];
	    boolean[] checkNewTp = new boolean[this.gaNumPop];
	    
	    logger.debug("CrossOver Scheme = " + this.gaCrossOverMethod);
	    
	    //loop number = half of the number of samples
	    int loopNum = this.gaNumPop / 2;
	    //for crossover
	    Random randNum_CX = new Random();
	    char[][] new_tp = new char[this.gaNumPop][this.chLength];
	    
	    for (int i = 0; i < this.gaNumPop; i++) {
	    	for (int j = 0; j < this.chLength; j++)
	    		new_tp[i][j] = this.pop_cur[i][j];
	    }
	    randNum_CX.setSeed(System.currentTimeMillis());
	    
	    // *** 0'. One Point CrossOver 
	    if (this.gaCrossOverMethod == 0)
	    {
	      logger.debug("One point CrossOver");
	      for (int i = 0; i < loopNum; i++)
	      {
	        //creates new generation population
	        double tp_ranNum = randNum_CX.nextDouble();
	        if (tp_ranNum > gaCrossoverProb)
	        {
	        	for (int j = 0; j < this.chLength; j++)
	        	{
	        		new_tp[(i * 2)][j] = this.pop_cur[(i * 2)][j];
	        		new_tp[(i * 2 + 1)][j] = this.pop_cur[(i * 2 + 1)][j];
	        	}
	        	
	        	double checkTC = gaCheckCost(new_tp[(i * 2)]);
	        	tc[(i * 2)] = checkTC;
	        	checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
	        	tc[(i * 2 + 1)] = checkTC;
	        	if (tc[(i * 2)] < 0.0D) {
	        		checkNewTp[(i * 2)] = false;
	        	} else {
	        		checkNewTp[(i * 2)] = true;
	        	}
	        	if (tc[(i * 2 + 1)] < 0.0D) {
	        		checkNewTp[(i * 2 + 1)] = false;
	        	} else {
	        		checkNewTp[(i * 2 + 1)] = true;
	        	}
	        }
	        else
	        {
		        // snum 0 means no cut: the pair stays as it is, and if either row is over budget
		        // the pair is drawn again through i--.
		        int snum = randNum_CX.nextInt(this.numBridges);
		        if (snum == 0)
		        {
		        	double checkTC = gaCheckCost(new_tp[(i * 2)]);
			        tc[(i * 2)] = checkTC;
			        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
			        tc[(i * 2 + 1)] = checkTC;
			        boolean check1 = false;
			        boolean check2 = false;
			        if (tc[(i * 2)] < 0.0D) {
			        	checkNewTp[(i * 2)] = false;
			        } else {
			        	checkNewTp[(i * 2)] = true;
			        	check1 = true;
			        }
			        if (tc[(i * 2 + 1)] < 0.0D) {
			        	checkNewTp[(i * 2 + 1)] = false;
			        } else {
			        	checkNewTp[(i * 2 + 1)] = true;
			        	check2 = true;
			        }
			        if ((!check1) || (!check2)) {
			        	i--;
			        }
		        }
		        else
		        {
			        // Swaps the first snum genes; with geneLength 3 and snum 2, chars 0 to 5 are
			        // exchanged.
			        int startPoint = snum * this.geneLength;
			        
			        char[] temp1 = new char[startPoint];
			        char[] temp2 = new char[startPoint];
			        
			        for (int j = 0; j < startPoint; j++)
			        {
				          temp1[j] = new_tp[(i * 2)][j];
				          temp2[j] = new_tp[(i * 2 + 1)][j];
			        }
			        for (int j = 0; j < startPoint; j++)
			        {
				          new_tp[(i * 2)][j] = temp2[j];
				          new_tp[(i * 2 + 1)][j] = temp1[j];
			        }
			        
			        double checkTC = gaCheckCost(new_tp[(i * 2)]);
			        tc[(i * 2)] = checkTC;
			        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
			        tc[(i * 2 + 1)] = checkTC;
			        boolean check1 = false;
			        boolean check2 = false;
			        if (tc[(i * 2)] < 0.0D) {
			        	checkNewTp[(i * 2)] = false;
			        } else {
			        	checkNewTp[(i * 2)] = true;
			        	check1 = true;
			        }
			        if (tc[(i * 2 + 1)] < 0.0D) {
			        	checkNewTp[(i * 2 + 1)] = false;
			        } else {
			        	checkNewTp[(i * 2 + 1)] = true;
			        	check2 = true;
			        }
			        
			        // A child over budget repeats this pair with new draws, starting from the rows
			        // already swapped in new_tp rather than from pop_cur.
			        if ((!check1) || (!check2)) {
			        	i--;
			        }
		        }
	        }
	      }
	      return new_tp;
	    }
	    
	    // *** 2'. Two Point crossover 
	    if (this.gaCrossOverMethod == 1)
	    {
	      logger.debug("Two point CrossOver");
	      for (int i = 0; i < loopNum; i++)
	      {
	        //creates new generation population
	        double tp_ranNum = randNum_CX.nextDouble();
	        if (tp_ranNum > gaCrossoverProb)
	        {
	        	for (int j = 0; j < this.chLength; j++)
	        	{
	        		new_tp[(i * 2)][j] = this.pop_cur[(i * 2)][j];
	        		new_tp[(i * 2 + 1)][j] = this.pop_cur[(i * 2 + 1)][j];
	        	}
	        	
	        	double checkTC = gaCheckCost(new_tp[(i * 2)]);
		        tc[(i * 2)] = checkTC;
		        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
		        tc[(i * 2 + 1)] = checkTC;
		        if (tc[(i * 2)] < 0.0D) {
		        	checkNewTp[(i * 2)] = false;
		        } else {
		        	checkNewTp[(i * 2)] = true;
		        }
		        if (tc[(i * 2 + 1)] < 0.0D) {
		        	checkNewTp[(i * 2 + 1)] = false;
		        } else {
		        	checkNewTp[(i * 2 + 1)] = true;
		        }
	        }
	        else
	        {
		        // Needs at least two bridges, since point2 is redrawn until it differs from
		        // point1.
		        int point1 = randNum_CX.nextInt(this.numBridges);
		        int point2 = point1;
		        while (point2 == point1) {
		        	point2 = randNum_CX.nextInt(this.numBridges);
		        }
		        int lpoint = 0;
		        int hpoint = 0;
		        if (point1 > point2)
		        {
			          lpoint = point2;
			          hpoint = point1;
		        }
		        else
		        {
			          lpoint = point1;
			          hpoint = point2;
		        }
		        // With lpoint 0, only the part before hpoint is swapped.
		        if (lpoint == 0)
		        {
			          int tube1_l = hpoint * this.geneLength;
			          char[] temp1_1 = new char[tube1_l];
			          char[] temp2_1 = new char[tube1_l];
			          for (int j = 0; j < tube1_l; j++)
			          {
				            temp1_1[j] = new_tp[(i * 2)][j];
				            temp2_1[j] = new_tp[(i * 2 + 1)][j];
			          }
			          for (int j = 0; j < tube1_l; j++)
			          {
				            new_tp[(i * 2)][j] = temp2_1[j];
				            new_tp[(i * 2 + 1)][j] = temp1_1[j];
			          }
		        }
		        else
		        {
			          // Swaps the part before lpoint and the part from hpoint onward, and keeps
			          // the middle. Example: 5 bridges, geneLength 3 and points 1 and 3 swap chars
			          // 0-2 and 9-14 and keep chars 3-8.
			          int tube1_l = lpoint * this.geneLength;
			          int tube2_l = (this.numBridges - hpoint) * this.geneLength;
			          char[] temp1_1 = new char[tube1_l];
			          char[] temp2_1 = new char[tube1_l];
			          char[] temp1_2 = new char[tube2_l];
			          char[] temp2_2 = new char[tube2_l];
			          for (int j = 0; j < tube1_l; j++)
			          {
				            temp1_1[j] = new_tp[(i * 2)][j];
				            temp2_1[j] = new_tp[(i * 2 + 1)][j];
			          }
			          for (int j = 0; j < tube2_l; j++)
			          {
				            temp1_2[j] = new_tp[(i * 2)][(j + hpoint * this.geneLength)];
				            temp2_2[j] = new_tp[(i * 2 + 1)][(j + hpoint * this.geneLength)];
			          }
			          for (int j = 0; j < tube1_l; j++)
			          {
				            new_tp[(i * 2)][j] = temp2_1[j];
				            new_tp[(i * 2 + 1)][j] = temp1_1[j];
			          }
			          for (int j = 0; j < tube2_l; j++)
			          {
				            new_tp[(i * 2)][(j + hpoint * this.geneLength)] = temp2_2[j];
				            new_tp[(i * 2 + 1)][(j + hpoint * this.geneLength)] = temp1_2[j];
			          }
		        }
		        double checkTC = gaCheckCost(new_tp[(i * 2)]);
		        tc[(i * 2)] = checkTC;
		        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
		        tc[(i * 2 + 1)] = checkTC;
		        // If either child is over budget, both rows go back to their parents from pop_cur
		        // instead of being retried as in the one point method.
		        if ((tc[(i * 2)] < 0.0D) || (tc[(i * 2 + 1)] < 0.0D))
		        {
		          for (int j = 0; j < this.chLength; j++)
		          {
			            new_tp[(i * 2)][j] = this.pop_cur[(i * 2)][j];
			            new_tp[(i * 2 + 1)][j] = this.pop_cur[(i * 2 + 1)][j];
		          }
		          checkTC = gaCheckCost(new_tp[(i * 2)]);
		          tc[(i * 2)] = checkTC;
		          checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
		          tc[(i * 2 + 1)] = checkTC;
		        }
	        	
	        	if (tc[(i * 2)] < 0.0D) {
	        		checkNewTp[(i * 2)] = false;
	        	} else {
	        		checkNewTp[(i * 2)] = true;
	        	}
	        	if (tc[(i * 2 + 1)] < 0.0D) {
	        		checkNewTp[(i * 2 + 1)] = false;
	        	} else {
	        		checkNewTp[(i * 2 + 1)] = true;
	        	}
	        }
	      }
	      return new_tp;
	    }
	    
	    //  *** 3. Uniform Crossover
	    if (this.gaCrossOverMethod == 2)
	    {
	      logger.debug("Uniform CrossOver");
	      for (int i = 0; i < loopNum; i++)
	      {
	        //creates new generation population
	        double tp_ranNum = randNum_CX.nextDouble();
	        if (tp_ranNum > gaCrossoverProb)
	        {
	        	for (int j = 0; j < this.chLength; j++)
	        	{
	        		new_tp[(i * 2)][j] = this.pop_cur[(i * 2)][j];
	        		new_tp[(i * 2 + 1)][j] = this.pop_cur[(i * 2 + 1)][j];
	        	}
	        	double checkTC = gaCheckCost(new_tp[(i * 2)]);
		        tc[(i * 2)] = checkTC;
		        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
		        tc[(i * 2 + 1)] = checkTC;
		        if (tc[(i * 2)] < 0.0D) {
		        	checkNewTp[(i * 2)] = false;
		        } else {
		        	checkNewTp[(i * 2)] = true;
		        }
		        if (tc[(i * 2 + 1)] < 0.0D) {
		        	checkNewTp[(i * 2 + 1)] = false;
		        } else {
		        	checkNewTp[(i * 2 + 1)] = true;
		        }
	        }
	        else
	        {
		        // Each bridge's whole gene is swapped with chance one half, independently for each
		        // bridge.
		        for (int j = 0; j < this.numBridges; j++)
		        {
		          double tp_ranNum2 = randNum_CX.nextDouble();
		          // swap the whole gene of this bridge between the two parents
		          if (tp_ranNum2 <= 0.5D)
		          {
		            char[] temp1_1 = new char[this.geneLength];
		            char[] temp2_1 = new char[this.geneLength];
		            for (int k = 0; k < this.geneLength; k++)
		            {
		              temp1_1[k] = new_tp[(i * 2)][(k + j * this.geneLength)];
		              temp2_1[k] = new_tp[(i * 2 + 1)][(k + j * this.geneLength)];
		            }
		            for (int k = 0; k < this.geneLength; k++)
		            {
		              new_tp[(i * 2 + 1)][(k + j * this.geneLength)] = temp1_1[k];
		              new_tp[(i * 2)][(k + j * this.geneLength)] = temp2_1[k];
		            }
		          }
		        }
		        double checkTC = gaCheckCost(new_tp[(i * 2)]);
		        tc[(i * 2)] = checkTC;
		        checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
		        tc[(i * 2 + 1)] = checkTC;
		        // The same rule as in two point crossover: an over-budget child sends both rows
		        // back to their parents.
		        if ((tc[(i * 2)] < 0.0D) || (tc[(i * 2 + 1)] < 0.0D))
		        {
		          for (int j = 0; j < this.chLength; j++)
		          {
		            new_tp[(i * 2)][j] = this.pop_cur[(i * 2)][j];
		            new_tp[(i * 2 + 1)][j] = this.pop_cur[(i * 2 + 1)][j];
		          }
		          checkTC = gaCheckCost(new_tp[(i * 2)]);
			      tc[(i * 2)] = checkTC;
			      checkTC = gaCheckCost(new_tp[(i * 2 + 1)]);
			      tc[(i * 2 + 1)] = checkTC;
		        }
	        	if (tc[(i * 2)] < 0.0D) {
	        		checkNewTp[(i * 2)] = false;
	        	} else {
	        		checkNewTp[(i * 2)] = true;
	        	}
	        	if (tc[(i * 2 + 1)] < 0.0D) {
	        		checkNewTp[(i * 2 + 1)] = false;
	        	} else {
	        		checkNewTp[(i * 2 + 1)] = true;
	        	}
	        }
	      }
	      return new_tp;
	    }
	    logger.debug("You choose wrong crossoveer scheme");
	    System.exit(0);
	      
	    return new_tp;
	 }
	  
	/**
	 * Copies pop_cur and changes each bridge gene of each row with chance gaMuProb. A row whose
	 * new cost exceeds the budget is restored in full from pop_cur.
	 */
	public char[][] gaMu()
	{
	    // *** 2. Mutation
	    int count = 0;
	    double tp_val = 0.0D;
	    
	    Random mutRand = new Random();
	    
	    mutRand.setSeed(System.currentTimeMillis());
	    char[][] new_tp = new char[this.gaNumPop][this.chLength];
	    for (int j = 0; j < this.gaNumPop; j++) {
		    for (int k = 0; k < this.chLength; k++) {
		        new_tp[j][k] = this.pop_cur[j][k];
		    }
	    }
	    for (int j = 0; j < this.gaNumPop; j++)
	    {
			for (int i = 0; i < this.numBridges; i++) 
			{
			    float muRand = mutRand.nextFloat();
			    if (muRand < this.gaMuProb)
			    {
			      count++;
			      if (this.designOption == 0)
			      {
			        char[] tp_destr = new char[this.geneLength];
			        tp_destr[0] = new_tp[j][(0 + i * this.geneLength)];
			        tp_destr[1] = new_tp[j][(1 + i * this.geneLength)];
			        tp_destr[2] = new_tp[j][(2 + i * this.geneLength)];
				        
			        String distr = new String(tp_destr);
				        
			        int intVal = Integer.parseInt(distr, 2);
			        int new_intVal = intVal;
			        // Redraws until the value differs, so each mutation really changes the
			        // retrofit; this needs numRetrofit of at least 2 to end.
			        while (intVal == new_intVal) {
			        	new_intVal = mutRand.nextInt(this.numRetrofit);
			        }
				        
			        distr = Integer.toBinaryString(new_intVal);
				        
			        if (distr.length() == 1) {
			          	distr = "00" + distr;
			        }
			        if (distr.length() == 2) {
			          	distr = "0" + distr;
			        }
				        
			        new_tp[j][(0 + i * this.geneLength)] = distr.charAt(0);
			        new_tp[j][(1 + i * this.geneLength)] = distr.charAt(1);
			        new_tp[j][(2 + i * this.geneLength)] = distr.charAt(2);
			      }
			       else
			      {
			        tp_val = 0.0D;
			        // Flips the single bit: 49 and 48 are the char codes of '1' and '0'.
			        if (new_tp[j][(i * this.geneLength)] == '0') {
			          tp_val = 49.0D;
			        } else {
			          tp_val = 48.0D;
			        }
			        new_tp[j][(i * this.geneLength)] = ((char)(int)tp_val);
			      }
			    }
		    }
		    
			double tc = gaCheckCost(new_tp[j]);
		    
		    if (tc < 0.0D) {
			    for (int k = 0; k < this.chLength; k++){
			        new_tp[j][k] = this.pop_cur[j][k];
			    }
		    }
	    }
	  
	    return new_tp;
	}

	/**
	 * The optimized getters are meaningful after execute. Until chromoEval first beats the
	 * starting TSTT, the scheme and link result are null and the cost is 0.
	 */
	public double getOptimizedCost() {
		return optimizedCost;
	}

	public Map<String, String> getOptimizedRetrofitScheme() {
		return optimizedRetrofitScheme;
	}

	public double getOptimizedTSTT() {
		return optimizedTSTT;
	}
	
	public Map<Integer, Map<String,Double>> getOptimizedLinkResult() {
		return optimizedLinkResult;
	}

	public AbstractTrafficAssignment getTrafficAssignment() {
		return trafficAssignment;
	}

	/**
	 * Later chromoEval calls configure and run whichever object is set here.
	 */
	public void setTrafficAssignment(AbstractTrafficAssignment trafficAssignment) {
		this.trafficAssignment = trafficAssignment;
	}

}
