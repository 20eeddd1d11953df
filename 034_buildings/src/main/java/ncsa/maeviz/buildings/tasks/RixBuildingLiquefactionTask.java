package ncsa.maeviz.buildings.tasks;

import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;

import javax.swing.table.TableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.types.LiquefactionPotential;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * @deprecated
 */
@Deprecated
public class RixBuildingLiquefactionTask extends SimpleFeatureTask {
    private final Logger logger = Logger.getLogger(getClass()); 
    
    public static final String MAGNITUDE_ATTRIBUTE = "magnitude";
    public static final String GEOLOGY_FIELD = "geology";
    
    /**
     * Passed unchanged as the first key of every LiquefactionPotential lookup.
     */
    private static final String LPI_MAJOR_LIQ = "15";
    
    private RasterDataset    pgaHazard;
    private FeatureDataset   surfaceGeology;
    private TableDataset     lpiMagnitudeScaling;
    private TableDataset     lpiCoefficients;
    
    private LiquefactionPotential liqPotential;
    
    private String resultName;
    private double p_gf_pl1;
    private double p_gf_pl2;
    private double p_gf_pl3;

    /**
     * Performs any preprocessing to setup data structures
     * or any other preparation work prior to execution of the task.
     */
    protected void preProcess() throws ScriptExecutionException {
        // The LPI coefficients must be set before this runs, since the lookup table is built from
        // them here, and getLPIValue depends on it.
        liqPotential = new LiquefactionPotential(lpiCoefficients);
        p_gf_pl1 = 0.0d;
        p_gf_pl2 = 0.0d;
        p_gf_pl3 = 0.0d;
    }

    /**
     * Runs the task stated by name, description and inputs/outputs
     */
    @Override
    protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
        // The magnitude is read from a hazard attribute for every feature, and a missing or
        // non-numeric value fails the parse.
        double magnitude = Double.parseDouble(this.pgaHazard.getAttrib(MAGNITUDE_ATTRIBUTE));
        double scalingFactor = findMagnitudeScalingFactor(magnitude);
        
        // Attribute 0 of each feature must be a Point geometry.
        Point featureLocation = (Point)feature.getAttribute(0);
        
        double peakGroundAccel = 0.0d;
        try {
            // A HazardDataset is asked for its "PGA" value; any other raster is sampled directly
            // at the point.
            if( pgaHazard instanceof HazardDataset ) {
                peakGroundAccel = ((HazardDataset)pgaHazard).getValueAt(featureLocation,"PGA");
            } else {
                peakGroundAccel = RasterUtils.findRasterPoint(featureLocation, pgaHazard);
            }
        } catch( PointOutsideCoverageException e ) {
        } catch ( UnsupportedHazardException e ) {
        	// PGA stays 0 when the point is outside the coverage or PGA is unsupported, which
        	// skips the LPI lookup below.
        	logger.error("the hazard doesn't support pga -- user should be notified?");
        }
        
        double value = 0.0d;
        
        String geology = findGeology(featureLocation);

        // An LPI value is computed only for a positive PGA at a location covered by a geology
        // unit; the three outputs always get the same value.
        if( peakGroundAccel > 0 && geology != null ) {
            value  = getLPIValue(peakGroundAccel, geology, scalingFactor);
            p_gf_pl1  = value;
            p_gf_pl2  = value;
            p_gf_pl3  = value;
        }
        
