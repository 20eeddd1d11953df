/*
 * Holds the string names of attribute columns for bridge analyses. ComputeBridgeDamageTask writes
 * each bridge's results into its result map under the limit-state, damage-interval, mean-damage,
 * expected-value, retrofit and hazard keys defined here.
 */
package ncsa.maeviz.bridges;

/**
 * This interface provides the identifiers for the Bridges scripting tasks.
 *
 */
public interface Bridges {

	public final static String COL_BRIDGE_LENGTH = "str_lng";
	public final static String COL_BRIDGE_WIDTH = "dckwidth";
	public static final String COL_BRIDGE_CLASS = "class";
	

	/**
	 * Keys for the four exceedence probabilities probs[0] to probs[3], slight to complete; each
	 * name here is at most ten characters.
	 */
	public final static String COL_LS_SLIGHT = "ls-slight";
	public final static String COL_LS_MODERATE = "ls-moderat";
	public final static String COL_LS_EXTENSIVE = "ls-extensi";
	public final static String COL_LS_COMPLETE = "ls-complet";
	/**
	 * Keys for the interval probabilities states[0] to states[4]; exceedences 0.6, 0.3, 0.1, 0.05
	 * give 0.4, 0.3, 0.2, 0.05, 0.05.
	 */
	public final static String COL_NONE = "none";
	public final static String COL_SLIGHT_MOD = "slight-mod";
	public final static String COL_MOD_EXTENSIVE = "mod-extens";
	public final static String COL_EXT_COMPLETE = "ext-comple";
	public final static String COL_COMPLETE = "complete";

	
	
	/**
	 * The expected value holds the label of the damage-ratio row whose range contains the mean
	 * damage.
	 */
	public static final String COL_MEAN_DAMAGE = "meandamage";
	public static final String COL_EXPECT_VAL = "expectval";
	/**
	 * Without a fragility set, retrofit is written as none and the cost stays zero.
	 */
	public static final String COL_RETROFIT_TYPE = "retrofit";
	public static final String COL_RETROFIT_COST = "retro_cost";
	public static final String HAZARD_TYPE_COL = "hazardtype";
	public static final String HAZARD_VAL_COL = "hazardval";
	

	/**
	 * Same spellings that Functionality.getStepFunctionality compares against; any other name
	 * selects its first row.
	 */
	public static final String COMPLETE = "Complete";
	public static final String EXTENSIVE = "Extensive";
	public static final String MODERATE = "Moderate";
	public static final String SLIGHT = "Slight";
	
	
	public final static String COL_DAY0 = "day0";
	public final static String COL_DAY1 = "day1";
	public final static String COL_DAY3 = "day3";
	public final static String COL_DAY7 = "day7";
	public final static String COL_DAY30 = "day30";
	
	public final static String REPAIR_COST = "repaircost";
	
	public final static String LOSS_DIFFERENCE_COL = "loss_diff";
	public final static String COST_DIFFERENCE_COL = "cost_diff";
	public final static String BENEFIT = "benefit";
	
}
