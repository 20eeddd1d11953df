package ncsa.gis.util;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.math.BigDecimal;

import ncsa.gis.datasets.RasterDataset;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.DirectPosition2D;
import org.opengis.coverage.PointOutsideCoverageException;
import org.opengis.coverage.grid.GridCoverage;

/**
 * Utility class to perform calculations on raster data.
 */
public class RasterUtils {
	
	//This is an approximation of the earth's radius
	public static double R_EARTH = 6373;//km

	/**
	 * Returns the raster value at the given point.  A NaN value is reported as zero.
	 * 
	 * @param geometry
	 * @param dataset
	 * @return
	 * @throws PointOutsideCoverageException
	 */
	public static double findRasterPoint(Point geometry, RasterDataset dataset) 
	throws PointOutsideCoverageException 
	{
		GridCoverage2D gCoverage = dataset.getGridCoverage();
		return findRasterPoint(geometry, gCoverage);
	}

	public static double findRasterPoint(Point geometry, GridCoverage2D gCoverage) 
	throws PointOutsideCoverageException 
	{
		double[] value = null;

		final Point2D.Double ptSrc = new Point2D.Double();
		ptSrc.x = geometry.getX();
		ptSrc.y = geometry.getY();

		// create a direct position at the coordinates of the point
		final DirectPosition2D pos = new DirectPosition2D(geometry.getX(), geometry.getY());
		// evaluate returns one value per band, and only the first band is used. NaN becomes 0, so
		// "no data" cannot be told apart from a real 0.
		value = gCoverage.evaluate(pos, value);
		
		if (Double.isNaN(value[0])) {
		 	value[0] = 0; // Set value to 0 if no value is set
		}

		return value[0];
	}
	
	/**
	 * Estimates a hill height from the number of neighbouring cells whose raster value
	 * equals the given angle and the tangent of that angle.
	 *
	 * @param geometry - on raster to be tested
	 * @param grid - raster whose width gives the number of cells
	 * @param angle - in degrees
	 * @param dataset - raster dataset that is evaluated
	 * @return
	 */
	public static double findHillHeight(Point geometry, Raster grid, double angle, RasterDataset dataset){
		
		double retVal = 0.0;

		GridCoverage2D gCoverage = dataset.getGridCoverage();
		
		double x = geometry.getX();
		double y = geometry.getY();
		
		// Cell size is the envelope width in the first dimension divided by width minus 1.
		// Example: 101 columns over 1.0 gives 0.01.
		int totalRows = grid.getWidth() - 1;
		
		double roiWidth = gCoverage.getEnvelope().getLength(0);
		double cellSize = roiWidth / totalRows;

		// the eight neighbouring cells
		double[][] clockwise = {    {x-(1*cellSize),y+(1*cellSize)},
				{  x+(0*cellSize) , y+(1*cellSize) },
				{x+(1*cellSize) , y+(1*cellSize)},
				{x-(1*cellSize), y+(0*cellSize)   },
				{x+(1*cellSize), y+(0*cellSize)},
				{x-(1*cellSize) , y-(1*cellSize) },
				{  x+(0*cellSize) , y-(1*cellSize)},
				{x+(1*cellSize) , y-(1*cellSize) }
		};


		int numberOfMatches = 0;
		// Neighbours outside the coverage are skipped and count as non-matches. A match needs
		// exact equality with the angle.
		for( double [] point : clockwise ){
			// get the elevation value
			double[] value = null;
			final DirectPosition2D pos = new DirectPosition2D(point[0], point[1]);
			try {
				
				value = gCoverage.evaluate(pos, value);

				if (Double.isNaN(value[0])) {
					value[0] = 0; // Set value to 0 if no value is set
				}
				
				if (value[0] == angle)
					numberOfMatches++;

			} catch (PointOutsideCoverageException e) {
			}
			
		}
		
		// cellSize in degrees times R_EARTH*1000*π/180 gives an arc length in metres. 0.01 gives
		// about 1112 m, so one match gives a base of about 1.237e6 m².
		double base = Math.pow((R_EARTH * 1000 * Math.PI * cellSize/180), 2) * numberOfMatches;
		
		// Example: a base of 1.237e6 gives sqrt(2.474e6)/2 ≈ 786.5, and at 45 degrees the height
		// is about 786.5. No matches gives 0.
		double side2 = Math.sqrt(2 * base) / 2.0d;
		
		retVal = side2 * Math.tan(Math.toRadians(angle));
		
		return retVal;
	}
	
	//------------------------------------------------------------------------------
	// Minimum / maximum helpers
	//------------------------------------------------------------------------------

