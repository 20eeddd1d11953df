/*
 * Holds a type attribute key and an array of three fragility type names; one of these names equals
 * WaterTank's HD key.
 */
package ncsa.maeviz.lifeline;

public interface WaterTankFragility {
	public static final String TYPE="Type";
	public static final String FRAGILITY_TYPES[] = {"Fill","Anchorage","HD"};
}
