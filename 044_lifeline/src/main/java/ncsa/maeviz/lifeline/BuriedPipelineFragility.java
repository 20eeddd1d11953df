/*
 * Holds two unit labels for repair rates, one per kilometre and one per 1000 feet.
 */
package ncsa.maeviz.lifeline;

public interface BuriedPipelineFragility {

	public static final String UNIT_REPAIRS_PER_KM = "Repairs/Km";
	public static final String UNIT_REPAIRS_PER_1000FT = "Repairs/1000ft";
	
}
