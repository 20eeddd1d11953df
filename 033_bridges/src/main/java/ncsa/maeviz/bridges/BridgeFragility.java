package ncsa.maeviz.bridges;

/**
 * This interface provides the identifiers for the topBridge scripting tasks
 */
public interface BridgeFragility {

	
	//index setup to construct a Map<String,String> with fragility keys
	public final static String ELASTOMERIC_BEARING_FRAGILITY_KEY = "Elastomeric Bearing Retrofit Fragility ID Code";
	public final static String STEEL_JACKET_FRAGILITY_KEY = "Steel Jacket Retrofit Fragility ID Code";
	public final static String RESTRAINER_CABLES_FRAGILITY_KEY = "Restrainer Cables Retrofit Fragility ID Code";
	public final static String SEAT_EXTENDER_FRAGILITY_KEY = "Seat Extender Retrofit Fragility ID Code";
	public final static String SHEAR_KEY_FRAGILITY_KEY = "Shear Key Retrofit Fragility ID Code";
	/**
	 * Used when no key is set and for bridges missing from the retrofit map; matching is
	 * case-insensitive and this key never has a retrofit cost.
	 */
	public final static String DEFAULT_FRAGILITY_KEY = "Non-Retrofit Fragility ID Code";
	
}
