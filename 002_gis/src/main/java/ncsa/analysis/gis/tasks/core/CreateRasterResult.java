/*
 * Wraps a caller-supplied WritableRaster in a colored grid coverage that spans the envelope of a
 * source raster dataset. It then packages the coverage as a new RasterDataset and publishes it in
 * the script environment under resultKey. The source dataset contributes only its envelope and,
 * when typeId is null, its type id; every pixel value comes from the raster field. Both
 * rasterDataset and raster must be set before execution.
 */
package ncsa.analysis.gis.tasks.core;

import java.awt.Color;
import java.awt.image.WritableRaster;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.DatasetId;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.Envelope2D;

public class CreateRasterResult extends OgreScriptTask {
    private static final Logger logger = Logger.getLogger(CreateRasterResult.class);
    
    private String            resultKey;
    private String            typeName;
    private String            typeId;
    private String            resultName;
    private FeatureType       type;
    private RasterDataset     rasterDataset;
    private WritableRaster    raster;
    
    /**
     * Result of the last execution, rebuilt on each run, placed in the environment and also
     * readable afterwards through the getter.
     */
    private RasterDataset outputDataset;
    
    protected void wrappedExecute(IProgressMonitor arg0) throws ScriptExecutionException {
        // A null rasterDataset fails here with a NullPointerException, before anything is
        // published.
        GridCoverage2D g = rasterDataset.getGridCoverage();
        Envelope2D env = g.getEnvelope2D();
        
        try {
            // Five colors in this order, handed to the factory as the single row of a
            // two-dimensional color array.
            Color [] colorArray = {
                    Color.BLUE,
                    Color.CYAN,
                    Color.WHITE,
                    Color.YELLOW,
                    Color.RED
                    };

            // The raster's cells are laid over the source envelope as they are, so a raster whose
            // dimensions differ from the source still covers that same extent.
            GridCoverage2D dest = FactoryFinder.getGridCoverageFactory(null).create("Slope Map", raster, env, null, null, null, new Color[][] { colorArray }, null);
            
            outputDataset = new RasterDataset();
            outputDataset.setGridCoverage(dest);
            outputDataset.setFriendlyName(resultName);
            // Falls back to the source dataset's type id only when typeId is null.
            outputDataset.setTypeId(typeId == null ? rasterDataset.getTypeId() : typeId);
            outputDataset.setFeatureGeometryType("Raster");
            outputDataset.setDataId(new DatasetId());
            // The key is derived from the friendly name, so resultName feeds both the display name
            // and the id key.
            outputDataset.getDataId().setKey(DatasetId.generateSemiUniqueKey(outputDataset.getFriendlyName()));
            // Built last, once the coverage, name, type id, geometry type and id are already set
            // on the dataset passed in.
            outputDataset.setStyle(StyleProvider.createStyle(outputDataset));

            environment.addEntry(resultKey,outputDataset,true,false);
            
        } catch (EnvironmentAccessException e) {
            throw new ScriptExecutionException("Failed to create result dataset",e);
        }
    }

    public String getResultKey() {
        return resultKey;
    }


    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }
    
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public FeatureType getType() {
        return type;
    }

    public void setType(FeatureType type) {
        this.type = type;
    }

    public RasterDataset getRasterDataset() {
        return rasterDataset;
    }


    public void setRasterDataset(RasterDataset grid) {
        this.rasterDataset = grid;
    }

    public WritableRaster getRaster() {
        return raster;
    }

    public void setRaster(WritableRaster raster) {
        this.raster = raster;
    }

    public RasterDataset getOutputDataset() {
        return outputDataset;
    }

    public void setOutputDataset(RasterDataset outputDataset) {
        this.outputDataset = outputDataset;
    }

    
}
