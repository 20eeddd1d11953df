/*
 * Predicts a ground-motion value for one spectral period from rupture magnitude and site-to-source
 * distance, using a natural-log formula with seven coefficients per period. The Site-based
 * getValue reads magnitude and source location from inherited state, floors the distance, and
 * calls the numeric getValue, which fetches coefficients through getCoefficients. Uncertainty
 * combines a fixed per-period aleatoric sigma with a squared log residual against an observed
 * value. The flag overrides mark soil map and soil type as required and every other input as not
 * required.
 */
package ncsa.maeviz.hazard.attenuations;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class Somerville2001 extends StandardAttenuation {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Sigmas for PGA, 0.2, 0.3 and 1.0, in that order.
     */
    private static double[] aleatoric_uncertainties = new double[] {
        0.587, 0.611, 0.6065, 0.693
    };

    /**
     * r1 is where the formula switches from its near-source to its far-source form, h is added in
     * quadrature to distances, and m1 is subtracted from every magnitude.
     */
    private double r1 = 50.0;
    private double h = 6.0;
    private double m1 = 6.4;

    @Override
    public double getValue(String spectralPeriod, Site site) throws Exception {

        double magnitude = ruptureParameters.getMagnitude();
        double distance = HazardUtil.findDistance(site.getLocation(),
                                                  sourceSite.getLocation());
        // A site 3 from the source is evaluated as if it were 10 away; distances of 10 or more
        // pass unchanged.
        if (distance < 10.0) {
            distance = 10.0;
        }

        return getValue(spectralPeriod, magnitude, distance);
    }

    public double getValue(String spectralPeriod,
                           double magnitude, double distance) {

        double[] period_coefficients = getCoefficients(spectralPeriod);

        // Distance 30 gives sqrt(900 + 36) ≈ 30.59, and r1 gives sqrt(2500 + 36) ≈ 50.36.
        double distance_hyp = Math.sqrt(Math.pow(distance, 2.0)
                                        + Math.pow(h, 2.0));
        double r1_hyp = Math.sqrt(Math.pow(r1, 2.0) + Math.pow(h, 2.0));
        double result = 0.0;

        // Below r1 the c2 term uses ln(distance_hyp); from r1 on it is frozen at ln(r1_hyp) and c5
        // carries the extra log decay. At distance 50 the c5 factor is zero and ln(r1_hyp) equals
        // ln(distance_hyp), so the branches meet without a jump.
        if (distance < r1) {
            result = (period_coefficients[0]
                      + period_coefficients[1] * (magnitude - m1)
                      + period_coefficients[2] * Math.log(distance_hyp)
                      + period_coefficients[3] * (magnitude - m1) * Math.log(distance_hyp)
                      + period_coefficients[4] * distance
                      + period_coefficients[6] * Math.pow(8.5 - magnitude, 2.0));
        } else {
            result = (period_coefficients[0]
                      + period_coefficients[1] * (magnitude - m1)
                      + period_coefficients[2] * Math.log(r1_hyp)
                      + period_coefficients[3] * (magnitude - m1) * Math.log(distance_hyp)
                      + period_coefficients[4] * distance
                      + period_coefficients[5] * (Math.log(distance_hyp) - Math.log(r1_hyp))
                      + period_coefficients[6] * Math.pow(8.5 - magnitude, 2.0));
        }
        // The sum is a natural log, so exp restores the motion before convertMotionsToBC is
        // applied.
        result = HazardUtil.convertMotionsToBC(spectralPeriod, Math.exp(result));

        return result;
    }

    /**
     * Loads the table lazily on first use, then parses columns 2 to 8 of the matching row into
     * c0..c6. Non-string cells throw ClassCastException and non-numeric text throws
     * NumberFormatException.
     */
    private double[] getCoefficients(String spectralPeriod) {
        if (coefficients == null) {
            readCoefficients();
        }
        DefaultTableModel tableModel = coefficients.getTableModel();

        double[] values = new double[7];
        int index = -1;

        for (int iii = 0; iii < tableModel.getRowCount(); iii++) {
            if (tableModel.getValueAt(iii, period_column).equals(spectralPeriod)) {
                index = iii;
                // Setting the counter to the row count ends the loop, so the first exact match
                // wins.
                iii = tableModel.getRowCount();
            }
        }

        if (index != -1) {
            values[0] = Double.parseDouble((String) tableModel.getValueAt(index, 2));
            values[1] = Double.parseDouble((String) tableModel.getValueAt(index, 3));
            values[2] = Double.parseDouble((String) tableModel.getValueAt(index, 4));
            values[3] = Double.parseDouble((String) tableModel.getValueAt(index, 5));
            values[4] = Double.parseDouble((String) tableModel.getValueAt(index, 6));
            values[5] = Double.parseDouble((String) tableModel.getValueAt(index, 7));
            values[6] = Double.parseDouble((String) tableModel.getValueAt(index, 8));
        } else {
            // With no exact row, the first row whose period text is a prefix of the request is
            // used, so "1.0" would take a row labelled "1"; row order decides between several
            // prefixes.
            for (int iii = 0; iii < tableModel.getRowCount(); iii++) {
                if (spectralPeriod.startsWith(tableModel.getValueAt(iii, period_column).toString())) {
                    index = iii;
                    iii = tableModel.getRowCount();
                }
            }
            if (index != -1) {
                values[0] = Double.parseDouble((String) tableModel.getValueAt(index, 2));
                values[1] = Double.parseDouble((String) tableModel.getValueAt(index, 3));
                values[2] = Double.parseDouble((String) tableModel.getValueAt(index, 4));
                values[3] = Double.parseDouble((String) tableModel.getValueAt(index, 5));
                values[4] = Double.parseDouble((String) tableModel.getValueAt(index, 6));
                values[5] = Double.parseDouble((String) tableModel.getValueAt(index, 7));
                values[6] = Double.parseDouble((String) tableModel.getValueAt(index, 8));
            } else {
                // The array then stays all zeros, so the log sum is 0 and exp gives 1 before
                // conversion.
                logger.debug("Failed to find the coefficients for period: " + spectralPeriod);
            }
        }

        return values;
    }

    @Override
    public boolean canProduceStandardDeviation() {
        return false;
    }

    @Override
    public double getAleatoricStdDev(String spectralPeriod, Site site) throws Exception {
        // Matching ignores case, and any other period gets 0, leaving only the epistemic term.
        if (spectralPeriod.equalsIgnoreCase("PGA")) {
            return aleatoric_uncertainties[0];
        } else if (spectralPeriod.equalsIgnoreCase("0.2")) {
            return aleatoric_uncertainties[1];
        } else if (spectralPeriod.equalsIgnoreCase("0.3")) {
            return aleatoric_uncertainties[2];
        } else if (spectralPeriod.equalsIgnoreCase("1.0")) {
            return aleatoric_uncertainties[3];
        } else {
            return 0.0;
        }
    }

    @Override
    public double getEpistemicVariance(double observedValue,
            String spectralPeriod,
            Site site) throws Exception {
        double logObsVal = 0.0;
        // Predicted 0.2 against observed 0.1 gives (ln 2)² ≈ 0.480; a non-positive observed value
        // yields NaN or infinity.
        double variance = Math.pow( (Math.log(getValue(spectralPeriod, site)) - Math.log(observedValue)),
                                    2.0);
        return variance;
    }

    @Override
    public double getStandardDeviation(double observedValue,
            String spectralPeriod,
            Site site) throws Exception {
        double variance = 0.0;
        // For PGA with that residual, 0.587² ≈ 0.345 plus 0.480 gives 0.825, whose root is about
        // 0.908.
        variance = Math.pow(getAleatoricStdDev(spectralPeriod,site),2) + getEpistemicVariance(observedValue, spectralPeriod,site);
        return Math.sqrt( variance );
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
    public boolean isSeismogenicDepthRequired() {
        return false;
    }

    /**
     * Overriding the default implementation to offer only an unspecified
     * faulting mechanism.
     *
     * @return
     *   Unspecified faulting mechanism
     */
    @Override
    public String[] getFaultMechanisms() {
        return new String[] {"Unspecified"};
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
    public boolean isShearWaveDepth10Required() {
        return false;
    }
}
