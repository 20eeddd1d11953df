package ncsa.maeviz.bridges.tasks;

import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.bridges.BridgeFragility;
import ncsa.maeviz.bridges.Bridges;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodFragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Computes a damage state probabilities for a bridge.
 *
 */
public class ComputeBridgeDamageTask extends SimpleFeatureTask {

	//attribute holding the liquefaction status of a bridge
	private static final String ATT_LIQUEFACTION = "liq";

	//task attributes
	private FragilityDataset fragilities;
	/**
	 * Created at once so either setHazard overload can store datasets before any feature is
	 * handled.
	 */
	private FragilityHazardSet hazardSet = new FragilityHazardSet();
	private TableDataset damageRatios;
	private MappingDataset mapping;
	/**
	 * 1 turns on the liquefaction adjustment. It is set only by setUseLiquefaction.
	 */
	private int useLIQ = 0;
	private double retrofitCost;
	private double meanDamage;
	private String expectedDmg;
	private String retrofit = "none";
	private String feature_guid;	//Unique identifier for this bridge
	private double hazardVal; 		//Hazard value for bridge
	private String hazardType = "Unknown";	//Hazard type for bridge

	//map with feature guid as key and fragilityKey as value, this is used to map
	//a feature guid to the type of hazard retrofit we want to map it to
	private Map<String, String> bridgeFragilityMap;
	//this is the single key to use if we are not using a Map for retrofitting
	private String fragilityKey;
	//the extended dataset containing retrofit costs
	private FeatureDataset bridgeRetrofitCostEstimate;
	//flag for using hazard uncertainty
	private boolean useHazardUncertainty;
	
	/**
	 * Resets the per-bridge outputs and reads the bridge guid. A feature without a guid column
	 * stops the task.
	 */
	protected void preProcess() throws ScriptExecutionException {
		//if the fragilityKey is null we default to the 'Non-Retrofit Fragility ID Code' key
		if (fragilityKey == null){ 
			// getFragility overwrites this field per bridge when a retrofit map is set, so after
			// the first bridge it may hold that bridge's key.
			fragilityKey = BridgeFragility.DEFAULT_FRAGILITY_KEY;
		}
		
		//default values
		hazardVal = 0.0; 
		meanDamage = 0.0;
		retrofitCost = 0;
		expectedDmg = "none";
		hazardType = "Unknown";
		
		//get unique identifier for this bridge
		int guidLoc = feature.getFeatureType().find("guid");
		if(guidLoc == -1){
			error("Feature does not contain a guid field",null);
			throw new ScriptExecutionException("Feature does not contain a guid field");
		}
		else
			feature_guid = (String) feature.getAttribute(guidLoc);
		
	}

