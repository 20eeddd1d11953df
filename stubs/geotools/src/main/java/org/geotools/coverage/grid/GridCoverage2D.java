/* Stand-in for GeoTools 2.4's org.geotools.coverage.grid.GridCoverage2D, written from this program's callers. */
package org.geotools.coverage.grid;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

import org.geotools.coverage.GridSampleDimension;
import org.geotools.geometry.DirectPosition2D;
import org.geotools.geometry.Envelope2D;
import org.opengis.coverage.PointOutsideCoverageException;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A raster laid over a two-dimensional envelope: column 0 at the minimum x, row 0 at the maximum y,
 * all cells the same size.
 */
public class GridCoverage2D implements GridCoverage {

	private final String name;
	private final Raster raster;
	private final Envelope2D envelope;
	private final GridSampleDimension[] sampleDimensions;

	public GridCoverage2D(String name, Raster raster, Envelope2D envelope, GridSampleDimension[] sampleDimensions) {
		this.name = name;
		this.raster = raster;
		this.envelope = envelope;
		this.sampleDimensions = sampleDimensions;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each call wraps the raster in a new single-tile image with no colour model, unlike GeoTools,
	 * whose GridCoverage2D hands back the one image it was built with.
	 */
	public RenderedImage getRenderedImage() {
		return new RasterImage(raster);
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public Envelope2D getEnvelope2D() {
		return envelope;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return envelope.getCoordinateReferenceSystem();
	}

	public GridGeometry2D getGridGeometry() {
		return new GridGeometry2D(new Rectangle(0, 0, raster.getWidth(), raster.getHeight()), envelope);
	}

	public GridSampleDimension[] getSampleDimensions() {
		return sampleDimensions;
	}

	public int[] getOptimalDataBlockSizes() {
		return new int[] { raster.getWidth(), raster.getHeight() };
	}

	public double[] evaluate(DirectPosition point, double[] dest) throws PointOutsideCoverageException {
		return evaluate(point.getOrdinate(0), point.getOrdinate(1), dest);
	}

	public double[] evaluate(Point2D point, double[] dest) throws PointOutsideCoverageException {
		return evaluate(point.getX(), point.getY(), dest);
	}

	public double[] evaluate(DirectPosition2D point, double[] dest) throws PointOutsideCoverageException {
		return evaluate(point.getX(), point.getY(), dest);
	}

	private double[] evaluate(double x, double y, double[] dest) {
		int w = raster.getWidth();
		int h = raster.getHeight();
		double col = Math.floor((x - envelope.getMinX()) * w / envelope.getWidth());
		double row = Math.floor((envelope.getMaxY() - y) * h / envelope.getHeight());
		if (!(col >= 0 && col < w && row >= 0 && row < h)) {
			throw new PointOutsideCoverageException("(" + x + ", " + y + ") is outside the coverage " + name);
		}
		return raster.getPixel(raster.getMinX() + (int) col, raster.getMinY() + (int) row, dest);
	}

	public String toString() {
		return "GridCoverage2D[" + name + ", " + raster.getWidth() + "x" + raster.getHeight() + ", " + envelope + "]";
	}
}
