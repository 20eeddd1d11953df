/*
 * Computes a per-cell liquefaction value as a SimpleRasterTask, using RixLiquefaction. preProcess
 * builds the RixLiquefaction once from the coefficient, magnitude-scaling and geology inputs, and
 * derives the cell size and the grid origin from gridCoverage. handlePoint turns the current cell
 * into the longitude/latitude of its centre, reads PGA in g and the first dataset's magnitude, and
 * stores the result in prob_ground_failure. addResults then writes that value into outputRaster at
 * the same cell.
 */
package ncsa.maeviz.hazard.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.List;

import ncsa.analysis.gis.tasks.core.SimpleRasterTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.liquefaction.RixLiquefaction;
import ncsa.maeviz.hazard.types.HazardSet;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeRixLPITask extends SimpleRasterTask {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    public static final String MAGNITUDE_ATTRIBUTE = "magnitude";
    public static final String GEOLOGY_FIELD = "geology";

    
    private FeatureDataset geologyDataset;
    private TableDataset magnitude_scale_table;
    private TableDataset lpiCoefficientTable;
    private String lpiIndex;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private double prob_ground_failure;

    private double minx = 0;

    private double miny;

    private double maxx;

    private double maxy = 0;

    private double gridspacing = 0.;

    private HazardSet hazardSet = new HazardSet();
    
    private RixLiquefaction rixLiquefaction;

    private double gridpoints;

    @Override
    protected void preProcess() throws ScriptExecutionException {
        super.preProcess();
        // Built only on the first call, so the tables and geology given later by setters are not
        // picked up by an existing instance.
        if (rixLiquefaction == null) {
            rixLiquefaction = new RixLiquefaction();
            rixLiquefaction.setLPICoefficients(lpiCoefficientTable);
            rixLiquefaction.setLPIMagnitudeScaling(magnitude_scale_table);
            rixLiquefaction.setSurfaceGeology(geologyDataset);
        }
        

        int[] optimalDataBlockSizes = (gridCoverage).getOptimalDataBlockSizes();
        // Cell width equals the coverage's extent along axis 0 divided by the optimal block size
        // on that axis. For example, 2.0 degrees over 200 gives 0.01.
        cellSize = ((gridCoverage).getEnvelope().getLength(0) / optimalDataBlockSizes[0]);
        
        prob_ground_failure = 0.;
        // These overwrite any minx or maxy given through the setters. Cell positions are always
        // measured from the coverage's top-left corner.
        maxy = (gridCoverage).getEnvelope().getMaximum(1);
        minx = (gridCoverage).getEnvelope().getMinimum(0);
    }
    
    protected void handlePoint(IProgressMonitor monitor)
            throws ScriptExecutionException {
        hazardSet.addDataset(rasterDataset);


        latitude = getLatitude();

        longitude = getLongitude();
        
        GeometryFactory gf = new GeometryFactory();
        
        // The magnitude comes from the first dataset in the hazard set. That is the first one
        // given to setHazard, if any, otherwise rasterDataset added above.
        double magnitude = Double.parseDouble(hazardSet.getDatasets().get(0)
                .getAttrib(MAGNITUDE_ATTRIBUTE));

        Site site = new Site(gf.createPoint(new Coordinate(longitude, latitude)));
        // PGA in g at period 0.0, at the cell centre.
        double hazardVal = hazardSet.getHazardVal(site.getLocation(), 0.0, "PGA", "g", SpectrumMethods.SPECTRUM_DEFAULT); 
        prob_ground_failure = rixLiquefaction.getLPIValue(hazardVal, magnitude, site);
     
    }
    
    protected void addResults() throws ScriptExecutionException {
    	// Writes the value left by the latest handlePoint into band 0 of the current cell.
    	outputRaster.setSample(point.x, point.y, 0, prob_ground_failure);
    }
    
    private double getLatitude() {
        // Rows count down from maxy to the row's centre. With maxy 40, a cellSize of 0.01 and row
        // 3, this gives 40 - 0.03 - 0.005 = 39.965.
        return maxy - (point.y * cellSize) - (cellSize / 2.);
    }

    private double getLongitude() {
        // Columns count up from minx to the column's centre.
        return minx + (point.x * cellSize) + (cellSize / 2.);
    }

    public FeatureDataset getGeologyDataset() {
        return geologyDataset;
    }

    public void setGeologyDataset(FeatureDataset geologyDataset) {
        this.geologyDataset = geologyDataset;
    }

    public TableDataset getMagnitude_scale_table() {
        return magnitude_scale_table;
    }

    public void setMagnitudeScaleTable(TableDataset magnitude_scale_table) {
        this.magnitude_scale_table = magnitude_scale_table;
    }

    public TableDataset getLpiCoefficientTable() {
        return lpiCoefficientTable;
    }

    public void setLpiCoefficientTable(TableDataset lpiCoefficientTable) {
        this.lpiCoefficientTable = lpiCoefficientTable;
    }

    public String getLpiIndex() {
        return lpiIndex;
    }

    public void setLpiIndex(String lpiIndex) {
        this.lpiIndex = lpiIndex;
    }

    public void setHazard(List<RasterDataset> datasets) {
        hazardSet.setDatasets(datasets);
    }

    public double getGridspacing() {
        return gridspacing;
    }

    public void setGridspacing(double gridspacing) {
        this.gridspacing = gridspacing;
    }

    public double getMiny() {
        return miny;
    }

    public void setMiny(double miny) {
        this.miny = miny;
    }

    public double getMaxx() {
        return maxx;
    }

    public void setMaxx(double maxx) {
        this.maxx = maxx;
    }

    public double getMinx() {
        return minx;
    }

    public void setMinx(double minx) {
        this.minx = minx;
    }

    public double getMaxy() {
        return maxy;
    }

    public void setMaxy(double maxy) {
        this.maxy = maxy;
    }

    public double getGridpoints() {
        return gridpoints;
    }

    public void setGridpoints(double gridpoints) {
        this.gridpoints = gridpoints;
    }
}
