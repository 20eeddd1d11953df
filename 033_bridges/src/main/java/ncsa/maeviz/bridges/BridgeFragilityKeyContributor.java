package ncsa.maeviz.bridges;

import java.util.LinkedList;
import java.util.List;

import ncsa.maeviz.types.IFragilityKeyContributor;

/**
 * This class returns a list of valid fragilty keys tied to a 
 * specific fragility dataset.
 */
public class BridgeFragilityKeyContributor implements IFragilityKeyContributor {

	/**
	 * This implementation returns a list of hardcoded strings for topBridge
	 */
	public List<String> getFragilityKeys() {
		List keys = new LinkedList();
		// The non-retrofit key comes first and the five retrofit keys follow; all of them come
		// from BridgeFragility.
		keys.add(BridgeFragility.DEFAULT_FRAGILITY_KEY);
		keys.add(BridgeFragility.ELASTOMERIC_BEARING_FRAGILITY_KEY);
		keys.add(BridgeFragility.RESTRAINER_CABLES_FRAGILITY_KEY);
		keys.add(BridgeFragility.SEAT_EXTENDER_FRAGILITY_KEY);
		keys.add(BridgeFragility.SHEAR_KEY_FRAGILITY_KEY);
		keys.add(BridgeFragility.STEEL_JACKET_FRAGILITY_KEY);
	
		return keys;
	}

	/**
	 * This method returns the more descriptive name of a topBridge fragility key
	 */
	public String getFriendlyFragilityLabel(String fragilityKey) {
		// Keys match ignoring case. An unknown key gives "none", but the default key gives "as
		// built". A null key throws NullPointerException.
		String friendlyLabel = "none";
		if (fragilityKey.equalsIgnoreCase(BridgeFragility.ELASTOMERIC_BEARING_FRAGILITY_KEY)) {
			friendlyLabel = "Elastomeric Bearing";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.STEEL_JACKET_FRAGILITY_KEY)) {
			friendlyLabel = "Steel Jacket";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.RESTRAINER_CABLES_FRAGILITY_KEY)) {
			friendlyLabel = "Restrainer Cables";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SEAT_EXTENDER_FRAGILITY_KEY)) {
			friendlyLabel = "Seat Extender";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SHEAR_KEY_FRAGILITY_KEY)) {
			friendlyLabel = "Shear Key";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.DEFAULT_FRAGILITY_KEY)) {
			friendlyLabel = "as built";
		} else {
			friendlyLabel = "none";
		}
		return friendlyLabel;
	}
	
	/**
	 * This method maps fragility keys to their associated column name in the FDT
	 * @param fragilityKey
	 * @return the two letter retrofit code, or "none"
	 */
	public String getRetrofitFragilityCode(String fragilityKey){
		// The default key has no code here and falls through to "none", the same as an unknown
		// key. The codes must match the retrofit cost column names.
		String friendlyCode = "none";
		if (fragilityKey.equalsIgnoreCase(BridgeFragility.ELASTOMERIC_BEARING_FRAGILITY_KEY)) {
			friendlyCode = "eb";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.STEEL_JACKET_FRAGILITY_KEY)) {
			friendlyCode = "sj";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.RESTRAINER_CABLES_FRAGILITY_KEY)) {
			friendlyCode = "rc";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SEAT_EXTENDER_FRAGILITY_KEY)) {
			friendlyCode = "se";
		} else if (fragilityKey.equalsIgnoreCase(BridgeFragility.SHEAR_KEY_FRAGILITY_KEY)) {
			friendlyCode = "sk";
		} else {
			friendlyCode = "none";
		}
		return friendlyCode;
		
	}

}
