/* Stand-in for GeoTools 2.4's org.geotools.coverage.grid.GridCoverageFactory, written from this program's callers. */
package org.geotools.coverage.grid;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import org.geotools.coverage.GridSampleDimension;
import org.geotools.geometry.Envelope2D;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Creates grid coverages from rasters or images.
 */
public class GridCoverageFactory {

	public GridCoverage2D create(String name, WritableRaster raster, Envelope envelope) {
		return create(name, raster, envelope, null, null, null, null, null);
	}

	/**
	 * A coverage of raster over envelope. colors holds one colour ramp per band, from its lowest
	 * to its highest value; minValues, maxValues, units and hints may be null.
	 */
	public GridCoverage2D create(String name, WritableRaster raster, Envelope envelope, double[] minValues,
			double[] maxValues, Object units, Color[][] colors, RenderingHints hints) {
		GridSampleDimension[] bands = new GridSampleDimension[raster.getNumBands()];
		for (int b = 0; b < bands.length; b++) {
			double min = minValues != null ? minValues[b] : Double.NaN;
			double max = maxValues != null ? maxValues[b] : Double.NaN;
			Color[] ramp = colors != null && b < colors.length ? colors[b] : null;
			bands[b] = new GridSampleDimension(name + " band " + b, min, max, ramp);
		}
		return new GridCoverage2D(name, raster, toEnvelope2D(envelope), bands);
	}

	/**
	 * A coverage of image, whose cells gridToCRS takes from (column, row) to the coordinates of
	 * their centres. The transform must keep the grid's axes parallel to the coordinate axes.
	 */
	public GridCoverage2D create(String name, RenderedImage image, CoordinateReferenceSystem crs,
			MathTransform gridToCRS, GridSampleDimension[] bands, GridCoverage[] sources, Map properties) {
		Raster raster = image.getData();
		double[] corners = { raster.getMinX() - 0.5, raster.getMinY() - 0.5,
				raster.getMinX() + raster.getWidth() - 0.5, raster.getMinY() + raster.getHeight() - 0.5 };
		try {
			gridToCRS.transform(corners, 0, corners, 0, 2);
		} catch (TransformException e) {
			throw new IllegalArgumentException("Cannot place the grid", e);
		}
		double minX = Math.min(corners[0], corners[2]);
		double minY = Math.min(corners[1], corners[3]);
		Envelope2D envelope = new Envelope2D(crs, minX, minY, Math.abs(corners[2] - corners[0]),
				Math.abs(corners[3] - corners[1]));
		return new GridCoverage2D(name, raster, envelope, bands);
	}

	private static Envelope2D toEnvelope2D(Envelope e) {
		if (e instanceof Envelope2D) {
			return (Envelope2D) e;
		}
		return new Envelope2D(e.getCoordinateReferenceSystem(), e.getMinimum(0), e.getMinimum(1), e.getLength(0),
				e.getLength(1));
	}
}
