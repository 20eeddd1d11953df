/*
 * Builds a one-band float raster of liquefaction potential over a longitude/latitude box. For each
 * cell centre it samples the hazard coverage, looks up the geology class of the polygon that
 * contains the point, divides the hazard value by a magnitude scaling factor and asks
 * LiquefactionPotential for the chosen LPI level. The scaling factor is read from the scaling
 * table, or interpolated when no row matches. The inputs arrive through setters and must all be
 * set before execute or computeLPI runs. geologyMap exists only during a run, and getResults hands
 * back the finished RasterDataset.
 */
package ncsa.maeviz.hazard.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.jai.RasterFactory;
import javax.swing.table.TableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Task;
import ncsa.maeviz.hazard.types.LiquefactionPotential;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.coverage.PointOutsideCoverageException;
import org.opengis.coverage.grid.GridCoverage;

public class ComputeLPI implements Task {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    public static final String DESIRED_RESULT = "LPI Raster";
    
    //-- Start of Task Parameters --------------------------------------------//
    /** Hazard to compute LPI on */
    public static final String KEY_HAZARD = "hazard";
    private RasterDataset hazard;
    
    /** Surface geology */
    public static final String KEY_GEOLOGY = "geology";
    private FeatureDataset geology;
    
    /** Table providing magnitude scaling */
    public static final String KEY_MAGSCALING = "magscaling";
    private TableDataset magScalingTbl;
    
    /** Table providing coefficients for LPI levels */
    public static final String KEY_LPICOEFFICIENTS = "lpicoefficients";
    private TableDataset lpiCoefficientsTbl;
    
    /** Which LPI level we are interested in */
    public static final String KEY_LPI = "lpi";
    private String lpi;
    
    /** Define a region to compute over */
    public static final String KEY_MAXX = "maxx";
    private Double maxX;

    public static final String KEY_MAXY = "maxy";
    private Double maxY;

    public static final String KEY_MINX = "minx";
    private Double minX;

    public static final String KEY_MINY = "miny";
    private Double minY;
    
    /** Result name */
    public static final String KEY_RESULTNAME = "resultName";
    private String resultName;
    
    /** Grid spacing */
    public static final String KEY_GRIDSPACING = "gridspacing";
    /**
     * Cell size, in the units of the box coordinates, which are treated as WGS84 degrees for the
     * output envelope.
     */
    private Float gridSpacing = 0.1f;
    
    /** Grid points in grid not currently used */
    public static final String KEY_GRIDPOINTS = "gridpoints";
    //-- End of Task Parameters ----------------------------------------------//
    
    private LiquefactionPotential lp;
    /**
     * Set by computeLPI. It stays null until a run succeeds.
     */
    private RasterDataset result;
    /**
     * Maps each geology feature ID to its feature. It is filled at the start of computeLPI and
     * dropped at the end, so findGeology works only inside a run.
     */
    private Map<String, Feature> geologyMap;
    /**
     * Replaced at the start of every run by the hazard raster's "magnitude" attribute.
     * findMagnitudeScalingFactor reads it from here.
     */
    private double mag = 6.0;
    
    /**
     * Any exception is logged and thrown on as a TaskException. result then stays null.
     */
    public void execute(IProgressMonitor monitor) throws TaskException {
        try {
            computeLPI(monitor);
        } catch (Exception e) {
            logger.error("Failed to compute the LPI raster", e);
            throw new TaskException("Failed to compute the LPI raster", e);
        }
    }
    
