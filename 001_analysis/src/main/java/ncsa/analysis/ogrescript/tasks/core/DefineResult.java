/*
 * Builds a new FeatureDataset from inputDataset and adds it to the script environment under
 * resultKey. The result takes the input's geometry type and metadata, the given type id and name,
 * and a style made from the result itself. It is also kept in the result field for the getter.
 */
package ncsa.analysis.ogrescript.tasks.core;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.FeatureCollection;

public class DefineResult extends OgreScriptTask
{
    
    private static final Logger logger = Logger.getLogger(DefineResult.class);
    /**
     * Environment key for the created dataset.
     */
    private String resultKey;
    private String collectionKey;
    private String typeName;
    private String typeId;
    private String resultName;
    /**
     * Must be set before running; its geometry type and metadata are copied onto the result.
     */
    private FeatureDataset inputDataset;
    /**
     * Last dataset built by wrappedExecute.
     */
    private FeatureDataset result;
    private FeatureCollection featureCollection;

  
    protected void wrappedExecute( IProgressMonitor monitor ) throws ScriptExecutionException {

        try {

            // A new dataset is made on every run, replacing any earlier result.
            result = new FeatureDataset();

            result.setFeatureGeometryType(  inputDataset.getFeatureGeometryType() );
            // With no resultName set, the friendly name falls back to "Foo".
            result.setFriendlyName( resultName != null ? resultName : "Foo" );
            result.setTypeId( typeId );
              
            /*
             * Copy the input dataset's metadata onto the result.
             */
            result.applyMetadata(inputDataset.getMetadata());
            
            /*
             * Create the style from the result once its metadata is set.
             */
            result.setStyle(StyleProvider.createStyle(result));

            /*
             * Add the result dataset to the script environment.
             */
            environment.addEntry(this.resultKey, result, false, true);
           
        }
        catch (EnvironmentAccessException eaEx) {
            // Only EnvironmentAccessException is converted here; other exceptions, such as the
            // NullPointerException from an unset inputDataset, propagate unchanged.
            throw new ScriptExecutionException("Failed to create result dataset");
        }
            
    }

    public FeatureDataset getInputDataset() {
        return inputDataset;
    }

    public void setInputDataset(FeatureDataset inputDataset) {
        this.inputDataset = inputDataset;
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

    public FeatureDataset getResult() {
        return result;
    }

    public void setResult(FeatureDataset result) {
        this.result = result;
    }

    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }

    public void setFeatureCollection(FeatureCollection featureCollection) {
        this.featureCollection = featureCollection;
    }
    
    /**
     * @return the resultKey
     */
    public String getResultKey () {
        return this.resultKey;
    }

    /**
     * @param resultKey the resultKey to set
     */
    public void setResultKey ( String resultKey ) {
        this.resultKey = resultKey;
    }

    /**
     * @return the collectionKey
     */
    public String getCollectionKey () {
        return this.collectionKey;
    }

    /**
     * @param collectionKey the collectionKey to set
     */
    public void setCollectionKey ( String collectionKey ) {
        this.collectionKey = collectionKey;
    }
            
}
