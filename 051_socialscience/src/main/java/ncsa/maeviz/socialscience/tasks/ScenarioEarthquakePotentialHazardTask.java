/*
 * Produces a potential-hazard feature. Its location and magnitude come from the hazard dataset's
 * scenario earthquake, and the distances, probability, mechanism and rupture angles come from user
 * settings. preProcess must run before handleFeature because it caches the scenario earthquake and
 * settles the angles. Unless userDefinedAngles is true, the azimuth is taken from the rupture
 * parameters and the dip is forced to 90. handleFeature only copies these values into resultMap
 * for the CreateFeatureTask base to build the feature.
 */
package ncsa.maeviz.socialscience.tasks;

import ncsa.analysis.ogrescript.tasks.core.CreateFeatureTask;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Makes a potential hazard feature using a magnitude, location and unsafe/vulnerability distance.
 * The latter two are specified by the user.
 *
 */
public class ScenarioEarthquakePotentialHazardTask extends CreateFeatureTask {

	private static final long serialVersionUID = -1099308988225497433L;
	
	private HazardDataset hazard;
	private double vulnDistance;
	private double unsafeDistance;
	private double probability;
	/**
	 * When false, any values given to setAzimuthAngle and setDipAngle are replaced in preProcess.
	 */
	private boolean userDefinedAngles;
	private String mechanism;
	
	private double azimuthAngle;
	private double dipAngle;
	
	private ScenarioEarthquake scenarioEq;
	
	protected void preProcess() throws ScriptExecutionException {
		// The hazard dataset must be set first; the cached scenario supplies both the azimuth and
		// the values written in handleFeature.
		this.scenarioEq = hazard.getScenarioEarthquake();
		
		// get azimuth angle from hazard tool if user did not specify them
		if(!userDefinedAngles) {
			azimuthAngle = scenarioEq.getRuptureParameters().getAzimuthAngle();
			dipAngle = 90.0;
		}

		// potential hazard feature assumes horizontal rupture plane, dip angle should be set to 90
		if(dipAngle != 90.0) {
			// This warning can only fire with user-defined angles, since otherwise the dip was
			// just set to 90.
			warning("The dip angle should have been set to 90 degrees to make the rupture plane horizontal, proceeding with user specified angle.");
		}
				
		// check probability range
		if(probability > 1.0) {
			// Only values above 1.0 are reported; a value of exactly 1.0 or a negative value
			// passes this check.
			error("Probability of " + probability + " exceeds 1.0, please set it between 0 and 1.0", 
					new ScriptExecutionException("Probability outside expected range"));
		}
	}
	
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		//add values to result map
		Site sourceSite = scenarioEq.getSourceSite();
		// Every call writes the same scenario and user values, so each created feature carries an
		// identical set of attributes.
		resultMap.put("the_geom", sourceSite.getLocation());
		resultMap.put("magnitude", scenarioEq.getRuptureParameters().getMagnitude());
		resultMap.put("vuln_dist", vulnDistance);
		resultMap.put("unsaf_dist", unsafeDistance);
		resultMap.put("probabilit", probability);
		resultMap.put("mechanism", mechanism);
		resultMap.put("azimuthang", azimuthAngle);
		resultMap.put("dipangle", dipAngle);
	}
	
	public HazardDataset getHazard() {
		return hazard;
	}

	public void setHazard(HazardDataset hazard) {
		this.hazard = hazard;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public double getAzimuthAngle() {
		return azimuthAngle;
	}

	public void setAzimuthAngle(double azimuthAngle) {
		this.azimuthAngle = azimuthAngle;
	}

	public double getDipAngle() {
		return dipAngle;
	}

	public void setDipAngle(double dipAngle) {
		this.dipAngle = dipAngle;
	}

	public double getVulnDistance() {
		return vulnDistance;
	}

	public void setVulnDistance(double vulnDistance) {
		this.vulnDistance = vulnDistance;
	}

	public double getUnsafeDistance() {
		return unsafeDistance;
	}

	public void setUnsafeDistance(double unsafeDistance) {
		this.unsafeDistance = unsafeDistance;
	}


	public boolean isUserDefinedAngles() {
		return userDefinedAngles;
	}

	public void setUserDefinedAngles(boolean userDefinedAngles) {
		this.userDefinedAngles = userDefinedAngles;
	}

	public String getMechanism() {
		return mechanism;
	}

	public void setMechanism(String mechanism) {
		this.mechanism = mechanism;
	}
}