        resultMap.put("p_gf_pl1", p_gf_pl1);
        resultMap.put("p_gf_pl2", p_gf_pl2);
        resultMap.put("p_gf_pl3", p_gf_pl3);
    }
    
    /**
     * Exact match compares strings: Double.toString(7.0) is "7.0", so a cell "7" does not match
     * and the interpolation path is taken. Setting i to the row count ends the loop at the first
     * match.
     */
    private double findMagnitudeScalingFactor(double magnitude) {
        TableModel model = this.lpiMagnitudeScaling.getTableModel();
        int row = -1;
        String mag = Double.toString(magnitude);
        for(int i=0; i<model.getRowCount(); i++) {
            if( model.getValueAt(i,0).equals(mag) ) {
                row = i;
                i = model.getRowCount();
            }
        }
        if( row == -1 ) {
            return interpolateMagnitudeScalingFactor(magnitude);
        }
        
        // column 1 holds the scaling factor, column 0 the magnitude
        return Double.parseDouble((String)model.getValueAt(row, 1));
    }
    
    /**
     * Rows must be in ascending magnitude order. The first row with magnitude >= the input and the
     * row before it are used; an input at or below the first row takes the first row's factor and
     * one above the last row the last row's factor. Example: rows (7.0, 1.0) and (7.5, 0.8) with
     * magnitude 7.2 give frac 0.4 and 0.6*1.0 + 0.4*0.8 = 0.92.
     */
    private double interpolateMagnitudeScalingFactor(double magnitude) {
        TableModel model = this.lpiMagnitudeScaling.getTableModel();
        int midRow = -1;
        int lowRow = -1;
        for(int i=0; i<model.getRowCount(); i++) {
            if( magnitude > Double.parseDouble((String)model.getValueAt(i, 0)) ) {
                continue;
            } else {
                midRow = i;
                lowRow = midRow - 1;
                i = model.getRowCount();
            }
        }
        if( midRow == -1 )
            return Double.parseDouble((String)model.getValueAt(model.getRowCount()-1, 1));
        if( lowRow == -1 )
            return Double.parseDouble((String)model.getValueAt(midRow, 1));
        double x0 = Double.parseDouble((String)model.getValueAt(lowRow, 0));
        double y0 = Double.parseDouble((String)model.getValueAt(lowRow, 1));
        double x1 = Double.parseDouble((String)model.getValueAt(midRow, 0));
        double y1 = Double.parseDouble((String)model.getValueAt(midRow, 1));
        
        double frac = (magnitude - x0) / (x1 - x0);
        
        return (1-frac) * y0 + frac * y1;
    }
    
    /**
     * Linear scan of every geology feature; the first polygon containing the point wins. Null is
     * returned when reading fails or nothing contains the point. JTS contains is false for points
     * on a polygon boundary.
     */
    private String findGeology(Point featureLocation) {
        String geology = null;
        
        boolean posFound = false;
        
        Feature testFeature = null;
        
        FeatureCollection fc = null;
        try {
            fc = this.surfaceGeology.getFeatures();
        } catch (IOException e1) {
            return null;
        }
        FeatureIterator fi = fc.features();
        
        while( fi.hasNext() && !posFound ) {
            testFeature = fi.next();
            Object geom = testFeature.getAttribute(0);
            if( geom instanceof Polygon ) {
                posFound = ((Polygon)geom).contains(featureLocation);
            } else {
                // Any geometry that is not a Polygon must be a MultiPolygon, or the cast fails.
                MultiPolygon geomCol = (MultiPolygon)geom;
                for(int i=0; i<geomCol.getNumGeometries(); i++) {
                    posFound = ((Polygon)geomCol.getGeometryN(i)).contains(featureLocation);
                    if( posFound ) {
                        // Stops at the first containing part; posFound stays true, so the outer
                        // loop also ends with testFeature on the match.
                        i = geomCol.getNumGeometries();
                    }
                }
            }
        }
        
        fi.close();
        
        if( posFound ) {
            geology = (String)testFeature.getAttribute(GEOLOGY_FIELD);
        }
        
        return geology;
    }
   
    /**
     * Returns the value of the lpi given a site factor and magnitude scaling factor.
     * This method converts the pga site factor into a ratio pga/scaling factor which is
     * used to probe the lpi matrix for the coefficient
     * 
     * @param pgaValue -- Peak ground acceleration site factor
     * @param magnitudeScaling -- Magnitude scaling factor
     * @return -- coefficient value
     */
    public double getLPIValue(double pgaValue, String surfaceGeology, double magnitudeScaling) {
        // Example: PGA 0.66 with scaling 1.1 gives 0.6, which is capped to 0.55. A zero scaling
        // factor gives Infinity, which is also capped.
        double probeValue = pgaValue / magnitudeScaling;
        
        if( probeValue > 0.55 ) {
            probeValue = 0.55;
        }
        
        return liqPotential.getValue(LPI_MAJOR_LIQ, surfaceGeology, probeValue);
    }
    
    /**
     * @param resultName
     */
    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    /**
     * @return Returns the resultName.
     */
    public String getResultName() {
        return resultName;
    }
    
    /**
     * @param hazard
     */
    public void setHazard(RasterDataset hazard) {
        this.pgaHazard = hazard;
    }
    /**
     * @return Returns the hazard.
     */
    public RasterDataset getHazard() {
        return pgaHazard;
    }
    /**
     * @param surfaceGeology
     */
    public void setSurfaceGeology(FeatureDataset surfaceGeology) {
        this.surfaceGeology = surfaceGeology;
    }
    /**
     * @return Returns the surfaceGeology.
     */
    public FeatureDataset getSurfaceGeology() {
        return surfaceGeology;
    }
    /**
     * @param lpiMagnitudeScaling
     */
    public void setLPIMagnitudeScaling(TableDataset lpiMagnitudeScaling) {
        this.lpiMagnitudeScaling = lpiMagnitudeScaling;
    }
    /**
     * @return Returns the lpiMagnitudeScaling.
     */
    public TableDataset getLPIMagnitudeScaling() {
        return lpiMagnitudeScaling;
    }
    /**
     * @param lpiCoefficients
     */
    public void setLPICoefficients(TableDataset lpiCoefficients) {
        this.lpiCoefficients = lpiCoefficients;
    }
    /**
     * @return Returns the lpiCoefficients.
     */
    public TableDataset getLPICoefficients() {
        return lpiCoefficients;
    }
}