    /** Main computation method
     * @param monitor
     * @throws Exception
     */
    public void computeLPI(IProgressMonitor monitor) throws Exception {
        
        // Initialize and set priors
        initGeologyMap();
        // The coefficients table must be set before this point, because each cell's value comes
        // from lp.
        lp = new LiquefactionPotential(lpiCoefficientsTbl);
        logger.debug("Compute LPI");
        FeatureCollection geol = geology.getFeatures();
        GridCoverage hazardCoverage = hazard.getGridCoverage();
        String magnitude = hazard.getAttrib("magnitude");
        // A missing or non-numeric magnitude attribute throws here, and execute reports that as a
        // TaskException.
        mag = Double.parseDouble(magnitude);
        logger.debug("Magnitude: " + mag);
        
        // Set up new raster to contain LPI results
        double xEnd = maxX.doubleValue();
        double yEnd = maxY.doubleValue();
        double xStart = minX.doubleValue();
        double yStart = minY.doubleValue();
        double width = (xEnd - xStart);
        // The abs calls mean a reversed box still gives a positive size, but the grid is always
        // anchored at minx and maxy.
        double height = Math.abs(yEnd - yStart);
        width = Math.abs(width);
        height = Math.abs(height);
        // The int cast truncates before the +1. With a width of 1.0 and a spacing of 0.25 this
        // gives 1.0/0.25 + 1 = 5 columns, centred at minx+0.125, +0.375, ..., +1.125.
        int imageHeight = (int) (height / gridSpacing + 1);
        int imageWidth = (int) (width / gridSpacing + 1);
        logger.debug("height: " + imageHeight);
        logger.debug("width: " + imageWidth);
        DefaultGeographicCRS crs = DefaultGeographicCRS.WGS84;
        // The envelope spans imageWidth*gridSpacing east of minx and imageHeight*gridSpacing south
        // of maxy. With the +1 above, that is one cell wider than the requested box.
        Envelope2D envelopeNew =
            new Envelope2D(crs, (float) xStart, (float) (yEnd - imageHeight * gridSpacing), imageWidth
                    * gridSpacing, imageHeight * gridSpacing);
        float xTrans = (float) xStart + gridSpacing / 2;
        // Centre of the first (northernmost) row. It is lowered by one spacing per row at the end
        // of the outer loop.
        float yTrans = (float) yEnd - gridSpacing / 2;
        // Total work equals the cell count, and each cell reports one unit.
        monitor.beginTask(Messages.getString("ComputeLPI.taskLabel"), imageWidth * imageHeight);
        // Band 0 is indexed (column, row), with row 0 at maxy, which matches the envelope built
        // above.
        WritableRaster newRaster = RasterFactory.createBandedRaster(
                DataBuffer.TYPE_FLOAT, imageWidth, imageHeight, 1, null);
        GridCoverageFactory gridCoverageFactory = FactoryFinder
                .getGridCoverageFactory(null);
        // Computed once per run, because mag does not change between cells.
        double magScaling = findMagnitudeScalingFactor();
        
        // Iterate over points where LPI to compute
        for (int ya = 0; ya < imageHeight; ya++) {
            // Each row starts again at the centre of the first column.
            float xT = (float) xStart + gridSpacing / 2;
            for (int xa = 0; xa < imageWidth; xa++) {
                double rasterVal = 0.0;
                try {
                	// A cell centre outside the hazard coverage keeps a hazard value of 0.0,
                	// because the exception is swallowed.
                	rasterVal = findRasterPoint(xT,yTrans,hazardCoverage);
                } catch (PointOutsideCoverageException e) {}
                // Yields "" when no geology polygon contains the point. That class is still passed
                // to getLPIValue.
                String geoClass = findGeology(xT,yTrans,geol);
                newRaster.setSample(xa, ya, 0,getLPIValue(xT, yTrans, lpi,
                        rasterVal, geoClass, magScaling));
                xT += gridSpacing;
                monitor.worked(1);
            }
            yTrans -= gridSpacing;
        }
        // A five-colour ramp from blue to red, used as the only band's colour map in the coverage.
        Color[] carray = new Color[] {Color.BLUE, Color.CYAN, Color.WHITE,Color.YELLOW,Color.RED};
        Color[][] cc = new Color[][] { carray };
        GridCoverage2D gc2d = gridCoverageFactory.create("LPI Coverage",
                newRaster, envelopeNew,null,null,null, cc, null);
        
        // Create a Raster Dataset from the result
        result = new RasterDataset();
        result.setGridCoverage(gc2d);
        if (resultName != null) {
            result.setFriendlyName(resultName);
        } else {
            // The default name is the localized prefix followed by the LPI level, for example the
            // prefix plus "high" when lpi is "high".
            result.setFriendlyName(Messages.getString("ComputeLPI.defaultResultName") + lpi);
        }
        result.setTypeId("ncsa.maeviz.hazard.schemas.liquefactionRaster.v1.0");
        result.setFeatureGeometryType("Raster");
        result.setDataId(new DatasetId());
        // The dataset key is generated from the friendly name chosen above.
        result.getDataId().setKey(DatasetId.generateSemiUniqueKey(result.getFriendlyName()));
        result.setStyle(StyleProvider.createStyle(result));
        
        // Add metadata
        result.setAttrib("lpi", lpi);
        // Releases the indexed features. From here on geologyMap is null until the next run.
        geologyMap.clear();
        geologyMap = null;
    }
    