	@SuppressWarnings("unchecked")
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		try {
			// The default geometry must be a Point. Any other type throws ClassCastException,
			// which is wrapped below with the feature id.
			Point p = (Point)feature.getDefaultGeometry();
			// With no fragility these defaults stay: zero exceedence and certain no damage. That
			// gives a mean damage of zero from the ratio formula.
			double[] probs = {0.0,0.0, 0.0, 0.0};
			double[] states = {1.0, 0.0, 0.0, 0.0, 0.0};
			FragilitySet fs = getFragility();
			if (fs != null){
				//get hazard associated with this bridge and fragility
				hazardVal = hazardSet.getHazardVal(p, fs);
				if (useHazardUncertainty){
					//beta should be defined by fs already
					double stdDev = hazardSet.getStdDev(p, 0.0, fs, 1);
					// The hazard deviation is combined with each curve's beta inside
					// getProbabilityOfExceedence.
					probs = this.getProbabilityOfExceedence(fs, hazardVal, stdDev);
				}
				else{
					probs = this.getProbabilityOfExceedence(fs, hazardVal, 0.0);
				}
				// states has one more entry than probs, with no damage first.
				states = getDamageStateIntervals(probs);		
				// Offset 1 skips the no-damage entry, so the ratios apply to slight through
				// complete.
				meanDamage = getMeanDamage(states,1,feature);
				expectedDmg = getExpectedDamage(meanDamage);
				// fragilityKey was set per bridge by getFragility, so type and cost follow that
				// bridge's retrofit.
				retrofit = getRetrofitType(fragilityKey);
				retrofitCost = getRetrofitCost(fragilityKey);
				hazardType = fs.getPropertyValue("DemandType");

			}
			else
			{
				retrofit = "none";
				meanDamage = this.getMeanDamage(states,1,feature);
				expectedDmg = this.getExpectedDamage(meanDamage);
				// the cost already has to be set to zero
			}
			
			// probs needs four entries and states five, so the fragility set must hold at least
			// four curves.
			resultMap.put(Bridges.COL_LS_SLIGHT,probs[0]);
			resultMap.put(Bridges.COL_LS_MODERATE,probs[1]);
			resultMap.put(Bridges.COL_LS_EXTENSIVE, probs[2]);
			resultMap.put(Bridges.COL_LS_COMPLETE, probs[3]);
			resultMap.put(Bridges.COL_NONE,states[0]);
			resultMap.put(Bridges.COL_SLIGHT_MOD,states[1]);
			resultMap.put(Bridges.COL_MOD_EXTENSIVE,states[2]);
			resultMap.put(Bridges.COL_EXT_COMPLETE,states[3]);
			resultMap.put(Bridges.COL_COMPLETE,states[4]);
			resultMap.put(Bridges.COL_MEAN_DAMAGE,meanDamage);
			resultMap.put(Bridges.COL_EXPECT_VAL,expectedDmg);
			resultMap.put(Bridges.COL_RETROFIT_TYPE,retrofit);
			resultMap.put(Bridges.COL_RETROFIT_COST,retrofitCost);
			resultMap.put(Bridges.HAZARD_TYPE_COL,hazardType);
			resultMap.put(Bridges.HAZARD_VAL_COL,hazardVal);

		} catch (Throwable e) {
			// Any failure, including bad casts or table values, is reported with the feature id.
			throw new ScriptExecutionException("Failed computing bridge damage for feature with id: "+feature.getID(),e);
		}
	}
	
	/**
	 * This method finds the period if the fragility type if it is derived 
	 * from a period.
	 * @param sa - the spectral acceleration
	 * @param fcurve
	 * @return the period, or 0.0 if the curve is not period based
	 */
	private double findPeriod(double sa, FragilityCurve fcurve){
		double period =0.0;
		
		// Non-period curves leave the period at 0.0.
		if(fcurve instanceof PeriodFragilityCurve) {	
			PeriodFragilityCurve pfc = (PeriodFragilityCurve)fcurve;				
			period = pfc.getPeriod(sa); 			
		}
		
		return period;
	}

	/**
	 * Prints out some debugging information as warnings
	 */
	private void printValidationInfo(FragilitySet fs){

		warning("GUID = " + feature_guid);
		warning("Fragility ID: " + fs.getPropertyValue("ID"));
		// Attribute 0 is read as the Point geometry.
		Point p = (Point)feature.getAttribute(0);
		warning("longitude = " + p.getX()); //longitude
		warning("latitude = " + p.getY());	//latitude

	}

	/**
	 * This method is used to determing the retrofit cost of a bridge given the
	 * fragility code representing that retrofit. The retrofit codes are codified
	 * in topBridge as None, Elastomeric Bearings, Steel Jackets, Restrainer Cables,
	 * Seat Extensions, and Shear Keys.
	 * @param fragilityCode - BridgeFragility attribute constants
	 * @return the retrofit cost, or 0 if none is found
	 */
	private double getRetrofitCost(String fragilityCode){
		double cost = 0;
		// The non-retrofit key costs nothing and skips the dataset scan.
		if (fragilityCode.equalsIgnoreCase(BridgeFragility.DEFAULT_FRAGILITY_KEY))
			return cost;
		// An unknown key yields "none"; if no such column exists, the cost stays zero.
		String retrofitColumnCode = getRetrofitCode(fragilityCode);

		try {
			FeatureCollection fc = bridgeRetrofitCostEstimate.getFeatures();
			FeatureIterator iter = fc.features();
			boolean found = false;
			
			try {
			// Linear scan of the cost dataset for each bridge, stopping at the first matching
			// guid.
			while(iter.hasNext() && !found) {
				Feature feat = iter.next();
				//get the value of the field with the unique identifier
				String guid = (String) feat.getAttribute(feat.getFeatureType().find("guid"));
				//is this the same feature as our input feature?
				if(guid.equals(feature_guid)) {
					found = true;
					//find the column in the retrofit cost estimate dataset
					int fidx = feat.getFeatureType().find(retrofitColumnCode);
					if (fidx != -1){
						// The cost attribute must be a Double, or the cast throws.
						cost = (Double) feat.getAttribute(fidx);
					}
					//otherwise use the default cost of zero
						
				}			
					
			}
			} finally {
			// The iterator is released whether or not a match was found.
			fc.close(iter);
			}
		} catch(IOException e) {
			//We just won't lookup that cost if we can't
		}
		return cost;
	}
	
	
	/**This method is used to determine the probability of exceedence
	 * for each damage state of each bridge. It does so by taking in the
	 * fragilities, hazard level and, if desired, the liquefaction attribute of 
	 * the shapefile..
	 * @param FragilitySet fragilities The bridge fragility curves
	 * @param double hazard The level of the hazard at the bridge
	 * @param double sigma The sigma value
	 * @return double[] An array with probabilities of exceeding each damage state 
	 */
	private double[] getProbabilityOfExceedence(FragilitySet fragilities, 
			double hazard, double sigma){
		Object liqString = null;
		// The lowercase "liq" attribute is used; when it is absent no adjustment is made.
		int liqIndex = feature.getFeatureType().find(ATT_LIQUEFACTION);
		if (liqIndex != -1){
			liqString = feature.getAttribute(liqIndex);
		}
		
		Object obj = feature.getAttribute("LIQ");
		List curves = fragilities.getFragilities();
		// One probability per curve, in the dataset's curve order.
		double[] probabilities = new double[curves.size()];
		for (int i=0; i<curves.size();i++){
			FragilityCurve fc = (FragilityCurve)curves.get(i);
			
			if (this.useLIQ == 1 && liqString != null){
				// The adjustment returns a new curve, so the dataset's curve keeps its median.
				fc = this.adjustFragilityForLiquefaction(fc, liqString);
			}
			
			if(fc instanceof StandardCurveFragility){
				double beta = ((StandardCurveFragility)fc).getBeta();
				// For example, beta 0.6 and sigma 0.8 give sqrt(0.36+0.64) = 1.0. A sigma of 0
				// leaves beta unchanged.
				double newBeta = Math.sqrt(Math.pow(beta, 2) + Math.pow(sigma, 2));
				((StandardCurveFragility)fc).setBeta(newBeta);
				// Beta is changed on the dataset's own curve only for this evaluation and is put
				// back next, so other bridges see the original.
				probabilities[i] = fc.getValueAtPoint(hazard);
				((StandardCurveFragility)fc).setBeta(beta);
			}
			else
				probabilities[i] = fc.getValueAtPoint(hazard);
		}
		return probabilities;
	}
	
	
	/**
	 * This method is used to determine the probability of being in each
	 * damage state from the probabilities of exceeding each damage state.
	 * @param double[] probabilities Probability of exceeding each damage state
	 * @return double[] Probability of being in each damage state
	 */
	private double[] getDamageStateIntervals(double[] probabilities){
		// For example, exceedences {0.9,0.6,0.3,0.1} give {0.1,0.3,0.3,0.2,0.1}. Exceedences must
		// not increase, or an interval turns negative. An empty array throws.
		double[] probInDS = new double[probabilities.length+1];
		for (int i=0; i<probabilities.length; i++){
			if (i==0)
				probInDS[i] = 1 - probabilities[i];
			else
				probInDS[i] = probabilities[i-1]-probabilities[i];
		}
		probInDS[probabilities.length] = probabilities[probabilities.length-1];
		return probInDS;
	}
	
	/**
	 * This method is used to determine the weighted damage states multiplied by
	 * the damage ratios. It uses the probabilities as weights, finding the 
	 * probability of being in a given damage state.
	 * @param double[] probabilities Probability of exceeding each damage state
	 * @param Feature feature
	 * @return double - the mean damage as a percentage of replacement cost
	 */
	public double getMeanDamage(double[] probabilities,int offset, Feature feature){
		double meanDmg = 0.0;
		//check type of either SPANS or spans
		double spans = 1.0;
		try {
			// Upper-case "SPANS" is checked before "spans". A non-integer value counts as 1 span.
			if(feature.getAttribute("SPANS") != null)
				spans = Integer.parseInt(feature.getAttribute("SPANS").toString());
			else if(feature.getAttribute("spans") != null)
				spans = Integer.parseInt(feature.getAttribute("spans").toString());
		} catch(NumberFormatException e) {
			spans = 1.0;
		}
		if(spans <= 0) spans = 1;
		// Span counts are kept within 1 to 10.
		if(spans > 10) {
			spans = 10;
			warning("A bridge was found with greater than 10 spans: "+this.feature);
		}
		
		// Column 2, rows 1 to 3, holds the slight, moderate and extensive ratios. Rows 4 and 5
		// hold the two complete-state ratios chosen by span count.
		double atRd = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(1, 2));
		double ptRd = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(2, 2));
		double ssRd = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(3, 2));
		double chrU = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(4, 2));
		double chrS = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(5, 2));
		meanDmg = atRd * probabilities[offset] + ptRd * probabilities[offset+1]
		        + ssRd * probabilities[offset+2];
		
		//with three or more spans the complete damage ratio is divided by the span count
		if(spans >= 3) {
			// For example, ratio 0.8, 4 spans and probability 0.5 add 0.8/4*0.5 = 0.1.
			double add = chrS/spans*probabilities[offset+3];
			meanDmg += add;
		}
		//with fewer than three spans the other complete damage ratio is used
		else {
			double add = chrU * probabilities[offset+3];
			meanDmg += add;
		}
		return meanDmg;
	}
	
	
	/**
	 * This method is used to determine the expected damage state given the 
	 * mean damage state. It does so by comparing the mean damage value with the
	 * values for lower and upper end values of the range of damage states. 
	 * Returns a string describing the status of the damage
	 * @param double mean The mean damage state
	 * @return Object The expected damage state
	 */
	public String getExpectedDamage(double mean){
		int state = 0;
		//set state arrays
		double[] ds0 = new double[2];
		double[] ds1 = new double[2];
		double[] ds2 = new double[2];
		double[] ds3 = new double[2];
		double[] ds4 = new double[2];
		// Columns 3 and 4 of rows 0 to 4 hold each state's lower and upper bound. Bounds are
		// inclusive.
		ds0[0] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(0, 3));
		ds0[1] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(0, 4));
		ds1[0] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(1, 3));
		ds1[1] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(1, 4));
		ds2[0] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(2, 3));
		ds2[1] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(2, 4));
		ds3[0] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(3, 3));
		ds3[1] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(3, 4));
		ds4[0] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(4, 3));
		ds4[1] = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(4, 4));
		//If mean falls within a range corresponding to one of the damage states,
		//set state to given value
		if(mean >= ds0[0] && mean <= ds0[1])
			state = 0;
		else if(mean >= ds1[0] && mean <= ds1[1])
			state = 1;
		else if(mean >= ds2[0] && mean <= ds2[1])
			state = 2;
		else if(mean >= ds3[0] && mean <= ds3[1])
			state = 3;
		else if(mean >= ds4[0] && mean <= ds4[1])
			state = 4;
		// Determine state description from state index
		String descriptor = (String) damageRatios.getTableModel().getValueAt(
				state, 0);
		return descriptor;
	}
	
	/**
	 * This method selects the fragility set for the current bridge, using the
	 * retrofit key mapping if one is set and the single fragility key otherwise.
	 * @return the matching fragility set, or null if none was found
	 */	
	private FragilitySet getFragility(){
		FragilitySet fs = null;
		//pick the fragility key for this bridge
		if (bridgeFragilityMap != null){
			// Bridges absent from the map use the non-retrofit key, and the single key set by
			// setFragilityKey is ignored.
			if (bridgeFragilityMap.containsKey(feature_guid)){
				fragilityKey = bridgeFragilityMap.get(feature_guid);
			}else{
				fragilityKey = BridgeFragility.DEFAULT_FRAGILITY_KEY;
			}
		}

		try {
		
			// Every failure below is only logged and leaves fs null, so the bridge gets the
			// default no-damage results.
			fs = FragilityMappingUtils.selectFragilitySet(fragilities, feature, mapping, fragilityKey);
		
		} catch (FailedComparisonException e1) {
			error("Failed to find a matching fragility for the bridge with attributes: " + feature.toString(), e1);
		} catch (NullPointerException e) { 
			error("Null Pointer Exception trying to find a fragility for this bridge: " + feature.toString(), e);
		}catch (FragilityNotFoundException fnfe){
			warning("Did not find a fragility curve for this feature: " + feature.toString() + " in the fragility dataset, check to make sure your mapping file goes with this fragility dataset");
		}
		
		return fs;
	}
	
	/**
	 * This method is used to identify the type of retrofit 
	 * from the fragility key.
	 * @param fragilityKey - this is a key from BridgeFragility
	 * @return retrofit type description
	 */
	public String getRetrofitType(String fragilityKey){
		String retrofit = "none";
		if (fragilityKey.equalsIgnoreCase(BridgeFragility.ELASTOMERIC_BEARING_FRAGILITY_KEY)) {
			retrofit = "Elastomeric Bearing";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.STEEL_JACKET_FRAGILITY_KEY)) {
			retrofit = "Steel Jacket";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.RESTRAINER_CABLES_FRAGILITY_KEY)) {
			retrofit = "Restrainer Cables";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SEAT_EXTENDER_FRAGILITY_KEY)) {
			retrofit = "Seat Extender";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SHEAR_KEY_FRAGILITY_KEY)) {
			retrofit = "Shear Key";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.DEFAULT_FRAGILITY_KEY)) {
			retrofit = "as built";
		} else {
			retrofit = "none";
		}
		return retrofit;
	}
	
	/**
	 * This method returns the 2 character code of the retrofit type, which
	 * is used either for looking up the retrofit cost dataset or naming an output column 
	 * to indicate which type of retrofit the bridge has after the analysis is complete.
	 * @param fragilityKey - this is a key from BridgeFragility
	 * @return the two letter retrofit code
	 */
	public String getRetrofitCode(String fragilityKey){
		String retrofit = "none";
		if (fragilityKey.equalsIgnoreCase(BridgeFragility.ELASTOMERIC_BEARING_FRAGILITY_KEY)) {
			retrofit = "eb";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.STEEL_JACKET_FRAGILITY_KEY)) {
			retrofit = "sj";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.RESTRAINER_CABLES_FRAGILITY_KEY)) {
			retrofit = "rc";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SEAT_EXTENDER_FRAGILITY_KEY)) {
			retrofit = "se";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SHEAR_KEY_FRAGILITY_KEY)) {
			retrofit = "sk";
		} else {
			retrofit = "none";
		}
		return retrofit;
	}
	
	
	/**
	 * This method scales the median of the given fragility curve by a
	 * liquefaction factor chosen from the liquefaction attribute value.
	 * @param FragilityCurve The fragility curve to adjust
	 * @param Object The liquefaction attribute value
	 * @return FragilityCurve The adjusted fragility curve
	 */
