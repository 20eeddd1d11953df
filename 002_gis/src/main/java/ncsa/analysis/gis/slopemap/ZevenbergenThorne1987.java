/*
 * Computes the slope in degrees at one DEM cell from its four edge neighbours, using central
 * differences across two cell widths; corner cells and the centre cell are not read.
 */
package ncsa.analysis.gis.slopemap;

import java.awt.image.Raster;

import ncsa.analysis.gis.extensionpoints.SlopeMapMethodology;
import ncsa.analysis.gis.utils.RasterUtils;

public class ZevenbergenThorne1987 implements SlopeMapMethodology {
    public double findRasterSlope(Raster dem, int x, int y, double resolution) {
        // W Neighbor
        int nwX = x - 1;
        int nwY = y;
        // E Neighbor
        int neX = x + 1;
        int neY = y;
        // N Neighbor
        int nX = x;
        int nY = y - 1;
        // S Neighbor
        int sX = x;
        int sY = y + 1;

        // The raster origin is passed to each position check so that neighbours beyond the raster
        // edge are skipped.
        int minX = dem.getMinX();
        int minY = dem.getMinY();

        double neighborN = 0.0;
        double neighborW = 0.0;
        double neighborE = 0.0;
        double neighborS = 0.0;

        if (RasterUtils.isValidPoint(nwX, nwY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nwX, nwY, 0);
            if (!Double.isNaN(value)) {
                // A neighbour that fails the check or holds NaN stays at 0.0 and is used as that
                // elevation; nothing adjusts the divisor.
                neighborW = value;
            }
        }
        if (RasterUtils.isValidPoint(neX, neY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(neX, neY, 0);
            if (!Double.isNaN(value)) {
                neighborE = value;
            }
        }
        if (RasterUtils.isValidPoint(nX, nY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nX, nY, 0);
            if (!Double.isNaN(value)) {
                neighborN = value;
            }
        }
        if (RasterUtils.isValidPoint(sX, sY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(sX, sY, 0);
            if (!Double.isNaN(value)) {
                neighborS = value;
            }
        }
        
        // Example with resolution 10, N=120, S=100 and E equal to W: (20/20)^2 + 0 = 1, and
        // atan(1) gives 45 degrees.
        double degreeSlope = Math.toDegrees(Math.atan(Math.sqrt(Math.pow(((neighborN - neighborS) / (2 * resolution)), 2.0) + Math.pow((neighborE - neighborW) / (2 * resolution), 2.0))));
        if (degreeSlope < 0.0) {
            degreeSlope = Math.abs(degreeSlope);
        }
        return degreeSlope;
    }
}
