package ncsa.maeviz.types;

import java.util.List;

/**
 * An interface to handle multiple fragility keys inside a single fragility
 * dataset.
 * 
 * The get methods are expected to always return a `String'.
 */
public interface IFragilityKeyContributor {
	/** Extension point identifier */
	String EXT_PT = "ncsa.maeviz.fragilityKeyContributor";
	
	/** 
	 * Retrieve a list of all the valid fragility keys in strings
	 */
	List<String> getFragilityKeys();
	
	/** Returns the user-friendly name for the fragility Key */
	String getFriendlyFragilityLabel(String fragilityKey);
	
	/** Returns the the retrofit fragility key / name */
	String getRetrofitFragilityCode(String fragilityKey);
}
