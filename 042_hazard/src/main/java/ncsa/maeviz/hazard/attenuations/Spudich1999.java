/*
 * Predicts a ground-motion value for one spectral period with a base-10 log formula in magnitude
 * and Joyner-Boore distance. The public getValue sizes the rupture from magnitude and fault type,
 * turns the site-to-source offset into a Joyner-Boore distance using azimuth and dip, evaluates
 * the private formula, and rescales non-PGA results by period. Uncertainty pairs a per-period
 * sigma built from two log10 coefficients with a squared natural-log residual against an observed
 * value.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class Spudich1999 extends StandardAttenuation {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Paired coefficients for PGA, 0.2, 0.3 and 1.0, in that order; getAleatoricStdDev combines
     * entries at the same index.
     */
    private static final double[] uncertainty_coeff_s1 = new double[] {
        .172, .210, .220, .254
    };
    private static final double[] uncertainty_coeff_s2 = new double[] {
        .108, .100, .073, .089
    };

    /**
     * Returns log10 of the motion: quadratic magnitude terms about 6.0, plus c3 times log10 of the
     * distance with c5 added in quadrature. site_amp is 0.0, so the c4 term adds nothing.
     */
    private double getValue(double magnitude, double[] pvCoefficients,
                            double joynerBooreDistance) {

        double site_amp = 0.0;

        double joyner_boore_dist_hyp = Math.sqrt(Math.pow(joynerBooreDistance,
                                                 2.0) + Math.pow(pvCoefficients[5], 2.0));

        return (pvCoefficients[0]
                +  pvCoefficients[1] * (magnitude - 6.0)
                +  pvCoefficients[2] * Math.pow(magnitude - 6.0, 2.0)
                +  pvCoefficients[3] * Math.log10(joyner_boore_dist_hyp)
                +  pvCoefficients[4] * site_amp);
    }

    @Override
    public double getValue(String spectralPeriod, Site site) {

        double magnitude = ruptureParameters.getMagnitude();
        String faultType = ruptureParameters.getFaultType(getDescriptor().getId());
        double dipAngle = ruptureParameters.getDipAngle();
        double azimuthAngle = ruptureParameters.getAzimuthAngle();

        // Rupture length and width are computed first because the Joyner-Boore step needs them.
        EqRupture rup = EqRupture.getInstance();
        double faultLength = rup.getSubsurfaceRuptureLength(magnitude,
                             faultType);
        double faultWidth = rup.getDowndipRuptureWidth(magnitude, faultType);
        double originalDistance = HazardUtil.computeOriginalDistance(site, sourceSite);
        double[] transformedDistance = HazardUtil.computeTransformedDistance(azimuthAngle,
                                        dipAngle,
                                        originalDistance);
        double joynerBooreDistance = HazardUtil.computeJoynerBooreDistance(transformedDistance,
                                        faultWidth,
                                        faultLength,
                                        dipAngle);
        double[] coefficients = getCoefficients(spectralPeriod, 6);

        double result = getValue(magnitude, coefficients, joynerBooreDistance);
        result = Math.pow(10.0, result);
        // The "PGA" check is case-sensitive, and other text must parse as a number. For period 1.0
        // the factor is 2π / 1.0 / 9.81 / 100 ≈ 0.00641.
        if (!spectralPeriod.equals("PGA")) {
            result = result * (2.0 * Math.PI) / Double.parseDouble(
                             spectralPeriod) / 9.81 / 100.0;
        }
        return result;
    }

    @Override
    public boolean canProduceStandardDeviation() {
        return false;
    }

    @Override
    public double getStandardDeviation(double observedValue,
            String spectralPeriod,
            Site site) throws Exception {
        double variance = 0.0;
        // Periods outside the four listed give sigma 0, so only the residual remains.
        variance = Math.pow(getAleatoricStdDev(spectralPeriod,site),2) + getEpistemicVariance(observedValue, spectralPeriod,site);
        return Math.sqrt( variance );
    }

    @Override
    public boolean isAzimuthAngleRequired() {
        return true;
    }
    @Override
    public boolean isCoseismicRuptureDepthRequired() {
        return false;
    }
    @Override
    public boolean isDipAngleRequired() {
        return true;
    }
    @Override
    public boolean isFaultTypeRequired() {
        return true;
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
    public boolean isSeismogenicDepthRequired() {
        return false;
    }

    /**
     * Overriding the default behavior to show only the normal style faulting
     * mechanism.
     *
     * @return
     *   Normal faulting mechanism
     */
    @Override
    public String[] getFaultMechanisms() {
        return new String[] {"Normal"};
    }

    @Override
    public boolean isSoilMapRequired() {
        return true;
    }

    @Override
    public boolean isSoilTypeRequired() {
        return true;
    }

    @Override
    public double getAleatoricStdDev(String spectralPeriod, Site site) throws Exception {
        int index = 0;

        if (spectralPeriod.equalsIgnoreCase("PGA")) {
            index = 0;
        } else if (spectralPeriod.equalsIgnoreCase("0.2")) {
            index = 1;
        } else if (spectralPeriod.equalsIgnoreCase("0.3")) {
            index = 2;
        } else if (spectralPeriod.equalsIgnoreCase("1.0")) {
            index = 3;
        } else {
            return 0.0;
        }

        // ln(10^s) equals s·ln 10, moving the log10 root-sum-square into natural-log units: for
        // PGA sqrt(0.172² + 0.108²) ≈ 0.203, giving about 0.468.
        return Math.log( Math.pow(10.0,
                                  Math.sqrt(
                                      Math.pow(uncertainty_coeff_s1[index], 2.0)
                                      + Math.pow(uncertainty_coeff_s2[index], 2.0))));
    }

    @Override
    public double getEpistemicVariance(double observedValue,
            String spectralPeriod,
            Site site) throws Exception {

        // The observed value must be positive for a finite result.
        return Math.pow((Math.log(getValue(spectralPeriod, site)) - Math.log(observedValue)),
                        2.0);
    }

    @Override
    public boolean isShearWaveDepth10Required() {
        return false;
    }
}
