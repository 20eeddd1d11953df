/*
 * Names the columns for power plant data; its damage probability key is the same string as the
 * substation one.
 */
package ncsa.maeviz.lifeline;

public interface ElectricPowerPlant {
	
	public static final String COMPONENT_COL = "component";
	public static final String DOLLAR_VALUE = "dvalue";
	public static final String DAMAGE_PROBABILITY = "p_damage";
	public static final String LOSS = "loss";

}
