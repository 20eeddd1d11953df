/*
 * Builds a slope raster, in degrees, from an elevation raster dataset. execute reads the elevation
 * coverage and derives a cell size in meters. It computes each cell's slope from its neighbors by
 * one of two selectable methods and writes the values into a new one-band float raster. That
 * raster is then wrapped in a coloured coverage and stored as a new RasterDataset. The elevation
 * dataset, slope method and result name are set before execute. getResults returns the output
 * under the RESULT key, with a null value if execute has not finished.
 */
package ncsa.gis.analysis.tasks;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

import javax.media.jai.RasterFactory;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.Envelope2D;

public class DEMSlopeMapTask implements Task {
	
	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String RESULT = "demSlopeRaster";
	
	// Inputs
	public static final String ELEVATION_MAP = "elevationmap";
	public static final String SLOPE_METHOD = "slopemethod";
	public static final String RESULT_NAME = "resultName";
	//Algorithm Options
	public static final String[] DEM_SLOPE_METHODOLOGIES = { 
		"Zevenbergen and Thorne 1987", 
		"Horn 1981" 
		};
	
	//Slope Algorithm Numbers
	private static final int ZEVEN_THORN = 0;
	/**
	 * ZEVEN_THORN and HORN index DEM_SLOPE_METHODOLOGIES and are also the codes getDEMSlopeMethod
	 * returns to pick the per-cell routine.
	 */
	private static final int HORN = 1;
	
	// Task Fields
	// ============
	// Input fields
	private String slopeMethod = DEM_SLOPE_METHODOLOGIES[ZEVEN_THORN]; // default
	private RasterDataset elevationRasterDataset;
	
	
	/**
	 * Becomes the output dataset's friendly name, which also seeds its generated key.
	 */
	private String resultName;
	
	// Output fields
	private RasterDataset slopeRasterDataset;
	
	
	// ====================
	// Task Methods
	// ====================

	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {
		
		GridCoverage2D coverage = this.elevationRasterDataset.getGridCoverage();
		Envelope2D bounds = coverage.getEnvelope2D();
		int h = coverage.getRenderedImage().getHeight();
		int w = coverage.getRenderedImage().getWidth();
		
		// cell size converted from degrees to meters using the earth radius
		final float R = 6378100;
		// Degrees spanned per column along axis 0, turned into meters by the arc length per
		// degree, pi*R/180 (about 111319 m). For example, 0.001 degrees per cell gives about 111.3
		// m. The same dx is used for rows.
		double dx = bounds.getLength(0)/w;
		
		dx = dx*Math.PI*R/180;
		
		
		// One float band with the same width and height as the source; the null location puts its
		// origin at (0,0).
		WritableRaster wRaster = RasterFactory.createBandedRaster(
				DataBuffer.TYPE_FLOAT,
				w,
				h,
				1,
				null);
		
		// getData copies the whole image into a single Raster, so the neighbor lookups below read
		// from memory rather than from tiles.
		Raster raster = coverage.getRenderedImage().getData();
		
		// large rasters report progress in about 100 steps
		int numSteps = w*h;
		// Up to 1000 cells report one unit each. Larger grids report in chunks of numSteps/100
		// cells: 500x400 = 200000 cells gives inc 2000, 100 units, and one worked call every 2000
		// cells. A 30x30 grid reports 900 single units.
		int inc = 1;
		if (numSteps > 1000) {
			inc = numSteps/100;
			numSteps = numSteps/inc;
		}
		
		monitor.beginTask("Begin Slope Task", numSteps);
		
		int count = 0;
		
		// Resolved once, outside the cell loop; getDEMSlopeMethod returns only the two known
		// codes, so one branch below always runs.
		int slopeMethodology = getDEMSlopeMethod();
		
		for(int i=0; i < h; i++) {
			for(int j=0; j< w; j++) {
				
				double slope = 0;
				
				if(slopeMethodology == ZEVEN_THORN) {
					slope = findRasterSlopeZevenbergenThorneMethod(raster, j, i, dx);		
				} else if (slopeMethodology == HORN) {
					slope = findRasterSlopeHornsMethod(raster, j, i, dx);	
				} 
				
				// j is the column (x) and i the row (y), matching the order the slope methods
				// expect.
				wRaster.setSample(j, i, 0, slope);
				
				count++;
				if (count%inc == 0) {
					monitor.worked(1);
				}
			}	
		}
		monitor.done();
		
		// Five colors from blue to red form the colour map for the single band, spread from the
		// lowest to the highest slopes.
		Color[] palette = new Color[]{Color.BLUE, Color.CYAN, Color.WHITE, Color.YELLOW, Color.RED};
		GridCoverage2D slope_coverage = FactoryFinder.getGridCoverageFactory(null)
				.create("Slope Map", wRaster, bounds, null, null, null, new Color[][] { palette }, null );

		
		// The output gets a fresh DatasetId whose key is generated from the friendly name, plus a
		// style built from the finished dataset; setStyle therefore comes last.
		slopeRasterDataset = new RasterDataset();
		slopeRasterDataset.setGridCoverage(slope_coverage);
		slopeRasterDataset.setFriendlyName(resultName);
		slopeRasterDataset.setTypeId("ncsa.gis.schemas.demSlopeRaster.v1.0");
		slopeRasterDataset.setFeatureGeometryType("Raster");
		slopeRasterDataset.setDataId(new DatasetId());
		slopeRasterDataset.getDataId().setKey(DatasetId.generateSemiUniqueKey(slopeRasterDataset.getFriendlyName()));
		slopeRasterDataset.setStyle(StyleProvider.createStyle(slopeRasterDataset));
		
	}