    private void initGeologyMap() {
        // Indexes every geology feature by ID. With duplicate IDs, the feature seen later replaces
        // the earlier one.
        geologyMap = new HashMap<String,Feature>();
        
        FeatureCollection geo = null;
        try {                    
            geo = geology.getFeatures();
        } catch (IOException e) {
            // Wrapped unchecked so the caller's signature stays unchanged. execute still turns it
            // into a TaskException.
            throw new RuntimeException(e);
        }
        FeatureIterator geoIt = geo.features();
        try {
            while (geoIt.hasNext()) {
                Feature f = geoIt.next();
                String iid = f.getID();
                geologyMap.put(iid, f);
            }
        } finally {
            // The iterator is closed even if reading a feature throws.
            geoIt.close();
        }
    }
    
    /** Access the LPI values from the LiquefactionPotential object
     * @param x - longitude
     * @param y - latitude
     * @param LPISelection - String selection of which liquefaction index
     * @param gridVal - the raster value for the point
     * @param geoVal - geologic class for the site
     * @param magScaling - magnitude scaling factor for raster value
     * @return the LPI value
     * @throws Exception
     */
    public double getLPIValue(double x, double y, String LPISelection,
            double gridVal, String geoVal, double magScaling) throws Exception {
        // Normalizes the hazard value by magnitude, then caps it. For example, 0.5/0.8 = 0.625 is
        // limited to 0.55, the largest value passed to lp.
        gridVal = gridVal / magScaling;
        if (gridVal > 0.55)
            gridVal = 0.55;
        return lp.getValue(LPISelection, geoVal, gridVal);
    }
    
    private double findMagnitudeScalingFactor() {
        TableModel td = magScalingTbl.getTableModel();
        int row = -1;
        String stringMag = Double.toString(mag);
        // Searches column 0 for a cell whose string exactly equals Double.toString(mag). For mag
        // 6.0 that is "6.0", so a cell holding "6" does not match here.
        for (int i = 0; i < td.getRowCount(); i++) {
            Object o = td.getValueAt(i, 0);
            if (o.equals(stringMag)) {
                row = i;
                // Setting i past the end stops the scan at the first matching row.
                i = td.getRowCount();
            } 
        }
        if (row == -1) {
            // When there is no string match, the table is parsed numerically. For mag 6.0 and a
            // row "6" that is not the first row, difference is 1, so that row's own scaling is
            // returned.
            return interpolateMagnitudeScalingFactor();
        } else {
            // column 1 holds the scaling factor for the magnitude in column 0
            String stringVal = (String) td.getValueAt(row, 1);
            return Double.parseDouble(stringVal);
        }
    }
    
    /**
     * Linear interpolation between the first row whose magnitude is at least mag and the row just
     * before it. The table must be sorted by ascending magnitude in column 0. For example, with
     * rows 6.0→1.0 and 7.0→0.8 and mag 6.25, difference = 0.25 and the result = 0.75*1.0 +
     * 0.25*0.8 = 0.95. A magnitude outside the table takes the scaling of the nearest end row.
     */
    private double interpolateMagnitudeScalingFactor() {
        int row1 = -1;
        int row2 = -1;
        double magLow;
        double scalingLow;
        double magHigh;
        double scalingHigh;
        double result;
        TableModel td = magScalingTbl.getTableModel();
        for (int i = 0; i < td.getRowCount(); i++) {
            Object o = td.getValueAt(i, 0);
            String stringVal = (String) o;
            double valMag = Double.parseDouble(stringVal);
            // Rows whose magnitude is below mag are skipped, so the scan stops at the first row
            // that is at least mag.
            if (mag > valMag) {

            } else {
                row2 = i;
                row1 = row2 - 1;
                i = td.getRowCount();
            }
        }
        if (row2 == -1 || row1 == -1) {
            // row2 == -1 means every row is below mag, so the last row is used. row1 == -1 means
            // the first row already reaches mag, so row 0 is used.
            int edge = (row2 == -1) ? td.getRowCount() - 1 : row2;
            return Double.parseDouble((String) td.getValueAt(edge, 1));
        }
        String low = (String) td.getValueAt(row1, 0);
        magLow = Double.parseDouble(low);
        low = (String) td.getValueAt(row1, 1);
        scalingLow = Double.parseDouble(low);
        String high = (String) td.getValueAt(row2, 0);
        magHigh = Double.parseDouble(high);
        high = (String) td.getValueAt(row2, 1);
        scalingHigh = Double.parseDouble(high);
        // The fraction of the way from magLow to magHigh: 0 at the lower row and 1 at the upper
        // row.
        double difference = ((mag - magLow) / (magHigh - magLow));
        result = ((1.0 - difference) * scalingLow + difference * scalingHigh);
        return result;
    }
    
