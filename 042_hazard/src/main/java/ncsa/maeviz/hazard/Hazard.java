package ncsa.maeviz.hazard;

/**
 * Meta tags to represent various hazard types.
 */
public interface Hazard {
	/**
	 * Keys for a hazard's units, type and period metadata.
	 */
	public static final String UNITS = "units";
	public static final String HAZARD_TYPE = "hazard";
	public static final String HAZARD_PERIOD = "period";
}
