/*
 * Names the water tank columns for geometry and for results at each damage level.
 */
package ncsa.maeviz.lifeline;

public interface WaterTank {
	public static final String HEIGHT_COL = "height";
	public static final String DIAMETER_COL = "diameter";
	public static final String ATTRIB_HD = "HD";
	
	/**
	 * Four limit-state columns, one for each level above none; the strings are shortened, so use
	 * these constants instead of retyping the words.
	 */
	public static final String LS_SLIGHT = "ls_slight";
	public static final String LS_MODERATE = "ls_moderat";
	public static final String LS_EXTENSIVE = "ls_extens";
	public static final String LS_COMPLETE = "ls_complet";
	
	/**
	 * Five damage-state columns, one more than the limit states because a none state is included.
	 */
	public static final String DS_NONE = "ds_none";
	public static final String DS_SLIGHT = "ds_slight";
	public static final String DS_MODERATE = "ds_moderat";
	public static final String DS_EXTENSIVE = "ds_extens";
	public static final String DS_COMPLETE = "ds_complet";	
}
