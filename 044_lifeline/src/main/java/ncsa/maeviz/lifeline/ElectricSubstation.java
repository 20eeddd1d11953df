/*
 * Names the substation columns for a fragility key and a damage probability; the latter is shared
 * with power plants.
 */
package ncsa.maeviz.lifeline;

public interface ElectricSubstation {
	
	public static final String FRAGILITY_KEY_COL = "frag_key";
	public static final String DAMAGE_PROBABILITY_COL = "p_damage";

}
