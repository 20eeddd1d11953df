/*
 * Base for tasks that work on a raster point. Execution runs preProcess, then the subclass's
 * handlePoint, then its addResults, in that order and stopping at the first failure. preProcess
 * caches the coverage, its image data and its cell size from rasterDataset, and subclasses read
 * these through the protected fields.
 */
package ncsa.analysis.gis.tasks.core;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.analysis.gis.types.RasterPoint;
import ncsa.analysis.gis.utils.RasterUtils;
import ncsa.gis.datasets.RasterDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;

public abstract class SimpleRasterTask extends AnalysisBaseTask {
    /**
     * Point to work on, set by the caller before execution; this class only stores it.
     */
    protected RasterPoint        point;
    
    protected RasterDataset    rasterDataset;
    protected WritableRaster   outputRaster;
    
    protected GridCoverage2D   gridCoverage;
    
    /**
     * Image data of gridCoverage, filled in by preProcess.
     */
    protected Raster raster;
    protected double cellSize;
    
    protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
        try {
            preProcess();
            // Script errors are logged and rethrown unchanged, while any other Throwable is logged
            // and wrapped, so callers only ever see ScriptExecutionException.
            handlePoint(monitor);
            addResults();
        }
        catch(ScriptExecutionException e) {
            error("Caught exception",e);
            throw e;
        }
        catch(Throwable e) {
            error("Uncaught exception occurred",e);
            throw new ScriptExecutionException("Uncaught exception",e);
        }
    }
    
    protected void preProcess() throws ScriptExecutionException {
        // With no dataset, gridCoverage, raster and cellSize keep their earlier values (null and 0
        // on a fresh task), so subclasses must handle that case.
        if(rasterDataset != null) {
            gridCoverage = rasterDataset.getGridCoverage();

            raster = gridCoverage.getRenderedImage().getData();
            
            cellSize = RasterUtils.computeCellSize(gridCoverage);
        }
    }
    
    protected abstract void addResults() throws ScriptExecutionException;

    protected abstract void handlePoint(IProgressMonitor monitor) throws ScriptExecutionException;

    public RasterPoint getPoint() {
        return point;
    }


    public void setPoint(RasterPoint point) {
        this.point = point;
    }


    public RasterDataset getRasterDataset() {
        return rasterDataset;
    }


    public void setRasterDataset(RasterDataset rasterDataset) {
        this.rasterDataset = rasterDataset;
    }


    public WritableRaster getOutputRaster() {
        return outputRaster;
    }


    public void setOutputRaster(WritableRaster outputRaster) {
        this.outputRaster = outputRaster;
    }
}
