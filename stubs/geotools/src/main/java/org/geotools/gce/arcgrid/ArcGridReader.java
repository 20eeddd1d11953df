/* Stand-in for GeoTools 2.4's org.geotools.gce.arcgrid.ArcGridReader, written from this program's callers. */
package org.geotools.gce.arcgrid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.geotools.coverage.GridSampleDimension;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.coverage.grid.Format;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.coverage.grid.GridCoverageReader;
import org.opengis.parameter.GeneralParameterValue;

/**
 * Reads an ESRI ASCII grid into a one-band float coverage in WGS 84. NODATA cells become NaN.
 */
class ArcGridReader implements GridCoverageReader {

	private final Format format;
	private final URL source;

	ArcGridReader(Format format, URL source) {
		this.format = format;
		this.source = source;
	}

	public Format getFormat() {
		return format;
	}

	/**
	 * The parameters are never read, so every call returns the whole grid at full resolution; the
	 * GeoTools reader can crop and subsample the grid to a requested grid geometry.
	 */
	public GridCoverage read(GeneralParameterValue[] parameters) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(source.openStream(), "US-ASCII"));
		try {
			StreamTokenizer tok = new StreamTokenizer(in);
			tok.resetSyntax();
			tok.wordChars(33, 255);
			tok.whitespaceChars(0, 32);
			// Header: keyword/value pairs up to the first token that is a number.
			Map<String, Double> header = new HashMap<String, Double>();
			String first = null;
			while (tok.nextToken() == StreamTokenizer.TT_WORD) {
				if (Character.isLetter(tok.sval.charAt(0))) {
					String key = tok.sval.toLowerCase(Locale.ENGLISH);
					if (tok.nextToken() != StreamTokenizer.TT_WORD) {
						throw new IOException("No value for " + key + " in " + source);
					}
					header.put(key, Double.valueOf(tok.sval));
				} else {
					first = tok.sval;
					break;
				}
			}
			int cols = (int) get(header, "ncols");
			int rows = (int) get(header, "nrows");
			double cell = get(header, "cellsize");
			double x = header.containsKey("xllcenter") ? header.get("xllcenter") - cell / 2 : get(header, "xllcorner");
			double y = header.containsKey("yllcenter") ? header.get("yllcenter") - cell / 2 : get(header, "yllcorner");
			Double noData = header.get("nodata_value");

			WritableRaster raster = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_FLOAT, cols, rows, 1), null);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					String token;
					if (first != null) {
						token = first;
						first = null;
					} else if (tok.nextToken() == StreamTokenizer.TT_WORD) {
						token = tok.sval;
					} else {
						throw new IOException(source + " ends after " + (r * cols + c) + " of " + rows * cols + " cells");
					}
					float v = Float.parseFloat(token);
					if (noData != null && v == noData.floatValue()) {
						v = Float.NaN;
					}
					raster.setSample(c, r, 0, v);
				}
			}
			String name = source.getPath().replaceFirst(".*/", "").replaceFirst("\\.[^.]*$", "");
			// Every grid is placed in WGS 84 here; the GeoTools reader takes the coordinate
			// reference system from a .prj file beside the grid when there is one.
			Envelope2D envelope = new Envelope2D(DefaultGeographicCRS.WGS84, x, y, cols * cell, rows * cell);
			return new GridCoverage2D(name, raster, envelope, new GridSampleDimension[] { new GridSampleDimension(
					name, Double.NaN, Double.NaN, null) });
		} catch (NumberFormatException e) {
			throw new IOException("Not an ASCII grid: " + source, e);
		} finally {
			in.close();
		}
	}

	private double get(Map<String, Double> header, String key) throws IOException {
		Double v = header.get(key);
		if (v == null) {
			throw new IOException("No " + key + " in the header of " + source);
		}
		return v.doubleValue();
	}

	public void dispose() {
	}
}
