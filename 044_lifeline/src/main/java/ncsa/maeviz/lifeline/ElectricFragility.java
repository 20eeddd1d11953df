/*
 * Holds attribute keys for electric fragility data; the value of the default key contains spaces.
 */
package ncsa.maeviz.lifeline;

public interface ElectricFragility {
	
	public static final String ATTRIB_DMG_FACTOR = "DamageFactor";
	public static final String ATTRIB_PERIOD = "Period";
    public static final String DEFAULT_FRAGILITY_KEY = "Non-Retrofit Fragility ID Code";
}
