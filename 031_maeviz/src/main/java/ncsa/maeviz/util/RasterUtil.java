/*
 * Samples the first band of a grid coverage into parallel arrays of cell coordinates and values,
 * then estimates the value at a query point from those cells. evaluateRaster hands the point to
 * findClosest, which returns an exactly matching cell's value, or gathers cells inside a small
 * coordinate window, ranks them by great-circle distance through findDistance and blends up to
 * four with interpolate. The arrays filled by the coverage constructor are the shared state; the
 * no-argument constructor leaves them null.
 */
package ncsa.maeviz.util;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.image.Raster;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.referencing.operation.TransformException;

public class RasterUtil {

    private final Logger logger = Logger.getLogger(RasterUtil.class);

    int ncols;
    int nrows;
    /**
     * Parallel arrays in row-major order from the top row: entry k describes column k mod width of
     * row k / width.
     */
    float[] xvals;
    float[] yvals;
    float[] vals;
    Raster raster;
    /**
     * Set true after a lookup finishes without a TransformException.
     */
    boolean test = false;
    
    public RasterUtil() {}
    

    public RasterUtil(GridCoverage coverage) {

	Raster raster = ((GridCoverage2D)coverage).getRenderedImage().getData();
	// lly takes the upper corner's y, so the scan starts at the top edge and moves down.
	float llx = (float)coverage.getEnvelope().getLowerCorner().getOrdinate(0);
	float lly = (float)coverage.getEnvelope().getUpperCorner().getOrdinate(1);
	int maxX = raster.getWidth() - 1;
	int maxY = raster.getHeight() - 1;
	float[] pixelSizes = new float[2];
	// Cell size is envelope length over cell count; 10 units across 5 columns gives 2.
	pixelSizes[0] = (float)coverage.getEnvelope().getLength(0) / (maxX + 1);
	pixelSizes[1] = (float)coverage.getEnvelope().getLength(1) / (maxY + 1);
	vals = new float[raster.getWidth() * raster.getHeight()];
	xvals = new float[raster.getWidth() * raster.getHeight()];
	yvals = new float[raster.getWidth() * raster.getHeight()];
	int tally = 0;
	// Each row is recorded one cell height below its top edge; with a top of 40 and a height of 2,
	// rows get 38, 36, 34 and so on, while x walks right from the left edge.
	float y = lly-pixelSizes[1];
	for (int i = 0; i < raster.getHeight(); i++) {
	    float x = llx;
	    for (int j = 0; j < raster.getWidth(); j++) {
		float val = raster.getSampleFloat(j, i, 0);
		// NaN samples are stored as 0, so they still match and blend as zero-valued cells.
		if (Float.isNaN(val))
		    val = 0;
		vals[tally] = val;
		xvals[tally] = x;
		yvals[tally] = y;
		x += pixelSizes[0];
		tally++;
	    }
	    y += -pixelSizes[1];
	}


    }

    public double evaluateRaster(double x, double y) {

	float fx = (float)x;
	float fy = (float)y;

	double interp = 0;
	// A failed distance computation is logged and yields 0, the same result as when no cell is
	// near.
	try {
	    interp = findClosest(xvals, yvals, vals, fx, fy);
	    logger.debug("interpolated CLOSEST: " + findClosest(xvals, yvals, vals, fx, fy));
	    test = true;
	} catch (TransformException exx) {
	    logger.debug("couldn't find closest");
	}
	return interp;

    }

