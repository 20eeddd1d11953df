/*
 * Checks the legend of a two-cell float PGA raster, styled by the style provider for its
 * deterministic hazard raster type. The expected legend is a hazard-type entry followed by five
 * bands in g. The raster is built in memory and given a type id and hazard and units attributes.
 * Its map layer's children are then read through a scenario content provider bound to a throwaway
 * shell.
 */
package ncsa.maeviz.hazard.ui.providers;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import javax.media.jai.RasterFactory;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.ui.providers.ScenarioManagerContentProvider;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.geotools.coverage.FactoryFinder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Test;

/**
 * A scenario earthquake's PGA raster, styled as its type ships, expanded in the scenarios view:
 * its legend names the hazard and lists the colour bands in g.
 */
public class HazardRasterLegendTest {

	@Test
	public void legendListsBandsInG() throws Exception {
		PluginRegistry.install();
		// Two columns, one row and one float band, filled below with 0.02 and 0.3. The first
		// expected band starts at 0.02, the smaller sample.
		WritableRaster values = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, 2, 1, 1, null);
		values.setSample(0, 0, 0, 0.02);
		values.setSample(1, 0, 0, 0.3);
		RasterDataset raster = new RasterDataset();
		raster.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", values, //$NON-NLS-1$
				new Envelope2D(DefaultGeographicCRS.WGS84, 0, 0, 2, 1), null, null, null, new Color[][] { { Color.BLUE,
						Color.RED } }, null));
		raster.setTypeId("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0"); //$NON-NLS-1$
		raster.setAttrib("hazard", "PGA"); //$NON-NLS-1$ //$NON-NLS-2$
		raster.setAttrib("units", "g"); //$NON-NLS-1$ //$NON-NLS-2$
		raster.setStyle(StyleProvider.createStyle(raster));

		Shell shell = new Shell(Display.getDefault());
		try {
			Object[] legend = new ScenarioManagerContentProvider(shell).getChildren(raster.createMapLayer());
			assertEquals("[Hazard type: PGA, 0.02 g to 0.10 g, 0.10 g to 0.20 g, 0.20 g to 0.40 g, 0.40 g to 0.80 g, " //$NON-NLS-1$
					+ "0.80 g to 1.60 g]", Arrays.asList(legend).toString()); //$NON-NLS-1$
		} finally {
			// The shell is disposed in finally, so a failed assertion does not leave it open.
			shell.dispose();
		}
	}
}
