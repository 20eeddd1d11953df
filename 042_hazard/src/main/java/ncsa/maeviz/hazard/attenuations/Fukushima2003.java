/*
 * Declares an attenuation model whose getValue returns 0 for any period and site, and whose
 * standard deviation, aleatoric and epistemic methods also each return 0. Its only true
 * requirement flags are for a soil map and a soil type, and its fault mechanism is reported as
 * Unspecified.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;

/**
 * Hazard attenuation model of Fukushima (2003).
 *
 */
public class Fukushima2003 extends StandardAttenuation{

	/**
	 * False here matches getStandardDeviation, which returns 0 whatever its inputs.
	 */
	@Override
	public boolean canProduceStandardDeviation() {
		return false;
	}

	@Override
	public double getStandardDeviation(double earthquakeSpectralValue,
			String period, Site site) throws Exception {
		return 0;
	}

	@Override
	public double getValue(String period, Site site) throws Exception {
		return 0;
	}

	@Override
	public boolean isAzimuthAngleRequired() {
		return false;
	}

	@Override
	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	@Override
	public boolean isDipAngleRequired() {
		return false;
	}

	@Override
	public boolean isFaultTypeRequired() {
		return false;
	}

	@Override
	public boolean isGeologyRequired() {
		return false;
	}

	@Override
	public boolean isRakeAngleRequired() {
		return false;
	}

	@Override
	public boolean isShearWaveDepthRequired() {
		return false;
	}
	
	@Override
    public boolean isShearWaveDepth10Required() {
        return false;
    }
	
	@Override
    public boolean isSeismogenicDepthRequired() {
        return false;
    }
	
	@Override
	public String[] getFaultMechanisms() {
		return new String[] {"Unspecified"};
	}

	/**
	 * Soil map and soil type are the only inputs this model flags as required.
	 */
	@Override
	public boolean isSoilMapRequired() {
		return true;
	}

	@Override
	public boolean isSoilTypeRequired() {
		return true;
	}

	@Override
	public double getAleatoricStdDev(String period, Site site)
			throws Exception {
		return 0;
	}

	@Override
	public double getEpistemicVariance(double earthquakeSpectralValue,
			String period, Site site) throws Exception {
		return 0;
	}

}