	// ==================
	// Task Specific Methods
	// ==================
	
	private int getDEMSlopeMethod() {	
		// Matches the full method label, ignoring case; any other label falls through to
		// Zevenbergen and Thorne.
		if(slopeMethod.equalsIgnoreCase(DEM_SLOPE_METHODOLOGIES[ZEVEN_THORN])) {
			return ZEVEN_THORN;
		}		
		if(slopeMethod.equalsIgnoreCase(DEM_SLOPE_METHODOLOGIES[HORN])) {
			return HORN;
		}
		return ZEVEN_THORN;
	}
	
	
	/**
	 * Calculates the slope of the raster using the methodology of Zevenbergen and Thorne (1987).  
	 * 
	 */
	public double findRasterSlopeZevenbergenThorneMethod(Raster raster, int x, int y, double dx) {

		//find neighbors
		int neighborWestX = x-1;
		int neighborWestY = y;

		int neighborEastX = x+1;
		int neighborEastY = y;

		int neighborNorthX = x;
		int neighborNorthY = y - 1;

		int neighborSouthX = x;
		int neighborSouthY = y + 1;

		//neighbor points
		int xEdge = raster.getMinX();
		int yEdge = raster.getMinY();

		// A neighbor off the raster or holding NaN keeps elevation 0, so edge cells compare their
		// real neighbors against zero.
		double west = 0, east = 0, north = 0, south = 0;

		if (isValidPoint(neighborWestX, neighborWestY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborWestX, neighborWestY, 0);
			if (!Double.isNaN(val)) {
				west = val;
			}
		} 

		if (isValidPoint(neighborEastX, neighborEastY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborEastX, neighborEastY, 0);
			if (!Double.isNaN(val)) {
				east = val;
			}
		}

		if (isValidPoint(neighborNorthX, neighborNorthY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborNorthX, neighborNorthY, 0);
			if (!Double.isNaN(val)) {
				north = val;
			}
		}

		if (isValidPoint(neighborSouthX, neighborSouthY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborSouthX, neighborSouthY, 0);
			if (!Double.isNaN(val)) {
				south = val;
			}
		}

		// Central differences over two cells. The north-south difference is stored in dz_dx and
		// the east-west one in dz_dy. Both are squared, so the labels do not affect the slope. For
		// example, north 110, south 100, equal east and west, and dx 10 give a gradient of 10/20 =
		// 0.5, and atan(0.5) is about 26.57 degrees.
		double dz_dx = (north-south)/(2*dx);
		double dz_dy = (east-west)/(2*dx);

		double slope = Math.atan(Math.sqrt(Math.pow(dz_dx, 2) + Math.pow(dz_dy, 2)));

		slope = Math.toDegrees(slope);

		if (slope<0) {
			slope = Math.abs(slope);
		}
		return slope;
	}
	
