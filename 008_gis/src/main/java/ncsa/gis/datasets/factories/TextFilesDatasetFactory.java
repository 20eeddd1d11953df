/*
 * Handles datasets made of a set of text files listed in a file named fileList.xml. Reading builds
 * the dataset from that list when it exists in the directory, and otherwise from every entry in
 * the directory. Writing makes the dataset move its files into the destination directory through
 * migrateTo. Export hands the dataset to a file-copy handler.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.IOException;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.repositories.LocalRepository;

import org.eclipse.core.runtime.SubProgressMonitor;

public class TextFilesDatasetFactory extends SimplerDatasetFactory
{
    /**
     * Serves as both the name of the list file read from a dataset directory and the primary file
     * name reported for every dataset.
     */
    public static final String FILE_LIST_NAME = "fileList.xml";

    @Override
    public DatasetProperties createNewDatasetProperties() {
        return new DatasetProperties();
    }

    @Override
    public void exportDataset(SubProgressMonitor monitor,
            LocalRepository repository, Dataset dataset, String outputPath,
            String name, boolean includeSupportingData)
            throws DatasetConversionException {
        // All that is required is a file copy bracketed by a progress monitor and some error handling
        FileCopyExportHandler exporter = new FileCopyExportHandler();
        exporter.setDataset(dataset);
        File destination = new File(outputPath, ensurePrimaryFileExtension(name));
        exporter.setDestFile(destination);
        exporter.setFactoryForDataset(this);
        exporter.setRepository(repository);
        exporter.handle(monitor);
    }

    @Override
    public String getPrimaryFileExtension() {
        return "xml";
    }

    @Override
    protected String getPrimaryFileName(DatasetProperties properties)
    {
        // The properties are not consulted, so all datasets of this kind share the same primary
        // file name.
        return FILE_LIST_NAME;
    }

    @Override
    protected AbstractDataset readDatasetFromFilesInDir(File dir,
            DatasetProperties properties)
    {
        File fileListFile = new File(dir, FILE_LIST_NAME);
        if(fileListFile.exists())
        {
            // When the list file is present, it alone defines the dataset, and any other files in
            // the directory are not looked at here.
            return new TextFilesDataset(fileListFile);
        }
        else
        {
            // There was no FILE_LIST_NAME, so let's make a new TextFileDataset
            File[] files = dir.listFiles();

            TextFilesDataset dataset = new TextFilesDataset();
            // Every entry returned by listFiles is added under its own name and URI,
            // subdirectories included.
            for(File file : files)
            {
                dataset.addTextFile(file.getName(), file.toURI());
            }

            return dataset;
        }
    }

    @Override
    protected void writeDatasetToFiles(Dataset dataset, File destDir,
            DatasetProperties properties) throws DataIngestException {
        // The type is checked before the cast, so a dataset of the wrong type gives
        // DataIngestException rather than ClassCastException.
        if(!(dataset instanceof TextFilesDataset))
        {
            throw new DataIngestException("Dataset must be a TextFilesDataset to use the TextFilesDatasetFactory");
        }

        TextFilesDataset textFilesDataset = (TextFilesDataset) dataset;

        try {
            // An IOException from the move is wrapped together with the destination path, so the
            // error names the directory being written.
            textFilesDataset.migrateTo(destDir);
        } catch (IOException e) {
            throw new DataIngestException("Error writing to the destination directory: " + destDir.getAbsolutePath(),e);
        }
    }

    @Override
    public void initializeDataset(Dataset dataset) {
        // No initialization required for this dataset
    }

}
