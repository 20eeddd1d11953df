/*
 * Supplies exactly one fragility key and maps any key passed in back to that same default key,
 * both as retrofit code and as friendly label.
 */
package ncsa.maeviz.types;

import java.util.ArrayList;
import java.util.List;

public class DefaultFragilityKeyContributor implements
		IFragilityKeyContributor {
	/** Default fragility key */
	public static final String DEFAULT_FRAGILITY_KEY = "Non-Retrofit Fragility ID Code";

	/**
	 * @see ncsa.maeviz.types.IFragilityKeyContributor#getFragilityKeys()
	 */
	public List<String> getFragilityKeys() {
		// A fresh one-element list is built on each call, so a caller that changes it does not
		// affect later calls.
		List<String> keys = new ArrayList<String>(1);
		keys.add(DEFAULT_FRAGILITY_KEY);
		
		return keys;
	}

	/**
	 * @see ncsa.maeviz.types.IFragilityKeyContributor#getRetrofitFragilityCode(java.lang.String)
	 */
	public String getRetrofitFragilityCode(String key) {
		return DEFAULT_FRAGILITY_KEY;
	}

	/**
	 * @see ncsa.maeviz.types.IFragilityKeyContributor#getFriendlyFragilityLabel(java.lang.String)
	 */
	public String getFriendlyFragilityLabel(String key) {
		return DEFAULT_FRAGILITY_KEY;
	}

}