    /** Find a point within the given raster.
     * @param xT
     * @param yT
     * @param hazardCoverage
     * @return
     */
    private double findRasterPoint(double xT, double yT, GridCoverage hazardCoverage) throws PointOutsideCoverageException {
        double[] writePosition = null;
        Point2D.Double ell = new Point2D.Double();
        ell.x = xT;
        ell.y = yT;
        
        // evaluate returns the coverage's band values at the position, and only band 0 is used.
        // Outside the coverage it throws PointOutsideCoverageException, which computeLPI catches
        // per cell.
        double[] ret = hazardCoverage.evaluate(new DirectPosition2D(xT,yT),writePosition);
        return ret[0];
    }
    
    private String findGeology(double xValfinal, double yValfinal, FeatureCollection geo) throws IOException {
        String geoClass = "";
        GeometryFactory gf = new GeometryFactory();
        boolean geometryFound = false;
        Feature geoClassFeature = null;
        // A linear scan over every polygon for every cell, so a run costs roughly cells times
        // polygons containment tests.
        Iterator fIter = geologyMap.keySet().iterator();
        // HashMap order is unspecified, so where polygons overlap, whichever feature is reached
        // first decides the class.
        while (fIter.hasNext() && !geometryFound) {
            String key = (String) fIter.next();
            Feature f = geologyMap.get(key);
            // Assumes attribute 0 of each geology feature is its MultiPolygon geometry. Any other
            // type fails the cast.
            MultiPolygon mp =  (MultiPolygon)f.getAttribute(0);
            for (int i = 0; i < mp.getNumGeometries(); i++) {
                geometryFound = ((Polygon) mp.getGeometryN(i)).contains(gf.createPoint(new Coordinate(xValfinal,yValfinal)));
                if (geometryFound) {
                    // Ends the inner loop, and geometryFound ends the outer loop.
                    i = mp.getNumGeometries();
                    geoClassFeature = f;
                }
            }
        }
        
        if (geoClassFeature != null) {
            // The class comes from the feature's "geology" attribute, read as a String.
            geoClass = (String)geoClassFeature.getAttribute("geology");
        }
        return geoClass;
    }
    
    //-- Get/Set Methods for Task Parameters ---------------------------------//
    public RasterDataset getHazard() {
        return hazard;
    }
    public void setHazard(RasterDataset hazard) {
        this.hazard = hazard;
    }

    public FeatureDataset getGeology() {
        return geology;
    }

    public void setGeology(FeatureDataset geology) {
        this.geology = geology;
    }

    public TableDataset getMagnitudeScalingTable() {
        return magScalingTbl;
    }

    public void setMagnitudeScalingTable(TableDataset magTable) {
        this.magScalingTbl = magTable;
    }

    public TableDataset getLPICoefficientTable() {
        return lpiCoefficientsTbl;
    }

    public void setLPICoefficientTable(TableDataset coeffTable) {
        this.lpiCoefficientsTbl = coeffTable;
    }

    public String getLPI() {
        return lpi;
    }

    public void setLPI(String lpi) {
        this.lpi = lpi;
    }

    public Double getMinX() {
        return minX;
    }

    public void setMinX(Double minx) {
        this.minX = minx;
    }

    public Double getMinY() {
        return minY;
    }

    public void setMinY(Double miny) {
        this.minY = miny;
    }

    public Double getMaxX() {
        return maxX;
    }

    public void setMaxX(Double maxx) {
        this.maxX = maxx;
    }

    public Double getMaxY() {
        return maxY;
    }

    public void setMaxY(Double maxy) {
        this.maxY = maxy;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }
    
    public void setGridSpacing(Float gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    /**
     * The map holds one entry under DESIRED_RESULT. Its value is null if computeLPI has not
     * completed.
     */
    public Map<String, Dataset> getResults() {
        Map<String, Dataset> m = new HashMap<String, Dataset> ();
        m.put(DESIRED_RESULT, result);
        return m;
    }
}
