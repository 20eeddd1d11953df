/*
 * Reads and writes table datasets kept as comma-separated text: a header line, a line of column
 * types, then one line per row. createDataset asks the inherited repository for a readable local
 * file and parses it through readTableDatasetFromFile, then copies the mapping, type id, name, id
 * and metadata from the properties onto the result. Ingestion starts from either a CSV URI or a
 * dataset already built, and both paths meet in ingestTableDataset. That method derives a file
 * name from the dataset name, makes sure the mapping has a target schema, writes the CSV and hands
 * the file to the repository, which must be a DatasetIngestor. Export copies the dataset to a
 * chosen path with its extension ensured.
 */
package ncsa.gis.datasets.factories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.FileDatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.datasets.properties.TableDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.util.PathUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

/**
 * <p>
 * TableDatasetFactory is used to read and write TableDataset objects.
 * </p>
 * <p>
 * For now, Table Datasets are limited to one data source: comma separated text
 * files.
 * </p>
 */
public class TableDatasetFactory extends AbstractDatasetFactory
{
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * The properties must be both FileDatasetProperties and MappedDatasetProperties, or one of the
     * casts below throws ClassCastException.
     */
    public Dataset createDataset(DatasetProperties properties,
            IProgressMonitor monitor) throws DatasetCreationException
    {
        try
        {
            FileDatasetProperties fileDatasetProperties = (FileDatasetProperties) properties;
            URI absoluteURI = repository.getRemoteDatasetURI(properties, fileDatasetProperties.getFilename(), "");
            // The repository turns the remote URI into a local file it can read, and the URI of
            // that local file is what gets parsed.
            File datasetFile = repository.getDatasetReadableFile(absoluteURI);

            MappedDatasetProperties mappedProperties = (MappedDatasetProperties) properties;
            TableDataset dataset = readTableDatasetFromFile(datasetFile.toURI(), mappedProperties);
            // The reader returns null when the extension is not "csv" or the file is missing or
            // unreadable; the IOException carries the path so the failure names the file.
            if (dataset == null)
            {
                throw new DatasetCreationException("Could not read table dataset",
                        new IOException(datasetFile.getAbsolutePath()));
            }
            dataset.setMapping(mappedProperties.getMapping());
            dataset.setTypeId(getTypeId(mappedProperties));
            dataset.setFriendlyName(properties.getName());
            dataset.setDataId(properties.getDatasetUniqueId());
            dataset.applyMetadata(properties.getMetadata());
            return dataset;
        }
        catch (URISyntaxException e)
        {
            throw new DatasetCreationException(
                    "Could not build URI for dataset", e);
        }
    }

    /**
     * Convert a CSV file into a table dataset and ingest it
     */
    public void ingestDataset(DatasetProperties properties, DataStore dataStore,
                              List<URI> uris) throws DataIngestException
    {
        // These checks repeat those in ingestTableDataset, but running them here makes a wrong
        // repository or properties type fail before any CSV is read.
        if (!(repository instanceof DatasetIngestor))
        {
            throw new DataIngestException("repository is not a DatasetIngestor");
        }

        if (!(properties instanceof TableDatasetProperties))
        {
            throw new DataIngestException("properties must be TableDatasetProperties");
        }

        // Only the first URI is used, and an empty list throws IndexOutOfBoundsException.
        URI originalDataURI = uris.get(0);
        TableDatasetProperties tableDatasetProperties = (TableDatasetProperties) properties;
        // The source file's name is stored first; ingestTableDataset later replaces it with a name
        // built from the dataset name plus ".csv".
        tableDatasetProperties.setFilename(PathUtils.getName(originalDataURI));
        // The properties are passed as the mapping source, so each header is renamed through the
        // mapping's mapFrom while the file is read.
        TableDataset tableDataset = createDatasetFromCSV(originalDataURI, tableDatasetProperties);
        if (tableDataset == null)
        {
            throw new DataIngestException("Could not read table data from " + originalDataURI);
        }
        tableDataset.setMapping(tableDatasetProperties.getMapping());
        tableDataset.remap();
        // The type id set here is the one ingestTableDataset uses to look up a schema when the
        // mapping has none.
        tableDataset.setTypeId(properties.getTypeId());
        tableDataset.setMetadata(properties.getMetadata());
        tableDataset.applyDefaultMetadata();
        ingestTableDataset(properties, tableDataset);
    }