    public double findClosest(float[] xvals, float[] yvals, float[] values,
		      float x, float y) throws TransformException {
	// find the ones that match the closest

	// exact match (by coordinates)
	for (int i = 0; i < xvals.length; i++) {
	    float xc = xvals[i];
	    float yc = yvals[i];
	    // Matching compares signed values, so a point mirrored across either axis, such as (-5,
	    // 3) against (5, 3), does not count as exact.
	    if (xc == x && yc == y) {
		return values[i];
	    }
	}

	List<Integer> closeIndeces = new LinkedList();

	for (int i = 0; i < xvals.length; i++) {
	    double xc = xvals[i];
	    double yc = yvals[i];
	    double x2 = x;
	    double y2 = y;

	    // A cell is near when each coordinate lies within 0.1 of the query's, in
	    // coordinate units, not kilometres.
	    if ((Math.abs(xc - x2) < .1) && (Math.abs(yc - y2) < .1)) {
		closeIndeces.add(new Integer(i));
	    }
	}


	// No nearby cell gives 0.0, which cannot be told apart from a real zero value.
	if (closeIndeces.size() == 0)
	    return 0.0;

	if (closeIndeces.size() == 1) {
	    return values[closeIndeces.get(0)];
	} else {
	    // Maps each distance back to its cells so the sorted distances can be turned into values.
	    Map<Double, List<Integer>> distanceToIndex = new HashMap();
	    
	    int i = closeIndeces.get(0);
	    double smallest = findDistance(xvals[i], yvals[i], x, y);
	    double[] distances = new double[closeIndeces.size()];
	    distances[0] = smallest;
	    addIndex(distanceToIndex, smallest, i);

	    for (int k = 1; k < closeIndeces.size(); k++) {
		i = closeIndeces.get(k);

		double distance = findDistance(xvals[i], yvals[i], x, y);
		distances[k] = distance;
		// Equal distances share one key, whose list keeps every index, so each sorted slot
		// reads its own cell.
		addIndex(distanceToIndex, distance, i);
		if (smallest > distance) {
		    smallest = distance;
		}
	    }

	    // After sorting, the first entries are the nearest; each is a key added by addIndex, so
	    // the lookup below always finds a list.
	    Arrays.sort(distances);

	    // interpolate over up to the four nearest points
	    int count = Math.min(4, distances.length);
	    double[] nearDist = new double[count];
	    double[] nearestValues = new double[count];
	    for (int l = 0; l < count; l++) {

		nearestValues[l] = values[distanceToIndex.get(distances[l]).remove(0)];
		nearDist[l] = distances[l];
	    }
	    return interpolate(nearDist, nearestValues);
	}
    }
    
    /**
     * Gets or creates the list for a distance key, then appends the index.
     */
    private static void addIndex(Map<Double, List<Integer>> map, double distance, int index) {
	List<Integer> indices = map.get(distance);
	if (indices == null) {
	    indices = new LinkedList<Integer>();
	    map.put(distance, indices);
	}
	indices.add(index);
    }

    // inverse distance squared weighting
    public double interpolate(double[] distances, double[] values) {
	
	// Weights are 1/d² normalised to sum to 1; distances 1 and 2 give raw weights 1 and 0.25,
	// normalised to 0.8 and 0.2, so values 10 and 20 blend to 12.
	double coordSum = 0;
	double sum = 0;

	for (double distance : distances) {
	    coordSum += Math.pow(distance, -2);
	    sum += distance;
	}
	double[] w = new double[values.length];
	for (int i = 0; i < values.length; i++) {
	    w[i] = Math.pow(distances[i],-2)/coordSum;
	}
	double total = 0;
	int i = 0;
	for (double value : values) {
	    total += value * w[i];
	    i++;
	}
	return total;
    }
    
    // great-circle distance in kilometres
    private double findDistance(float x, float y, float x1, float y1)
	throws TransformException {
	
	// Points go in as (x, y) on a WGS84 geographic CRS, so x is read as longitude and y as
	// latitude in degrees; the metre result is divided by 1000 to give kilometres.
	DefaultGeographicCRS crs =
	    new DefaultGeographicCRS(DefaultGeographicCRS.WGS84);
	
	return JTS.orthodromicDistance(new Coordinate(x, y),
					      new Coordinate(x1, y1),
					      crs) / 1000;
    }
    
    
}
