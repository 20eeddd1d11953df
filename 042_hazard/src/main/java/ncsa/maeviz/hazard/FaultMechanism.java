/*
 * Defines fault mechanism names such as "Strike-Slip", "Normal" and "All" as string constants,
 * with no behaviour.
 */
package ncsa.maeviz.hazard;

public class FaultMechanism {

	
	public static final String STRIKE_SLIP   = "Strike-Slip";
	public static final String REVERSE_THRUST  = "Reverse-Thrust";
	public static final String REVERSE_SLIP  = "Reverse-Slip";
	public static final String NORMAL  = "Normal";
	public static final String ALL     = "All";
	public static final String REVERSE = "Reverse";
}
