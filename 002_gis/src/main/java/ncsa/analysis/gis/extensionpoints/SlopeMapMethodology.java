/*
 * Contract for computing the slope at one DEM cell; EXT_PT names the extension point where
 * implementations are registered.
 */
package ncsa.analysis.gis.extensionpoints;

import java.awt.image.Raster;

public interface SlopeMapMethodology {
    static final String EXT_PT = "ncsa.analysis.gis.slopeMapMethodologies";

    double findRasterSlope(Raster dem, int x, int y, double resolution);
}
