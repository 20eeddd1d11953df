/*
 * Helpers for raster grids: a pixel bounds check, and an estimate of one cell's width in meters
 * from a coverage's longitude extent.
 */
package ncsa.analysis.gis.utils;

import org.geotools.coverage.grid.GridCoverage2D;
import org.opengis.geometry.Envelope;

public class RasterUtils {

	public static boolean isValidPoint(int x, int y, int x_min, int y_min,
			int x_max, int y_max) {

		// Minimums are inclusive and maximums exclusive, so x equal to x_max fails.
		if (x >= x_min && y >= y_min && y < y_max && x < x_max) {
			return true;

		} else {
			return false;

		}

	}

	public static double computeCellSize(GridCoverage2D coverage) {

		double circunferenceEarth = 6378100; // in meters
		Envelope envelope = coverage.getEnvelope2D();
		int heightPixels = coverage.getRenderedImage().getHeight();
		int widthPixels = coverage.getRenderedImage().getWidth();
		// Degrees per pixel column, for example 1 degree over 100 pixels gives 0.01, which becomes
		// about 1113 meters below.
		double cellSizeLon = envelope.getLength(0) / widthPixels;

		// converts the longitude extent of one cell from degrees to meters
		return cellSizeLon * Math.PI * circunferenceEarth / 180;

	}

}
