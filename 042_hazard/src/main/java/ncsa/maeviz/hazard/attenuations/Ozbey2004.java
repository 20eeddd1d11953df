/*
 * Estimates a ground-motion value at a site from the rupture magnitude, the site-to-source
 * distance and two geologic constants, Gi and Gj. The constants come from the polygon in the
 * rupture's soil-geology layer that contains the site. The result is 10 raised to a regression
 * sum, divided by 980. Coefficients come from the inherited coefficient table: the row whose
 * period label equals the requested text is used, and otherwise the first row whose label is a
 * prefix of that text. The standard deviation adds a fixed per-period aleatoric value in
 * quadrature to an epistemic variance, which is the squared log gap between this model's value and
 * a supplied value. Each call to getValue scans the geology layer again.
 */
package ncsa.maeviz.hazard.attenuations;

import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class Ozbey2004 extends StandardAttenuation {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Reassigned from the rupture parameters on every findConstants call; nothing else in this
     * class reads it.
     */
    private FeatureDataset soilGeology;

    // Aleatoric uncertainties are for
    // 0) PGA 1) T = 0.2 2) T=0.3 3) T=1.0 
    private double aleatoric_uncertainties[] = {0.26,0.243, 0.262,0.331};
    
    public double getValue(String periodText, Site aSite) throws Exception {
        return getValue(periodText,
                ruptureParameters.getMagnitude(),
                HazardUtil.findDistance(aSite.getLocation(),sourceSite.getLocation()),
                findConstants(aSite));

    }
    
    private double getValue(String periodText, double m, double d, double[] constants) {
        double[] coeffs = getCoefficients(periodText);
        double gi = constants[0];
        double gj = constants[1];
        
        // Base-10 model, unlike the natural-log form of the Kalkan and Gulkan class. The sum is
        // divided by 100 and then by 9.8, so an exponent sum of 2 gives 100 / 980 ≈ 0.102. If no
        // coefficient row matched, every coefficient is 0, and for d > 0 the result is 1 / 980 ≈
        // 0.00102.
        double result = Math.pow(10,
                (coeffs[0] 
                 + (coeffs[1] * (m - 6)) 
                 + (coeffs[2] * Math.pow((m - 6), 2)) 
                 + (coeffs[3] * Math.log10(Math.sqrt(Math.pow(d, 2) + Math.pow(coeffs[4], 2))))
                 + (coeffs[5] * gi)
                 + (coeffs[6] * gj)))
                 / 100 / 9.8;
        
        return result;        
    }
    
    /**
     * Finds the Gi and Gj geologic classification constants using the geologic shapefile and location
     * of the site.
     * 
     * @param aSite
     * @return Gi and Gj geologic classification constants
     */
    private double[] findConstants(Site aSite) {
        boolean inside = false;
        FeatureCollection geology = null;
        FeatureIterator features = null;
        
        Point sitePoint = aSite.getLocation();
        // {0, 0} is returned when there is no geology layer, when reading it fails, or when no
        // polygon contains the site. The Gi and Gj terms then add nothing.
        double[] constants = {0, 0};
        
        if (ruptureParameters.getSoilGeology() == null) {
            return constants;
        }
        
        try {
            soilGeology = ruptureParameters.getSoilGeology();
            geology = soilGeology.getFeatures();
        }
        catch (IOException e) {
            return constants;
        }
        // The iterator holds the collection's resources, so the finally block below must hand it
        // back to geology.close even when parsing throws.
        features = geology.features();

        try {
            // The scan stops at the first feature that contains the site, so later overlapping
            // features are never consulted.
            while (features.hasNext() && !inside) {
                Feature next = features.next();
    
                // Only attribute 0 is treated as the geometry. Features whose first attribute is
                // neither a Polygon nor a MultiPolygon are skipped. Under JTS contains semantics,
                // a site lying exactly on a boundary counts as outside.
                if (next.getAttribute(0) instanceof Polygon) {
                    Polygon currentPoly = (Polygon)next.getAttribute(0);
                    if (currentPoly.contains(sitePoint)) {
                        inside = true;
                        int giIndex = FeatureUtils.findColumn(next,"Gi");
                        int gjIndex = FeatureUtils.findColumn(next,"Gj");
                        // The values are parsed from their string form. A non-numeric Gi or Gj
                        // throws NumberFormatException out of this method, after the iterator has
                        // been closed.
                        constants[0] = Double.parseDouble(next.getAttribute(giIndex).toString());
                        constants[1] = Double.parseDouble(next.getAttribute(gjIndex).toString());
                    }
                }
                else if (next.getAttribute(0) instanceof MultiPolygon) {
                    MultiPolygon currentMultiPoly = (MultiPolygon)next.getAttribute(0);
                    for (int i = 0; i < currentMultiPoly.getNumGeometries(); ++i) {
                        Polygon currentPoly = (Polygon)currentMultiPoly.getGeometryN(i);
                        if (currentPoly.contains(sitePoint)) {
                            inside = true;
                            // Pushing i to the end stops the loop after this pass, while the
                            // constants below are still read for the matching part.
                            i = currentMultiPoly.getNumGeometries(); 
                            int giIndex = FeatureUtils.findColumn(next,"Gi");
                            int gjIndex = FeatureUtils.findColumn(next,"Gj");
                            constants[0] = Double.parseDouble(next.getAttribute(giIndex).toString());
                            constants[1] = Double.parseDouble(next.getAttribute(gjIndex).toString());
                        }
                    }
                }
            }
        }
        finally {
            geology.close(features);
        }
        
        return constants;
    }
    
    private double[] getCoefficients(String periodText) {
        // The inherited table is read on first use and reused by later calls.
        if (coefficients == null) {
            readCoefficients();
        }
        DefaultTableModel model = coefficients.getTableModel();
        // This local array shadows the inherited coefficients field, so from here on the name
        // refers to the result array, not the table.
        double coefficients[] = new double[8];

        int row = -1;
        for (int i=0;i < model.getRowCount();i++) {
            // The exact match compares the cell object with equals, so the label must match the
            // text exactly, including case and trailing zeros.
            if (model.getValueAt(i,period_column).equals(periodText)) {
                row = i;
                i = model.getRowCount();
            }
        }
        if (row == -1) {
            for (int i=0;i < model.getRowCount();i++) {
                // Fallback prefix match. For example, "0.30" picks a row labelled "0.3" when no
                // row is labelled "0.30". The first matching row in table order wins, so a short
                // label such as "0" would capture "0.2" if it came first.
                if (periodText.startsWith(model.getValueAt(i,period_column).toString())){
                    row = i;
                    i = model.getRowCount();
                }
            }
            if (row != -1) {
                // Table columns 2 through 9 map to coefficients 0 through 7. The cells must hold
                // Strings, or the cast throws ClassCastException.
                coefficients[0] = Double.parseDouble((String)model.getValueAt(row,2));
                coefficients[1] = Double.parseDouble((String)model.getValueAt(row,3));
                coefficients[2] = Double.parseDouble((String)model.getValueAt(row,4));
                coefficients[3] = Double.parseDouble((String)model.getValueAt(row,5));
                coefficients[4] = Double.parseDouble((String)model.getValueAt(row,6));
                coefficients[5] = Double.parseDouble((String)model.getValueAt(row,7));
                coefficients[6] = Double.parseDouble((String)model.getValueAt(row,8));
                coefficients[7] = Double.parseDouble((String)model.getValueAt(row,9));
                return coefficients;
            }
            else {
                // An unknown period is only logged at debug level, and the all-zero array is
                // returned.
                logger.debug("Failed to find the coefficients for period: "+periodText);
                return coefficients;
            }
        }
        else {
            coefficients[0] = Double.parseDouble((String)model.getValueAt(row,2));
            coefficients[1] = Double.parseDouble((String)model.getValueAt(row,3));
            coefficients[2] = Double.parseDouble((String)model.getValueAt(row,4));
            coefficients[3] = Double.parseDouble((String)model.getValueAt(row,5));
            coefficients[4] = Double.parseDouble((String)model.getValueAt(row,6));
            coefficients[5] = Double.parseDouble((String)model.getValueAt(row,7));
            coefficients[6] = Double.parseDouble((String)model.getValueAt(row,8));
            coefficients[7] = Double.parseDouble((String)model.getValueAt(row,9));
            return coefficients;
        }
    }

    public double getEpistemicVariance(double value, String period, Site site) throws Exception{
        // This calls getValue again, which rescans the geology layer. A non-positive value or
        // model result gives Infinity or NaN.
        return Math.pow((Math.log(getValue(period, site))- Math.log(value)),2);
    }

    public boolean canProduceStandardDeviation () {
        return true;
    }

    public double getStandardDeviation(double value, String periodText, Site site) throws Exception {
        double epistemicUncertainty = getEpistemicVariance(value, periodText, site);
        // Through getEpistemicVariance, each standard deviation computes the model value once
        // more. For PGA with a matching value, the result is 0.26.
        return Math.sqrt(Math.pow(getAleatoricStdDev(periodText,site),2)+ epistemicUncertainty);
    }    

    public boolean isGeologyRequired() {
        return true;
    }

    public boolean isAzimuthAngleRequired() {
        return false;
    }
    public boolean isCoseismicRuptureDepthRequired() {
        return false;
    }

    public boolean isDipAngleRequired() {
        return false;
    }

    public boolean isFaultTypeRequired() {
        return false;
    }

    public boolean isRakeAngleRequired() {
        return false;
    }
	public boolean isShearWaveDepth10Required() {
		return false;
	}
    public boolean isShearWaveDepthRequired() {
        return false;
    }
    public boolean isSeismogenicDepthRequired() {
        return false;
    }

    public String[] getFaultMechanisms() {
        String mechanism[] = {"Unspecified"};
        return mechanism;
    }

    public boolean isSoilMapRequired() {
        return true;
    }

    public boolean isSoilTypeRequired() {
        return true;
    }

    public double getAleatoricStdDev(String period, Site site) throws Exception{
        if (period.equalsIgnoreCase("PGA")){
            return aleatoric_uncertainties[0];
        }
        else if (period.equalsIgnoreCase("0.2")){
            return aleatoric_uncertainties[1];
        }
        else if (period.equalsIgnoreCase("0.3")){
            return aleatoric_uncertainties[2];
        }
        else if (period.equalsIgnoreCase("1.0")){
            return aleatoric_uncertainties[3];
        }
        else {
            // Period texts other than the four listed, compared case-insensitively, get 0, leaving
            // the standard deviation purely epistemic.
            return 0;
        }
    }
}
