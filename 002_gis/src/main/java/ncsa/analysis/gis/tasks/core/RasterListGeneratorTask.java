/*
 * Enumerates every cell of a raster dataset's image as a RasterPoint and publishes the resulting
 * list under varName, which defaults to raster.list.
 */
package ncsa.analysis.gis.tasks.core;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.analysis.gis.types.RasterPoint;
import ncsa.gis.datasets.RasterDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;

public class RasterListGeneratorTask extends AnalysisBaseTask {
    private static final Object TAG_LIST = "raster-list-generator";
    private String   varName = "raster.list";
    private RasterDataset rasterDataset;
    
    protected void wrappedExecute(IProgressMonitor arg0) throws ScriptExecutionException {
        try {
            List<RasterPoint> list = new LinkedList<RasterPoint>();
            
            // rasterDataset must be set; a null here surfaces as the wrapped
            // ScriptExecutionException below.
            GridCoverage2D coverage = rasterDataset.getGridCoverage();
            coverage.getEnvelope2D();

            int height = coverage.getRenderedImage().getHeight();
            int width = coverage.getRenderedImage().getWidth();

            // The count is an int product of the two dimensions, e.g. 300 by 200 gives 60000
            // points.
            info("There will be " + (width * height) + " points in this list",null);
            
            // Row-major order: for width 3 and height 2, the list runs
            // (0,0),(1,0),(2,0),(0,1),(1,1),(2,1).
            for(int y=0;y<height;++y) {
                for(int x=0;x<width;++x)
                    list.add(new RasterPoint(x,y));
            }

            environment.addEntry(varName,list,false,true);
        }
        catch(Throwable e) {
            throw new ScriptExecutionException("Failed to creat raster point list",e);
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

    public void setRasterDataset(RasterDataset rasterDataset) {
        this.rasterDataset = rasterDataset;
    }
}
