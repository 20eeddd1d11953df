/*
 * Checks cell lookup on a 3×2 grid spanning longitude 10–13 and latitude 20–22: (12.9, 20.1) falls
 * in column 2 of the southern row 1, giving 10·1+2=12.
 */
package org.geotools.coverage.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Test;
import org.opengis.coverage.PointOutsideCoverageException;

public class GridCoverage2DTest {

	/** Row 0 is the northern row; a point outside the envelope throws. */
	@Test
	public void evaluateReturnsTheCellValueAndThrowsOutsideTheGrid() {
		WritableRaster raster = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_FLOAT, 3, 2, 1), null);
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 3; col++) {
				raster.setSample(col, row, 0, 10 * row + col);
			}
		}
		GridCoverage2D gc = new GridCoverageFactory().create("test", raster, new Envelope2D(
				DefaultGeographicCRS.WGS84, 10, 20, 3, 2));

		assertEquals(0, gc.evaluate(new DirectPosition2D(10.5, 21.5), (double[]) null)[0], 0);
		assertEquals(12, gc.evaluate(new DirectPosition2D(12.9, 20.1), (double[]) null)[0], 0);
		try {
			gc.evaluate(new DirectPosition2D(13.5, 21), (double[]) null);
			fail("a point east of the grid must be outside the coverage");
		} catch (PointOutsideCoverageException expected) {
		}
	}
}
