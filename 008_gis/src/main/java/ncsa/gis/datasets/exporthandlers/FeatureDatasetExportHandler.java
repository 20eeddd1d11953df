/*
 * Exports a FeatureDataset as a shapefile at destFile: it creates a shapefile store, creates the
 * dataset's schema in it, adds the features inside the store's transaction and commits. useFilter
 * chooses between the dataset's own getFeatures() and the features of its underlying feature
 * source. dataset and destFile must be set before handle. Failures creating the store or writing
 * to it surface as DatasetConversionException.
 */
package ncsa.gis.datasets.exporthandlers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.DatasetConversionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;

public class FeatureDatasetExportHandler implements DatasetExportHandler
{
	private final Logger logger = Logger.getLogger(getClass());

	protected FeatureDataset dataset;
	protected File destFile;

    /**
     * Defaults to true, so the dataset's getFeatures() collection is exported unless this is
     * switched off.
     */
    protected boolean useFilter = true;
    
    public boolean isUseFilter()
    {
        return useFilter;
    }

    public void setUseFilter(boolean useFilter)
    {
        this.useFilter = useFilter;
    }
    @Override
	public void handle(IProgressMonitor monitor) throws DatasetConversionException
	{
		Transaction trans = null;
		
		try
		{
			FeatureStore store;
    		
			// A bad destination path is reported as "Wrong destination file" through the
			// MalformedURLException handler below.
			DataStore newfileStore = new ShapefileDataStore(destFile.toURL());
			logger.debug(destFile.toURL());
			newfileStore.createSchema(dataset.getSchema());
			// The type name comes from the schema just created, so the source being fetched is the
			// new, empty shapefile layer.
			store = (FeatureStore) newfileStore.getFeatureSource(dataset.getSchema().getTypeName());
			trans = store .getTransaction();
                        
                       
			FeatureCollection filteredCollection = null;
                        logger.debug("*** Filter: "+this.useFilter);
			if ( this.useFilter ) {
                            filteredCollection = dataset.getFeatures();
			} else {
                            filteredCollection = dataset.getFeatureSource().getFeatures();
                        }
                        
                        store.addFeatures(filteredCollection);
                        trans.commit();
                        trans.close();
                        // Clearing the reference after the close keeps the finally block from
                        // closing the transaction a second time.
                        trans = null;
			
		} catch (MalformedURLException e)
        {
			throw new DatasetConversionException("Wrong destination file", e);
        } catch (IOException e)
		{
			// This wraps any I/O failure, including one during addFeatures or commit.
			throw new DatasetConversionException("Can't create datastore for shapefile", e);
		} finally {
			// The commit runs only after all features were added; on an exception the
			// uncommitted transaction is just closed. monitor.done is reached only
			// when there was no exception.
			if ( trans != null ) {
				try { 
                                    trans.close();
                                }
				catch (IOException e) { logger.error("could not write datastore",e); }
			}
		}
		
			// Done
		monitor.done();
	}

	public FeatureDataset getDataset()
	{
		return dataset;
	}

	public void setDataset(FeatureDataset dataset)
	{
		this.dataset = dataset;
	}

	public File getDestFile()
	{
		return destFile;
	}

	public void setDestFile(File destFile)
	{
		this.destFile = destFile;
	}
}