	/**
	 * Calculates the slope of the raster using the methodology of Horn (1981) 
	 * Calculates using:
	 * Y-Axis slope = ((NW+2(N)+NE)-(SW+2(S)+SE))/(count*dx)
	 * X-Axis slope = ((NE+2(E)+SE)-(NW+2(W)+SW))/(count*dx)
	 * where NW, N, etc is the elevation at that pixel, count is the number of valid neighbors and dx is the cell size
	 * 
	 */
	public double findRasterSlopeHornsMethod(Raster raster, int x, int y, double dx) {

		//find neighbors
		int neighborWestX = x-1;
		int neighborWestY = y;

		int neighborEastX = x+1;
		int neighborEastY = y;

		int neighborNorthX = x;
		int neighborNorthY = y - 1;

		int neighborSouthX = x;
		int neighborSouthY = y + 1;

		int neighborNWX = x-1;
		int neighborNWY = y - 1;

		int neighborNEX = x+1;
		int neighborNEY = y - 1;

		int neighborSWX = x-1;
		int neighborSWY = y + 1;

		int neighborSEX = x+1;
		int neighborSEY = y + 1;

		//neighbor points
		int xEdge = raster.getMinX();
		int yEdge = raster.getMinY();

		double west = 0, east = 0, north = 0, south = 0, nw = 0, ne = 0, sw = 0, se = 0;

		// Counts neighbors that are in bounds and not NaN, from 0 to 8; it scales the divisor
		// below in place of a fixed 8.
		int count = 0;

		if (isValidPoint(neighborWestX, neighborWestY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborWestX, neighborWestY, 0);
			if (!Double.isNaN(val)) {
				west = val;
				count++;
			}
		} 

		if (isValidPoint(neighborEastX, neighborEastY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborEastX, neighborEastY, 0);
			if (!Double.isNaN(val)) {
				east = val;
				count++;
			}
		}

		if (isValidPoint(neighborNorthX, neighborNorthY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborNorthX, neighborNorthY, 0);
			if (!Double.isNaN(val)) {
				north = val;
				count++;
			}
		}

		if (isValidPoint(neighborSouthX, neighborSouthY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborSouthX, neighborSouthY, 0);
			if (!Double.isNaN(val)) {
				south = val;
				count++;
			}
		}

		if (isValidPoint(neighborNWX, neighborNWY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborNWX, neighborNWY, 0);
			if (!Double.isNaN(val)) {
				nw = val;
				count++;
			}
		}

		if (isValidPoint(neighborNEX, neighborNEY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborNEX, neighborNEY, 0);
			if (!Double.isNaN(val)) {
				ne = val;
				count++;
			}
		}

		if (isValidPoint(neighborSWX, neighborSWY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborSWX, neighborSWY, 0);
			if (!Double.isNaN(val)) {
				sw = val;
				count++;
			}
		}

		if (isValidPoint(neighborSEX, neighborSEY, xEdge, yEdge, raster.getWidth(), raster.getHeight())) {
			double val = raster.getSampleFloat(neighborSEX, neighborSEY, 0);
			if (!Double.isNaN(val)) {
				se = val;
				count++;
			}
		}

		
		// With all eight neighbors valid, an east column (ne, e, se) of 110 and a west column of
		// 100 give (440-400)/(8*10) = 0.5 for dx 10. At an edge, missing neighbors add 0 to the
		// sum and the count drops below 8.
		double dz_dx = (ne + (2*east) + se - (nw+ (2*west) + sw))/(count*dx);
		double dz_dy = (ne + (2*north) + nw - (se+ (2*south) + sw))/(count*dx);

		
		double slope = Math.atan(Math.sqrt(Math.pow(dz_dx, 2) + Math.pow(dz_dy, 2)));

		slope = Math.toDegrees(slope);

		if (slope<0) {
			slope = Math.abs(slope);
		}
		return slope;
	}
	

	/**
	 * True when x lies in [xEdge, width) and y lies in [yEdge, height), using the raster's min
	 * corner and size as given.
	 */
	private boolean isValidPoint(int x, int y, int xEdge, int yEdge, int width, int height) {
		boolean isValid = false;
		if (x>=xEdge && y>=yEdge && y<height && x< width) {
			isValid = true;
		} 
		
		return isValid;
	}

	public void setSlopeMethod(String slopeMethod) {
		this.slopeMethod = slopeMethod;
	}

	public String getSlopeMethod() {
		return slopeMethod;
	}

	public void setElevationDataset(RasterDataset elevationRasterDataset) {
		this.elevationRasterDataset = elevationRasterDataset;
	}
	
	public RasterDataset getElevationRasterDataset() {
		return elevationRasterDataset;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * Holds the single entry RESULT, whose value is null until execute completes.
	 */
	public Map<String, Dataset> getResults() {
		Map results = new HashMap<String, Dataset>();
		results.put(RESULT, slopeRasterDataset);
		return results;
	}

}