public FragilityCurve adjustFragilityForLiquefaction(FragilityCurve f, Object att){
		
		//determine factor to modify the mean by
		double liqFactor = 1.0;
				
		//determine factor value if given an array of possible fragility types
	    String att_string = att.toString();
	    // "U" scales the median by 0.85, "Y" by 0.65, and any other value leaves it unchanged. For
	    // example, a median of 0.5 with "Y" becomes 0.325.
	    if(att_string.equalsIgnoreCase("U")){
	    // liquefaction is filled in, but unknown	
	    	liqFactor = 0.85;
	    } else if(att_string.equalsIgnoreCase("Y")){
	    // liquefaction is filled in, but yes it might exist	
	    	liqFactor = 0.65;
	    }
		
		// Only standard curves can be adjusted; any other curve type throws ClassCastException.
		// The beta and type are carried over.
		StandardCurveFragility fs = (StandardCurveFragility)f;
		return new StandardCurveFragility(fs.getMedian()*liqFactor,fs.getBeta(),fs.getType());
	}


	
	//this is the getter/setter for the fragilities
	public FragilityDataset getFragilities() {
		return fragilities;
	}
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	//this is the getter/setter for the hazard
	public RasterDataset getHazard() {
		List <HazardDataset> hd = hazardSet.getDatasets();
		// Returns the first dataset only. An empty list throws, and a dataset that is not a raster
		// fails the cast.
		return (RasterDataset)hd.get(0);
	}
	public void setHazard(RasterDataset hazard) {
		// Replaces any existing hazard datasets with this single one.
		List <RasterDataset> hd = new LinkedList<RasterDataset>();
		hd.add(hazard);
		this.hazardSet.setDatasets(hd);
	}
	
	//this is the getter/setter for the damage ratios
	public void setDamageRatios(TableDataset damageRatios) {
		this.damageRatios = damageRatios;
	}
	public TableDataset getDamageRatios(){
		return this.damageRatios;
	}
	
	//this is the setter for use liquefaction
	public void setUseLiquefaction(String useLiq) {
		// A null value keeps the current setting. Any value other than "Yes", in any case, turns
		// the adjustment off.
		if(useLiq != null){
			if(useLiq.equalsIgnoreCase("Yes"))
				this.useLIQ = 1;
			else
				this.useLIQ = 0;
		}
	}
	//this is the setter for the mappingdataset
	public void setMapping(MappingDataset md){
		this.mapping = md;
	}
	//this is the setter for the fragility key
	public void setFragilityKey(String key){
		this.fragilityKey = key;
	}
	
	public List<HazardDataset> getHazardList() {
		return hazardSet.getDatasets();
	}
	public void setHazard(List<RasterDataset> hl) {
		// Replaces the whole hazard list.
		this.hazardSet.setDatasets(hl);
	}
	public void setBridgeRetrofitCostEstimate(FeatureDataset brce) {
		this.bridgeRetrofitCostEstimate = brce;
	}
	//this is the setter for the retrofit key mapping
	public void setRetrofits(Map<String,String> rm){
		// The map is keyed by bridge guid, and its values are BridgeFragility keys.
		this.bridgeFragilityMap = rm;
	}
	public boolean isHazardUncertaintyIncluded() {
		return useHazardUncertainty;
	}
	public void setUseHazardUncertainty(boolean useHazardUncertainty) {
		this.useHazardUncertainty = useHazardUncertainty;
	}

}
