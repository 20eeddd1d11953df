/*
 * Computes the slope in degrees at one DEM cell from the eight cells around it, using weighted
 * differences. Edge neighbours count twice and corner neighbours once. A neighbour that fails the
 * position check or holds NaN contributes 0.0 and is not counted. The divisor uses the number of
 * neighbours actually read rather than a fixed eight.
 */
package ncsa.analysis.gis.slopemap;

import java.awt.image.Raster;

import ncsa.analysis.gis.extensionpoints.SlopeMapMethodology;
import ncsa.analysis.gis.utils.RasterUtils;

public class Horn1981 implements SlopeMapMethodology {
    /**
     * x and y are raster coordinates. Only band 0 is sampled, and the centre cell's own value is
     * never read.
     */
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

        // NW Neighbor
        int nnwX = x - 1;
        int nnwY = y - 1;
        // NE Neighbor
        int nneX = x + 1;
        int nneY = y - 1;
        // SW Neighbor
        int sswX = x - 1;
        int sswY = y + 1;
        // SE Neighbor
        int sseX = x + 1;
        int sseY = y + 1;

        // Minimum x of the raster
        int minX = dem.getMinX();
        // Minimum y of the raster
        int minY = dem.getMinY();

        ////////////////////////
        // Neighbor Variables //
        ////////////////////////
        // -1, -1
        double a = 0.0;
        // +0, -1
        double b = 0.0;
        // +1, -1
        double c = 0.0;
        // -1, +0
        double d = 0.0;
        // +1 +0
        double f = 0.0;
        // -1, +1
        double g = 0.0;
        // 0, +1
        double h = 0.0;
        // +1, +1
        double i = 0.0;

        // Number of processed neighbors
        int neighbors = 0;

        // Each of the eight reads is guarded the same way: the position, together with the
        // raster's origin and size, is passed to RasterUtils.isValidPoint before sampling.
        if (RasterUtils.isValidPoint(nwX, nwY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nwX, nwY, 0);
            // NaN marks no data: the variable keeps 0.0 and neighbors is not incremented.
            if (!Double.isNaN(value)) {
                d = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(neX, neY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(neX, neY, 0);
            if (!Double.isNaN(value)) {
                f = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(nX, nY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nX, nY, 0);
            if (!Double.isNaN(value)) {
                b = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(sX, sY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(sX, sY, 0);
            if (!Double.isNaN(value)) {
                h = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(nnwX, nnwY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nnwX, nnwY, 0);
            if (!Double.isNaN(value)) {
                a = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(nneX, nneY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(nneX, nneY, 0);
            if (!Double.isNaN(value)) {
                c = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(sswX, sswY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(sswX, sswY, 0);
            if (!Double.isNaN(value)) {
                g = value;
                neighbors++;
            }
        }

        if (RasterUtils.isValidPoint(sseX, sseY, minX, minY, dem.getWidth(), dem.getHeight())) {
            double value = dem.getSampleFloat(sseX, sseY, 0);
            if (!Double.isNaN(value)) {
                i = value;
                neighbors++;
            }
        }

        // East column minus west column. Example with all eight read and resolution 10: a=d=g=100,
        // b=h=105, c=f=i=110 gives (440-400)/(8*10)=0.5.
        double dZdX = ((c + (2.0 * f) + i) - (a + (2.0 * d) + g)) / (neighbors * resolution);

        // North row minus south row, where the sign is lost once it is squared. In the same
        // example both rows sum to 420, so dZdY is 0 and the slope is atan(0.5), about 26.57
        // degrees.
        double dZdY = ((c + (2.0 * b) + a) - (i + (2.0 * h) + g)) / (neighbors * resolution);

        // The square root is non-negative, so the angle falls in [0, 90]. If no neighbour was
        // read, both sums and neighbors are 0, and 0.0/0.0 yields NaN.
        double degreeSlope = Math.toDegrees(Math.atan(Math.sqrt(Math.pow(dZdX, 2.0) + Math.pow(dZdY, 2.0))));
        if (degreeSlope < 0.0) {
            degreeSlope = Math.abs(degreeSlope);
        }
        return degreeSlope;
    }
}
