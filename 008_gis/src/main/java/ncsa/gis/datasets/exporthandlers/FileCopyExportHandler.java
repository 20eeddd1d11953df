/*
 * Exports a repository dataset by copying its files. The main file, chosen by the factory's
 * primary extension, is copied to destFile; every other file is copied next to it under the same
 * base name with its own extension. Subclasses may hook in before and after each secondary copy.
 * The monitor advances by 10 per file, and every failure is wrapped as one
 * DatasetConversionException.
 */
package ncsa.gis.datasets.exporthandlers;

import java.io.File;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.factories.DatasetFactory;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.MiscUtils;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileCopyExportHandler implements DatasetExportHandler
{
	/**
	 * The repository, dataset, destFile and factory all have to be set before handle runs.
	 */
	protected LocalRepository repository;
	protected Dataset dataset;
	protected File destFile;
	protected DatasetFactory factoryForDataset;
	
	@Override
	public void handle(IProgressMonitor monitor) throws DatasetConversionException
	{
		try
		{
			DatasetId dataId = dataset.getDataId();
			File[] files = repository.getDatasetFiles(dataId);
			File mainFile = null;
			
				// Figure out the main file
			String mainExt = factoryForDataset.getPrimaryFileExtension();
			// The last file that ends with the primary extension becomes the main file. A file
			// without an extension is taken only while nothing has been chosen, and a later match
			// still replaces it.
			for ( File file : files )
			{
				if ( file.getName().endsWith(mainExt) )
					mainFile = file;
				if ( mainFile == null && MiscUtils.getFileExtension(file.getName()).equals("") )
					mainFile = file;
			}
			
				// Copy the main file over
			String desExt = MiscUtils.getFileExtension(destFile.getName());
			// A destination without an extension gets the primary one; with extension "shp", "out"
			// becomes "out.shp".
			if ( desExt.equals("") || desExt.equals(destFile.getName()) )
				destFile = new File(destFile.getPath() + "." + mainExt);
			MiscUtils.copyFile(mainFile, destFile);
			monitor.worked(10);
			
				// Copy the rest of the files over
			for ( File file : files )
			{
				// This is a reference comparison, which works because mainFile is an element of
				// the same array.
				if ( file == mainFile ) continue;
				String ext = MiscUtils.getFileExtension(file.getName());
				// The sibling's destination is destFile's path with its extension swapped for this
				// file's, such as a .dbf beside the main .shp.
				String dest = MiscUtils.replaceFileExtension(destFile.getPath(), ext);
				maybePreCopyTransformFile(file);
				MiscUtils.copyFile(file, new File(dest));
				maybePostCopyTransformFile(file);
				monitor.worked(10);
			}
		} catch ( Throwable t )
		{
			// Catching Throwable also wraps DatasetConversionException thrown by the hooks and any
			// runtime error.
			throw new DatasetConversionException("Failed to copy dataset files", t);
		}
	}
	
		// Override if you need to do some pre-file copy stuff
	protected void maybePreCopyTransformFile(File file) throws DatasetConversionException
	{
	}
	
		// Override if you need to do post-file copy stuff
	protected void maybePostCopyTransformFile(File file) throws DatasetConversionException
	{
	}

	public Dataset getDataset()
	{
		return dataset;
	}

	public void setDataset(Dataset dataset)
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

	public DatasetFactory getFactoryForDataset()
	{
		return factoryForDataset;
	}

	public void setFactoryForDataset(DatasetFactory factoryForDataset)
	{
		this.factoryForDataset = factoryForDataset;
	}

	public LocalRepository getRepository()
	{
		return repository;
	}

	public void setRepository(LocalRepository repository)
	{
		this.repository = repository;
	}
}