	public static double[] getMinMax(RasterDataset dataset) {
		double[] value = null;

		Raster r = dataset.getGridCoverage().getRenderedImage().getData();
		
		final double[] space = new double[r.getWidth()*r.getHeight()];
		// get the elevations for this view
		r.getPixels(0, 0, r.getWidth(), r.getHeight(), space);

		value = new double[2];
		
		// An empty raster returns {MAX_VALUE, -MAX_VALUE}. NaN pixels fail both comparisons and
		// are ignored.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		// look for max min
		for(int i = 0; i < r.getWidth()*r.getHeight(); ++i) {
			if(space[i] < min) min = space[i];
			if(space[i] > max) max = space[i];
		}
		
		value[0] = min;
		value[1] = max;

		return value;
	}
	

	public static double[] getMinMax(GridCoverage coverage) {
		double[] value = null;

		Raster r = ((GridCoverage2D)coverage).getRenderedImage().getData();
		final double[] space = new double[r.getWidth()*r.getHeight()];
		// get the elevations for this view
		r.getPixels(0, 0, r.getWidth(), r.getHeight(), space);

		value = new double[2];
		
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		// look for max min
		for(int i = 0; i < r.getWidth()*r.getHeight(); ++i) {
			if(space[i] < min) min = space[i];
			if(space[i] > max) max = space[i];
		}
		value[0] = min;
		value[1] = max;
		return value;
	}
	
	public static double getMin(RasterDataset dataset) {
		return getMin(dataset.getGridCoverage());
	}
	
	public static double getMin(GridCoverage coverage) {
		double[] val = getMinMax(coverage);
		return val[0];
	}
	
	public static double getMax(RasterDataset dataset) {
		return getMax(dataset.getGridCoverage());
	}
	
	public static double getMax(GridCoverage coverage) {
		double[] val = getMinMax(coverage);
		return val[1];
	}
	
	/**
	 * This method finds an %age of the readjusted maximum value in a legend.  The purpose is
	 * to avoid having to justify truly infinite data ranges.
	 * 
	 * The old maximum is raised in steps of percent until it is no longer below the new maximum.
	 * @param newMax
	 * @param oldMax
	 * @param percent
	 * @return the adjusted old maximum
	 */
	public static double getCloseToOldValueMax(double newMax, double oldMax, double percent){
		
		if( newMax > oldMax){
			// percent is added as an absolute step, not a fraction. Example: newMax 107, oldMax
			// 100, percent 5 goes 105, then 110, and returns 110.
			if( percent <= 0 ){
				return newMax;
			}
			double steps = Math.ceil( (newMax - oldMax) / percent );
			double adjusted = oldMax + steps * percent;
			return adjusted < newMax ? adjusted + percent : adjusted;
		}else{
			return oldMax;
		}
	}
	/**
	 * This method finds an %age of the readjusted minimum value in a legend.  The purpose is
	 * to avoid having to justify truly infinite data ranges.
	 * 
	 * The old minimum is lowered in steps of percent until it is no longer above the new minimum.
	 * @param newMin
	 * @param oldMin
	 * @param percent
	 * @return the adjusted old minimum
	 */
	public static double getCloseToOldValueMin(double newMin, double oldMin, double percent){
		
		if( newMin < oldMin){
			// This mirrors the max case. Example: newMin -3, oldMin 0, percent 2 returns -4.
			if( percent <= 0 ){
				return newMin;
			}
			double steps = Math.ceil( (oldMin - newMin) / percent );
			double adjusted = oldMin - steps * percent;
			return adjusted > newMin ? adjusted - percent : adjusted;
		}else{
			return oldMin;
		}
	}
	
	
	/**
	 * Adjusted this value so that it can be divided into offsets of the total area defined by x2-x1 and y2-y1 without rounding error.
	 * Relatively inefficient method which simply decreases the candidate spacing from the initial interval, retrying with a smaller step if it drops below zero.
	 */
	public static double getAdjustedGridSpacing(double x1,double x2, double y1, double y2, double interval, double step_size){
		
		double candidate = interval;
		boolean is_integral_area = false;
		
		while( !is_integral_area){
			// The area uses differences of absolute values. A spacing is accepted when
			// area/candidate² is within 0.001 of a whole number. Example: for a 10x10 area,
			// interval 3 gives 11.11, and step 0.5 reaches 2.5, which gives 16.
			double ratio = ( (Math.abs(x2) - Math.abs(x1)) * (Math.abs(y2) - Math.abs(y1)) ) / (Math.pow(candidate,2));
			
			double round = Math.round(ratio);
			
			double diff = Math.abs( round - ratio ) ;
			if( diff < .001) {
				is_integral_area = true;
			}else{
				candidate-=step_size;
			}
			if( candidate < 0 ){
				// Restarts from the original interval with a tenth of the step.
				return getAdjustedGridSpacing(x1, x2, y1, y2, interval, step_size*.1);
			}
		}
		
		return candidate;
	}

	public static double roundDouble(double rounded, int precision) {
		BigDecimal bd = new BigDecimal (rounded);
		// This rounds the exact binary value of the double. 0.125 is exact and at precision 2
		// gives 0.12.
		return bd.setScale(precision, BigDecimal.ROUND_HALF_DOWN).doubleValue();
	}
}
