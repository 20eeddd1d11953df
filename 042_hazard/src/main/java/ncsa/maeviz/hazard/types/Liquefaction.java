package ncsa.maeviz.hazard.types;

import com.vividsolutions.jts.geom.Point;

import java.util.Map;

import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.tools.common.UserFacing;

public interface Liquefaction extends UserFacing {
    
    /**
     * Id under which liquefaction implementations are looked up.
     */
    public static final String EXT_PT = "ncsa.maeviz.hazard.liquefaction";
    
	/**
	 * Returns a four value vector of the probability of ground failure at
	 * a given location (point p).  The four values are probability of:
	 * <p>
	 * - vertical settlement
	 * <br>
	 * - horizontal displacement
	 * <br>
	 * - ground failure
	 * <br>
	 * - cumulative displacement
	 * <br>
	 * All probabilities are values between 0 and 1 (inclusive).
	 * <p>
	 * 
	 * At this time, returns the ground failures caused by liquefaction at the given location.
	 * 
	 * 
	 * @param p Point for which to determine probability of ground failure.
	 * @return Vector of four double values as described above
	 */
	public double[] getProbabilityOfGroundFailure(Point p, ScenarioEarthquake ev);
	
	/**
	 * Configures the model from named parameters. The keys and value types depend on each
	 * implementation.
	 */
	public void initializeFromParameterMap(Map<String, Object> map);
	
	public String getLiquefactionTypeId();
	
	public void setScenarioEarthquake(ScenarioEarthquake ev);
}
