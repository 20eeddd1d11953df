/*
 * Builds an empty banded WritableRaster and publishes it under rasterKey, and optionally also
 * wraps it in a WGS84 grid coverage under coverageKey. The size is chosen in a fixed order. A
 * source dataset's image dimensions come first. Otherwise the width and height fields are used,
 * and only while height is still zero does it snap the extent to the grid spacing and derive the
 * cell counts from that. adjustMaxMin must run before setWidthHeight, because the counts are
 * computed from the already snapped maximums.
 */
package ncsa.analysis.gis.tasks.core;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

import javax.media.jai.RasterFactory;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.RasterDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;

// Creates a WritableRaster, sized from an existing raster dataset if one is set,
// otherwise from width/height or from the extent and grid spacing.
// By default the raster has 1 band and float data.
// 
// data type can be:
// 0 (byte)
// 1 (ushort)
// 2 (short)
// 3 (int)
// 4 (float)
// 5 (double)
//
public class CreateWritableRaster extends AnalysisBaseTask {
    /**
     * Optional source dataset; when set, its image size overwrites any width and height given
     * directly.
     */
    private RasterDataset        raster = null;

    private int             dataType = DataBuffer.TYPE_FLOAT;
    private int             width = 0;
    private int             height = 0;
    private int             bands = 1;
    private Point           location = null;         //If location is null, then origin 0,0 is used
    private String          rasterKey;
    private String          coverageKey;
    
    private double          minx = 0.0;
    private double          miny = 0.0;
    private double          maxx = 0.0;
    private double          maxy = 0.0;
    /**
     * Cell size in the units of the extent; zero leaves width and height untouched in
     * setWidthHeight.
     */
    private double          gridSpacing = 0.0;

    /**
     * Raster built by the last execution, kept so callers can read it back after it has been
     * published.
     */
    private WritableRaster writableRaster;
    
    protected void wrappedExecute(IProgressMonitor arg0) throws ScriptExecutionException {
        if(raster != null) {
            GridCoverage2D coverage = raster.getGridCoverage();
            height = coverage.getRenderedImage().getHeight();
            width = coverage.getRenderedImage().getWidth();
        }

        // Only height is tested, so a set height with a zero width skips the extent path and keeps
        // that width.
        if(height == 0) {
            adjustMaxMin();
            setWidthHeight();
        }
        
        writableRaster = RasterFactory.createBandedRaster(dataType,width,
                height,
                bands,
                location);

        try {
            if(coverageKey != null) {
                DefaultGeographicCRS worldCRS = DefaultGeographicCRS.WGS84;
                // Envelope2D takes an origin plus width and height, so the spans are passed rather
                // than the maximums; these fields are used even when the size came from a source
                // dataset.
                Envelope2D env2D = new Envelope2D(worldCRS, minx, miny, maxx-minx, maxy - miny);
                GridCoverage2D g2d = FactoryFinder.getGridCoverageFactory(null).create("coverage",writableRaster,env2D);
                // The coverage is published before the raster, so a failure adding it stops the
                // raster entry from being added as well.
                environment.addEntry(coverageKey, g2d, true, true);
            }
            environment.addEntry(rasterKey,writableRaster,true,true);
        } catch (EnvironmentAccessException e) {
            throw new ScriptExecutionException("Failed to add entry to environment",e);
        }            
    }
    
    /**
     * Extends maxx and maxy so each span is a whole multiple of gridSpacing, keeping the minimums
     * fixed; e.g. minx 0, maxx 10 and spacing 3 give ceil(10/3)*3 = 12, so maxx becomes 12.
     */
    private void adjustMaxMin() {
        double adjX = maxx - minx;
        double adjY = maxy - miny;
        
        adjX = Math.ceil(adjX / gridSpacing) * gridSpacing;
        adjY = Math.ceil(adjY / gridSpacing) * gridSpacing;
        
        maxx = minx + adjX;
        maxy = miny + adjY;
        
        // Publishes the snapped bounds; a failure is only logged, and the raster is still created
        // from the adjusted values.
        try {
            environment.addOrSetEntry("param.minx", minx,true);
            environment.addOrSetEntry("param.maxx", maxx,true);
            environment.addOrSetEntry("param.miny", miny,true);
            environment.addOrSetEntry("param.maxy", maxy,true);
        } catch (EnvironmentAccessException e) {
            error("Could not adjust raster display",e);
        }
    }

    /**
     * Converts the snapped extent to whole cell counts; with the example above, 12/3 gives a width
     * of 4.
     */
    private void setWidthHeight() {
        if(gridSpacing != 0.0) {
            double width = maxx - minx;
            double height = maxy - miny;

            // The absolute value keeps the count positive when a minimum exceeds its maximum, and
            // rounding absorbs floating-point error from the snapping, so 11.999999 still counts
            // as 12 cells.
            long widthLong = Math.round(Math.abs(width / gridSpacing));
            long heightLong = Math.round(Math.abs(height / gridSpacing));
            
            // Counts are held as long so values past Integer.MAX_VALUE are caught before the
            // narrowing casts below would wrap them.
            if(widthLong > Integer.MAX_VALUE || heightLong > Integer.MAX_VALUE) {
                error("Overflow....too many points to fit in an int",null);
                throw new IllegalStateException("Overflow....too many points to fit in an int");
            }
            
            this.width = (int)widthLong;
            this.height = (int)heightLong;
        }
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBands() {
        return bands;
    }

    public void setBands(int bands) {
        this.bands = bands;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public String getRasterKey() {
        return rasterKey;
    }

    public void setRasterKey(String rasterKey) {
        this.rasterKey = rasterKey;
    }

    public RasterDataset getRaster() {
        return raster;
    }

    public void setRaster(RasterDataset raster) {
        this.raster = raster;
    }

    public WritableRaster getWritableRaster() {
        return writableRaster;
    }

    public void setWritableRaster(WritableRaster writableRaster) {
        this.writableRaster = writableRaster;
    }

    public double getMinx() {
        return minx;
    }

    public void setMinx(double minx) {
        this.minx = minx;
    }

    public double getMiny() {
        return miny;
    }

    public void setMiny(double miny) {
        this.miny = miny;
    }

    public double getMaxx() {
        return maxx;
    }

    public void setMaxx(double maxx) {
        this.maxx = maxx;
    }

    public double getMaxy() {
        return maxy;
    }

    public void setMaxy(double maxy) {
        this.maxy = maxy;
    }

    public double getGridspacing() {
        return gridSpacing;
    }

    public void setGridspacing(double grid_spacing) {
        this.gridSpacing = grid_spacing;
    }

    public String getCoverageKey() {
        return coverageKey;
    }

    public void setCoverageKey(String coverageKey) {
        this.coverageKey = coverageKey;
    }
}
