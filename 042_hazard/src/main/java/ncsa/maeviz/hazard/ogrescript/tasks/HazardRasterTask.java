/*
 * Fills a raster with one hazard value per cell by evaluating a ScenarioEarthquake at each cell's
 * location. handlePoint picks the location and computes pointValue for the quantity named by
 * displayRaster. addResults then writes that value into band 0 of the output raster at the same
 * cell, so it must follow handlePoint for that point. Locations come from the grid coverage's
 * transform when a coverage is set, and otherwise from minx, maxy and gridspacing.
 */
package ncsa.maeviz.hazard.ogrescript.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import ncsa.analysis.gis.tasks.core.SimpleRasterTask;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.geometry.DirectPosition2D;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.TransformException;

public class HazardRasterTask extends SimpleRasterTask {

	/**
	 * Passes the result from handlePoint to addResults and keeps the last value until it is
	 * overwritten.
	 */
	private double pointValue = 0.0;
	private double minx = 0.0;
	private double maxy = 0.0;
	private double gridspacing = 0.0;
	private GridCoverage gridCoverage = null;
	private String displayRaster = "PGA";

	private ScenarioEarthquake hazard;

	protected void addResults() throws ScriptExecutionException {
		outputRaster.setSample(point.x, point.y, 0, pointValue);
	}

	protected void handlePoint(final IProgressMonitor monitor)
			throws ScriptExecutionException {

		// convert pixel location to lat-lon and evaluate the hazard there
		GeometryFactory g = new GeometryFactory();
		Point location = g.createPoint(new Coordinate(getLong(), getLat()));
		// A hazard that cannot produce displayRaster yields 0.0 for the cell instead of failing
		// the task.
		try {
			Site site = null;
			// Without a coverage the cell center from getLong/getLat is used; with one,
			// computeLatLon transforms the cell index instead.
			if (gridCoverage == null) {
				site = new Site(location);
				pointValue = hazard.getValueAtPoint(site, displayRaster);
			} else {
				site = computeLatLon();
				pointValue = hazard.getValueAtPoint(site, displayRaster);
			}
		} catch (UnsupportedHazardException e) {
			// fall back to zero
			pointValue = 0.0;
		}

	}

	private Site computeLatLon() {

		DirectPosition p = new DirectPosition2D(point.x, point.y);
		GeometryFactory g = new GeometryFactory();
		Point location = null;
		Site site = null;

		try {
			// Maps the pixel index through the coverage's grid-to-CRS transform, and the first two
			// ordinates become the site's x and y.
			DirectPosition lnPos = gridCoverage.getGridGeometry()
					.getGridToCoordinateSystem().transform(p, null);
			location = g.createPoint(new Coordinate(lnPos.getCoordinates()[0],
					lnPos.getCoordinates()[1]));
			site = new Site(location);
		} catch (MismatchedDimensionException e) {
			error("Mismatched dimension.", e);
		} catch (TransformException e) {
			error("Transformation exception.", e);
		}

		// If the transform produced no site, fall back to the cell center computed from minx, maxy
		// and gridspacing.
		if (site == null) {
			location = g.createPoint(new Coordinate(getLong(), getLat()));
			site = new Site(location);
		}

		return site;
	}

	private double getLat() {
		// Rows count down from maxy, and the half-cell offset gives the center: maxy 40, spacing
		// 0.1, row 0 gives 39.95.
		return maxy - (point.y * gridspacing) - (gridspacing / 2);
	}

	private double getLong() {
		// Columns count east from minx: minx -90, spacing 0.1, column 2 gives -90 + 0.2 + 0.05 =
		// -89.75.
		return minx + (point.x * gridspacing) + (gridspacing / 2);
	}

	public ScenarioEarthquake getHazard() {
		return hazard;
	}

	public void setHazard(ScenarioEarthquake hazard) {
		this.hazard = hazard;
	}

	public double getGridspacing() {
		return gridspacing;
	}

	public void setGridspacing(double gridspacing) {
		this.gridspacing = gridspacing;
	}

	public GridCoverage getGridCoverage() {
		return gridCoverage;
	}

	public void setGridCoverage(GridCoverage gridCoverage) {
		this.gridCoverage = gridCoverage;
	}

	public String getDisplayRaster() {
		return displayRaster;
	}

	public void setDisplayRaster(String displayRaster) {
		this.displayRaster = displayRaster;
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

}
