// Stand-in for JAI's javax.media.jai.RasterFactory, which no registry serves: makes banded rasters
// of any java.awt.image.DataBuffer type, float and double included (java.awt.image.Raster's own
// banded factory takes only byte, short and int).
package javax.media.jai;

import java.awt.Point;
import java.awt.image.BandedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class RasterFactory {

	/**
	 * A raster of width x height samples in the given number of bands, each band in its own bank,
	 * all zero. A null location puts the raster's upper left corner at (0, 0).
	 */
	public static WritableRaster createBandedRaster(int dataType, int width, int height, int bands, Point location) {
		return Raster.createWritableRaster(new BandedSampleModel(dataType, width, height, bands), location);
	}
}
