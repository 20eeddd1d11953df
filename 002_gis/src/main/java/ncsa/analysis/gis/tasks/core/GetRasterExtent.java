/*
 * Reads the pixel width and height of either a raster dataset or a bare WritableRaster. It
 * publishes them as two integer entries named from varName, for example raster.extent.width and
 * raster.extent.height with the default name.
 */
package ncsa.analysis.gis.tasks.core;

import java.awt.image.WritableRaster;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.RasterDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;

public class GetRasterExtent extends AnalysisBaseTask {
    private String   varName = "raster.extent";
    private RasterDataset rasterDataset;
    private WritableRaster writableRaster;
    
    protected void wrappedExecute(IProgressMonitor arg0) throws ScriptExecutionException {
        int width,height;

        width = 0;
        height = 0;
        
        try {
            // The dataset wins when both sources are set; with neither set, both values are
            // published as 0.
            if(rasterDataset != null) {
                GridCoverage2D coverage = rasterDataset.getGridCoverage();
                coverage.getEnvelope2D();
                height = coverage.getRenderedImage().getHeight();
                width = coverage.getRenderedImage().getWidth();
            }
            else if(writableRaster != null) {
                height = writableRaster.getHeight();
                width = writableRaster.getWidth();
            }

            // The suffixes are appended to varName, so changing varName moves both entries
            // together.
            environment.addEntry(varName + ".width",width,false,true);
            environment.addEntry(varName + ".height",height,false,true);
        }
        catch(Throwable e) {
            throw new ScriptExecutionException("Failed to find raster extent",e);
        }            
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public RasterDataset getRasterDataset() {
        return rasterDataset;
    }

    public void setRasterDataset(RasterDataset raster) {
        this.rasterDataset = raster;
    }

    public void setWritableRaster(WritableRaster writableRaster) {
        this.writableRaster = writableRaster;
    }
}