    @Override
    public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor progress) throws DataIngestException
    {
        ingestTableDataset(properties, (TableDataset) dataset);
    }

    /**
     * Both ingest paths end here, and the steps run in order: build the file name, fix the mapping
     * on the properties, write the CSV, then pass the file to the repository.
     */
    private void ingestTableDataset(DatasetProperties properties, TableDataset dataset) throws DataIngestException
    {
        if (!(repository instanceof DatasetIngestor))
        {
            throw new DataIngestException("repository is not a DatasetIngestor");
        }

        if (!(properties instanceof TableDatasetProperties))
        {
            throw new DataIngestException("properties must be TableDatasetProperties");
        }

        DatasetIngestor repository = (DatasetIngestor) this.repository;
        try
        {
            // Each of / : * " ? becomes an underscore, '(' becomes 'd' and ')' becomes 'b'; for
            // example "a/b:c (x)" gives "a_b_c dxb", and spaces are left as they are.
            String baseFileName = properties.getName().replaceAll("/", "_")
                    .replaceAll(":", "_").replaceAll("\\*", "_").replaceAll("\"", "_").replaceAll("\\?", "_").replaceAll("\\/", "_")
                    .replaceAll("\\(", "d").replaceAll("\\)", "b");
            // The URI and the stored filename are built from the same base name and ".csv", so a
            // later createDataset resolves to the file written below.
            URI newDataURI = this.repository.getRemoteDatasetURI(properties, baseFileName, ".csv");
            TableDatasetProperties tableDatasetProperties = (TableDatasetProperties) properties;
            tableDatasetProperties.setFilename(baseFileName + ".csv");

            AttributeMap attributeMap = dataset.getMapping();
            // A dataset with no mapping gets an empty AttributeMap, so the properties still carry
            // one.
            if (attributeMap == null)
            {
                attributeMap = new AttributeMap();
            }
            // A missing target schema is looked up by the dataset's type id, and a schema lookup
            // failure is rethrown as DataIngestException.
            if (attributeMap.getTargetSchema() == null)
            {
                SchemaDescriptor schemaDescriptor;
                try
                {
                    schemaDescriptor = SchemaProvider.getSchemaDescriptor(dataset.getTypeId());
                }
                catch (SchemaCreationException e)
                {
                    throw new DataIngestException(e);
                }
                attributeMap.setTargetSchema(schemaDescriptor);
            }
            // createDataset later reads headers through this mapping, so it has to be stored
            // before the file is ingested.
            tableDatasetProperties.setMapping(attributeMap);

            File newTargetDataFile = repository.getWritableFileForIngestion(newDataURI);
            writeTableDatasetToFile(dataset, newTargetDataFile);
            // The file is written in full before it is handed over, so the repository never gets a
            // partly written file.
            repository.ingestWritableFile(newTargetDataFile, newDataURI);
        }
        catch (URISyntaxException e)
        {
            throw new DataIngestException("Could not figure out converted path", e);
        }

    }

    /**
     * Writes the layout createDatasetFromCSV reads: a header line of column names, a line of
     * column types, then one comma-joined line per row. A cell holding a comma or a double quote
     * is written in double quotes, its own double quotes doubled, as CSV has it.
     */
    private void writeTableDatasetToFile(TableDataset dataset, File tempFile)
            throws DataIngestException
    {
        FileWriter fileWriter = null;
        try
        {
            URI parentURI = PathUtils.getParent(tempFile.toURI());
            File parentDir = new File(parentURI);
            // The target file's directory may not exist yet, and mkdirs does nothing when it is
            // already there.
            parentDir.mkdirs();
            fileWriter = new FileWriter(tempFile);
            DefaultTableModel tableModel = dataset.getTableModel();
            StringBuffer oneRowBuffer = new StringBuffer(250);
            StringBuffer oneTypeBuffer = new StringBuffer(250);
            int rowCount = tableModel.getRowCount();
            int columnCount = tableModel.getColumnCount();
            for (int i = 0; i < columnCount; i++)
            {
                oneRowBuffer.append(tableModel.getColumnName(i));
                if (rowCount > 0 && tableModel.getValueAt(0, i) != null)
                {
                    // Each column's type is the class name of its value in row 0, such as
                    // "java.lang.String". With no rows, or an empty cell in row 0, the column is
                    // recorded as "String".
                    oneTypeBuffer.append(tableModel.getValueAt(0, i).getClass().getName());
                }
                else
                {
                    oneTypeBuffer.append("String");
                }
                // Only the last column leaves out the separator, so neither line ends with a
                // trailing comma.
                if (i < columnCount - 1)
                {
                    oneRowBuffer.append(",");
                    oneTypeBuffer.append(",");
                }
            }
            oneRowBuffer.append("\n");
            oneTypeBuffer.append("\n");
            fileWriter.write(oneRowBuffer.toString());
            fileWriter.write(oneTypeBuffer.toString());
            for (int i = 0; i < rowCount; i++)
            {
                StringBuffer currentRowBuffer = new StringBuffer(250);
                for (int j = 0; j < columnCount; j++)
                {
                    Object o = tableModel.getValueAt(i, j);
                    if (o == null)
                    {
                        // A null cell is logged and written as an empty field, and it is read back
                        // as an empty string.
                        logger.error("null at " + i + "," + j);
                    }
                    // escapeCsv wraps a value in quotes only when it holds a comma, quote or line
                    // break; for example a"b becomes "a""b".
                    currentRowBuffer.append(o == null ? "" : StringEscapeUtils.escapeCsv(o.toString()));
                    if (j < columnCount - 1)
                    {
                        currentRowBuffer.append(",");
                    }
                }
                currentRowBuffer.append("\n");
                fileWriter.write(currentRowBuffer.toString());
            }
            // Closing inside the try lets a failed final flush surface as DataIngestException; the
            // second close in finally has no effect on a writer that is already closed.
            fileWriter.close();
        }
        catch (URISyntaxException e1)
        {
            throw new DataIngestException(e1);
        }
        catch (IOException e)
        {
            throw new DataIngestException(e);
        }
        finally
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException e)
                {
                    logger.error(e);
                }
            }
        }
    }

    public void initializeDataset(Dataset dataset)
    {
        // no initialization required
    }

    public TableDataset readTableDatasetFromFile(URI datasetURI) throws DatasetCreationException
    {
        // Passing null mapping properties keeps the headers exactly as they appear in the file.
        return readTableDatasetFromFile(datasetURI, null);
    }
    public TableDataset readTableDatasetFromFile(URI datasetURI, MappedDatasetProperties mappedDatasetProperties) throws DatasetCreationException
    {
        String extension = MiscUtils.getFileExtension(datasetURI.getPath());
        // The extension is compared case-sensitively, so a ".CSV" file gives null, as does any
        // other extension.
        if (extension.equals("csv"))
        {
            return createDatasetFromCSV(datasetURI, mappedDatasetProperties);
        }
        else
        {
            return null;
        }
    }

    /**
     * For a CSV file, read the file and create a table dataset
     *
     * @param datasetURI URI of the file
     * @param mappedProperties properties whose mapping renames the headers, or null
     * @return the table dataset read from the file
     */
    public TableDataset createDatasetFromCSV(URI datasetURI, MappedDatasetProperties mappedProperties)
    {
        File datasetFile = null;
        // With no repository the URI is opened directly as a local file, and new File(URI) throws
        // IllegalArgumentException for a URI that is not a file: URI.
        if (repository != null)
        {
            try
            {
                datasetFile = repository.getDatasetReadableFile(datasetURI);
            }
            catch (DatasetCreationException e)
            {
                logger.error(e);
                // Failures are logged and reported as null rather than thrown, so every caller
                // checks the result for null.
                return null;
            }
        }
        else
        {
            datasetFile = new File(datasetURI);
        }
        if (!datasetFile.exists())
        {
            logger.error("file doesn't exist:" + datasetFile.getAbsolutePath());
            return null;
        }
        BufferedReader reader = null;
        TableDataset dataset = new TableDataset();
        try
        {
            reader = new BufferedReader(new FileReader(datasetFile));
            String headersLine = reader.readLine();
            if (headersLine == null)
            {
                logger.error("could not read first line of table file: " + datasetFile.getAbsolutePath());
                return null;
            }
            // Headers are split on every comma with no quote handling, so a header holding a comma
            // becomes two columns.
            String[] headers = headersLine.split(",");
            // The type line is only checked for presence and skipped, so every cell is kept as a
            // string whatever type was recorded.
            String typeLine = reader.readLine();
            if (typeLine == null)
            {
                logger.error("could not read second line of table file: " + datasetFile.getAbsolutePath());
                return null;
            }
            Vector dataModel = new Vector();
            Vector headerModel = new Vector();
            for (String header : headers)
            {
                if (mappedProperties != null)
                {
                    headerModel.add(mappedProperties.getMapping().mapFrom(header));
                }
                else
                {
                    headerModel.add(header);
                }
            }
            String line;
            while ((line = reader.readLine()) != null)
            {
                // String.split drops trailing empty strings, so a row ending in empty fields comes
                // back with fewer cells than there are headers.
                String[] splitLine = line.split(",");
                Vector model = new Vector();
                // A quoted cell holding commas is split too. Its pieces are joined again until its
                // quotes pair up, and it is then unquoted.
                String cell = null;
                for (String item : splitLine)
                {
                    cell = cell == null ? item : cell + "," + item;
                    if (!cell.startsWith("\"") || StringUtils.countMatches(cell, "\"") % 2 == 0)
                    {
                        model.add(StringEscapeUtils.unescapeCsv(cell));
                        cell = null;
                    }
                }
                // A quote left unpaired at the end of the line leaves the joined pieces pending,
                // and they are added as they stand, still quoted.
                if (cell != null)
                {
                    model.add(cell);
                }
                dataModel.add(model);
            }
            // DefaultTableModel pads short rows with nulls and cuts long rows to the number of
            // headers.
            dataset.setTableModel(new DefaultTableModel(dataModel, headerModel));
        }
        catch (FileNotFoundException e)
        {
            logger.error(e);
            return null;
        }
        catch (IOException e)
        {
            logger.error(e);
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    logger.error(e);
                }
            }
        }
        return dataset;
    }

    @Override
    public DatasetProperties createNewDatasetProperties() {
        return new TableDatasetProperties();
    }

    @Override
    public void prepareInitializedProperties(DatasetProperties properties,
            DataStore dataStore, IProgressMonitor progress) {
        // There is not a lot to do for table datasets - no discovery needs to happen
    }

    @Override
    public String getPrimaryFileExtension() {
        return "csv";
    }

    /**
     * The destination is outputPath joined with name plus the primary extension; the copy handler
     * gets the dataset, this factory and the repository, then runs under the monitor.
     */
    @Override
    public void exportDataset(SubProgressMonitor monitor,
            LocalRepository repository, Dataset dataset, String outputPath,
            String name, boolean includeSupportingData)
            throws DatasetConversionException {
        FileCopyExportHandler exporter = new FileCopyExportHandler();
        exporter.setDataset(dataset);
        File destination = new File(outputPath, ensurePrimaryFileExtension(name));
        exporter.setDestFile(destination);
        exporter.setFactoryForDataset(this);
        exporter.setRepository(repository);
        exporter.handle(monitor);
    }
}
