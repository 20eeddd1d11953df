/*
 * Writes a 3×2 float grid with one NaN cell as an ASCII grid, checks the order of the header keys,
 * and reads the grid back.
 */
package org.geotools.gce.arcgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opengis.coverage.grid.GridCoverageWriter;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValueGroup;

public class ArcGridFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Written the way the raster ingest writes it, read back with the same envelope and cells,
	 * the missing cell still missing, and the header in the order the ingest parses it.
	 */
	@Test
	public void writtenGridReadsBackTheSame() throws Exception {
		WritableRaster raster = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_FLOAT, 3, 2, 1), null);
		float[] cells = { 1.5f, 2, 3, 4, Float.NaN, -6.25f };
		raster.setSamples(0, 0, 3, 2, 0, cells);
		GridCoverage2D gc = new GridCoverageFactory().create("hazard", raster, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.5, 35.0, 0.75, 0.5));
		File file = tmp.newFile("hazard.asc");

		ArcGridFormat format = new ArcGridFormat();
		GridCoverageWriter writer = format.getWriter(file);
		ParameterValueGroup params = writer.getFormat().getWriteParameters();
		params.parameter("GRASS").setValue(false);
		ArcGridWriteParams arcgridParams = new ArcGridWriteParams();
		// A one-element array holding index 0, so only the first band is written.
		arcgridParams.setSourceBands(new int[1]);
		params.parameter(AbstractGridFormat.GEOTOOLS_WRITE_PARAMS.getName().toString()).setValue(arcgridParams);
		writer.write(gc, new GeneralParameterValue[] { params.parameter("GRASS"),
				params.parameter(AbstractGridFormat.GEOTOOLS_WRITE_PARAMS.getName().toString()) });
		writer.dispose();

		BufferedReader in = new BufferedReader(new FileReader(file));
		String[] keys = { "ncols", "nrows", "xllcorner", "yllcorner", "cellsize" };
		for (String key : keys) {
			assertTrue(in.readLine().startsWith(key));
		}
		in.close();

		GridCoverage2D read = (GridCoverage2D) format.getReader(file.toURI().toURL()).read(null);
		assertEquals(gc.getEnvelope2D(), read.getEnvelope2D());
		float[] back = read.getRenderedImage().getData().getSamples(0, 0, 3, 2, 0, (float[]) null);
		assertEquals(cells.length, back.length);
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i], back[i], 0);
		}
	}
}
