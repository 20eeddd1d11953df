/* Stand-in for GeoTools 2.4's org.geotools.gce.arcgrid.ArcGridWriter, written from this program's callers. */
package org.geotools.gce.arcgrid;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.geometry.Envelope2D;
import org.opengis.coverage.grid.Format;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.coverage.grid.GridCoverageWriter;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValue;

/**
 * Writes one band of a coverage as an ESRI ASCII grid, or with the GRASS ASCII header when the
 * GRASS parameter is true. NaN cells are written as NODATA.
 */
class ArcGridWriter implements GridCoverageWriter {

	static final String NO_DATA = "-9999";

	private final Format format;
	private final File destination;

	ArcGridWriter(Format format, File destination) {
		this.format = format;
		this.destination = destination;
	}

	public Format getFormat() {
		return format;
	}

	public void write(GridCoverage coverage, GeneralParameterValue[] parameters) throws IOException {
		boolean grass = false;
		int band = 0;
		if (parameters != null) {
			for (GeneralParameterValue p : parameters) {
				Object value = p instanceof ParameterValue ? ((ParameterValue) p).getValue() : null;
				String name = p.getDescriptor().getName();
				if (name.equals(ArcGridFormat.GRASS.getName()) && value != null) {
					grass = ((Boolean) value).booleanValue();
				} else if (name.equals(AbstractGridFormat.GEOTOOLS_WRITE_PARAMS.getName())
						&& value instanceof ArcGridWriteParams) {
					int[] bands = ((ArcGridWriteParams) value).getSourceBands();
					if (bands != null && bands.length > 0) {
						band = bands[0];
					}
				}
			}
		}
		GridCoverage2D gc = (GridCoverage2D) coverage;
		Raster raster = gc.getRenderedImage().getData();
		Envelope2D env = gc.getEnvelope2D();
		int cols = raster.getWidth();
		int rows = raster.getHeight();
		boolean wide = raster.getTransferType() == DataBuffer.TYPE_DOUBLE;

		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), "US-ASCII"));
		try {
			if (grass) {
				out.write("north: " + env.getMaxY() + "\nsouth: " + env.getMinY() + "\neast: " + env.getMaxX()
						+ "\nwest: " + env.getMinX() + "\nrows: " + rows + "\ncols: " + cols + "\n");
			} else {
				out.write("ncols " + cols + "\nnrows " + rows + "\nxllcorner " + env.getMinX() + "\nyllcorner "
						+ env.getMinY() + "\ncellsize " + env.getWidth() / cols + "\nNODATA_value " + NO_DATA + "\n");
			}
			StringBuilder line = new StringBuilder();
			for (int r = 0; r < rows; r++) {
				line.setLength(0);
				for (int c = 0; c < cols; c++) {
					double v = raster.getSampleDouble(raster.getMinX() + c, raster.getMinY() + r, band);
					if (c > 0) {
						line.append(' ');
					}
					if (Double.isNaN(v)) {
						line.append(grass ? "*" : NO_DATA);
					} else if (wide) {
						line.append(v);
					} else {
						line.append((float) v);
					}
				}
				line.append('\n');
				out.write(line.toString());
			}
		} finally {
			out.close();
		}
	}

	public void dispose() {
	}
}
