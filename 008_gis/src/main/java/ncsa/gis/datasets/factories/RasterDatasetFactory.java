/*
 * Converts raster input into ASCII grid files, stores them through the repository and rebuilds
 * RasterDataset objects from the stored files. Ingestion takes one of two routes. An in-memory
 * GridCoverage can be written by the GeoTools ArcGrid writer into a file the repository hands out.
 * Alternatively, an uploaded text file is recognised by its first line as a Seismic point list, an
 * ncols grid or an x y value point list, and is rewritten as a grid with every value scaled by a
 * unit conversion factor taken from standard metadata. createDataset later reads the stored file
 * back and attaches properties and a style. All paths go through the inherited repository, which
 * must also be a DatasetIngestor for ingestion.
 */
package ncsa.gis.datasets.factories;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.SchemaProvider;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.datasets.properties.RasterDatasetProperties;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.exceptions.UnknownGeometryException;
import ncsa.gis.geometries.GeometryUtil;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.units.UnitUtil;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.util.PathUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.coverage.grid.io.AbstractGridFormat;
import org.geotools.data.DataStore;
import org.geotools.gce.arcgrid.ArcGridFormat;
import org.geotools.gce.arcgrid.ArcGridWriteParams;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.coverage.grid.GridCoverageWriter;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.operation.TransformException;

/**
 * Class RasterDatasetFactory provides the methods required to create, ingest,
 * and initialize raster datasets
 */
public class RasterDatasetFactory extends AbstractDatasetFactory {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Shared by every instance of the factory and created on the first getFormat call.
	 */
	private static ArcGridFormat format = null;

	protected static ArcGridFormat getFormat() {
		if (format == null) {
			format = new ArcGridFormat();
		}
		return format;
	}

	/**
	 * The GRASS flag is switched off and band 0 is chosen as the only source band. The writer is
	 * disposed in a finally block, so it is released even when write throws. IOExceptions come
	 * back wrapped as DataIngestException.
	 */
	protected void writeGridCoverageToFile(GridCoverage coverage,
			File outputFile) throws DataIngestException {
		if (getFormat() == null) {
			throw new DataIngestException(
					"GridFormatFinder can't find ArcGrid format to write");
		}

		GridCoverageWriter writer;
		try {
			writer = getFormat().getWriter(outputFile);

			ParameterValueGroup params = writer.getFormat()
					.getWriteParameters();
			params.parameter("GRASS").setValue(false);
			ArcGridWriteParams arcgridParams = new ArcGridWriteParams();
			// A new int array holds zero, so this one-element array selects the first band.
			int[] bands = new int[1];
			arcgridParams.setSourceBands(bands);
			params.parameter(
					AbstractGridFormat.GEOTOOLS_WRITE_PARAMS.getName()
							.toString()).setValue(arcgridParams);
			// Only these two parameters reach write; any other entries in the group keep the
			// format defaults.
			GeneralParameterValue[] wp = new GeneralParameterValue[2];
			wp[0] = params.parameter("GRASS");
			wp[1] = params.parameter(AbstractGridFormat.GEOTOOLS_WRITE_PARAMS
					.getName().toString());
			try {
				writer.write(coverage, wp);
			} finally {
				writer.dispose();
			}
		} catch (IOException e) {
			throw new DataIngestException(e);
		}
	}

	/**
	 * Checks in order that the repository can ingest, that the properties are
	 * RasterDatasetProperties and that the dataset is a RasterDataset, and throws on the first
	 * that fails. It then derives the target URI from the feature type name, writes the coverage
	 * into the writable file and asks the repository to ingest it. Afterwards it fills in the
	 * location and the schema mapping.
	 */
	public void ingestDataset(DatasetProperties props, Dataset dataset,
			IProgressMonitor monitor) throws DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("Repository is not writable");
		}
		if (!(props instanceof RasterDatasetProperties)) {
			throw new DataIngestException(
					"Properties must be RasterDatasetProperties");
		}
		if (!(dataset instanceof RasterDataset)) {
			throw new DataIngestException("Dataset must be RasterDataset");
		}

		RasterDatasetProperties gProps = (RasterDatasetProperties) props;
		RasterDataset rds = (RasterDataset) dataset;
		DatasetIngestor ing = (DatasetIngestor) repository;

		try {
			// The empty third argument is passed unchanged to the repository's URI builder.
			URI ps = repository.getRemoteDatasetURI(props,
					gProps.getFeatureTypeName(), "");
			File f = ing.getWritableFileForIngestion(ps);

			// The file must be completely written before ingestWritableFile takes it over.
			writeGridCoverageToFile(rds.getGridCoverage(), f);

			ing.ingestWritableFile(f, ps);

			// Set data id and other info
			URI locationUri = PathUtils.getParent(PathUtils.getParent(ps));
			String location = locationUri.toString();
			// An existing location is kept; only a null one is filled in.
			if (dataset.getDataId().getLocation() == null)
				dataset.getDataId().setLocation(location);
			if (props.getDatasetUniqueId().getLocation() == null)
				props.getDatasetUniqueId().setLocation(location);

			// The target schema is looked up by the dataset's type id, so createDataset can later
			// read it back through getMapping().getTargetSchema().
			AttributeMap mapping = new AttributeMap();
			mapping.setTargetSchema(SchemaProvider.getSchemaDescriptor(dataset
					.getTypeId()));
			gProps.setMapping(mapping);
			gProps.setAttribs(rds.getAttributes());
		} catch (URISyntaxException e) {
			throw new DataIngestException(e);
		} catch (SchemaCreationException e) {
			throw new DataIngestException(e);
		}
	}

	/**
	 * Reports 5 of 100 work units at the start and 15 more at the end, then calls done. The cast
	 * throws ClassCastException if the properties are not GIS properties. Read and URI errors are
	 * logged and rethrown as DatasetCreationException.
	 */
	public Dataset createDataset(DatasetProperties properties,
			IProgressMonitor monitor) throws DatasetCreationException {
		monitor.beginTask(
				ncsa.gis.Messages.getString("RasterDatasetFactory.0"), 100); //$NON-NLS-1$
		try {
			monitor.worked(5);
			GISDatasetProperties props = (GISDatasetProperties) properties;
			URI ps = repository.getRemoteDatasetURI(properties,
					props.getFeatureTypeName(), "");
			File f = repository.getDatasetReadableFile(ps);
			URL asciiUrl = f.toURI().toURL();
			RasterDataset g = new RasterDataset();
			initRasterDataset(g, asciiUrl, f, props, monitor);
			// Must run after initRasterDataset, because the style lookup uses the type id set
			// there.
			initDatasetStyle(g);
			monitor.worked(15);
			monitor.done();
			return g;
		} catch (IOException e) {
			logger.error("Could not read raster data", e); //$NON-NLS-1$
			throw new DatasetCreationException("Could not read raster data", e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			logger.error("Could not read raster data", e); //$NON-NLS-1$
			throw new DatasetCreationException("Could not read raster data", e); //$NON-NLS-1$
		}
	}

	/**
	 * Copies name, ids, metadata and attributes from the properties onto the dataset. props must
	 * be RasterDatasetProperties and must have a mapping with a target schema, or the casts and
	 * calls throw.
	 */
	protected void initRasterDataset(RasterDataset dataset, URL url, File f,
			GISDatasetProperties props, IProgressMonitor monitor)
			throws DatasetCreationException, IOException {
		dataset.setRasterUrl(url);
		dataset.setFriendlyName(props.getName());
		dataset.setDataId(props.getDatasetUniqueId());
		dataset.setTypeId(props.getMapping().getTargetSchema().getId());
		dataset.setFeatureGeometryType("Raster"); //$NON-NLS-1$
		dataset.setMetadata(props.getMetadata());
		// HACK: should this keep all the attributes from the file?
		logger.debug("Number of Attributes: " //$NON-NLS-1$
				+ ((RasterDatasetProperties) props).getAttribs().size());
		dataset.setAttribs(((RasterDatasetProperties) props).getAttribs());
	}

	/**
	 * A style registered for the dataset's schema takes priority; otherwise the default style for
	 * the "Raster" geometry type is used.
	 */
	protected void initDatasetStyle(RasterDataset dataset) {
		Style s = StyleProvider.retrieveStyleForSchema(dataset.getTypeId());
		if (s != null)
			dataset.setStyle(s);
		else
			dataset.setStyle(createStyle(dataset.getFeatureGeometryType()));
	}

	/**
	 * Does nothing for raster datasets.
	 */
	public void prepareInitializedProperties(DatasetProperties props,
			DataStore store, IProgressMonitor monitor) {
	}

	/**
	 * Does nothing for raster datasets.
	 */
	public void initializeDataset(Dataset d) {
	}

	/**
	 * Removes the leading letters and the blanks after them before parsing, so "cellsize 0.5"
	 * yields 0.5. At end of input readLine returns null and the call throws NullPointerException.
	 */
	private double parseDoubleFromReader(BufferedReader reader)
			throws IOException {
		return Double.parseDouble(reader.readLine().replaceFirst(
				"[a-zA-Z]*[ \\t]*", "")); //$NON-NLS-1$ $NON-NLS-2$
	}

	/**
	 * Same stripping as parseDoubleFromReader; "ncols 4" yields 4.
	 */
	private int parseIntFromReader(BufferedReader reader) throws IOException {
		return Integer.parseInt(reader.readLine().replaceFirst(
				"[a-zA-Z]*[ \\t]*", "")); //$NON-NLS-1$ $NON-NLS-2$
	}

	/**
	 * Reads the first five header lines strictly in the order ncols, nrows, xllcorner, yllcorner,
	 * cellsize. For example, ncols 4, nrows 3, xllcorner 10, yllcorner 20 and cellsize 0.5 give
	 * grid range 0,0,4,3 and an envelope at 10,20 of width 2 and height 1.5.
	 */
	private GridGeometry2D getGeomFromRasterFile(File asciiFile)
			throws DatasetCreationException {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					asciiFile));
			int ncols = parseIntFromReader(reader);
			int nrows = parseIntFromReader(reader);
			double xllcorner = parseDoubleFromReader(reader);
			double yllcorner = parseDoubleFromReader(reader);
			double cellsize = parseDoubleFromReader(reader);
			final Rectangle range = new Rectangle(0, 0, ncols, nrows);
			Rectangle2D.Double env = new Rectangle2D.Double(xllcorner,
					yllcorner, ncols * cellsize, nrows * cellsize);
			return new GridGeometry2D(range, env);
		} catch (FileNotFoundException e) {
			throw new DatasetCreationException(e);
		} catch (IOException e) {
			throw new DatasetCreationException(e);
		}
	}

	/**
	 * Only the first URI in the list is used, and an empty list throws. The result is written to
	 * the path the repository derives from the stored original. Text files are converted with unit
	 * scaling; any other file is moved to the converted directory unchanged.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore store,
			List<URI> inputFilesPS) throws DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor"); //$NON-NLS-1$
		}
		DatasetIngestor ing = (DatasetIngestor) repository;

		URI remoteUri = inputFilesPS.get(0);
		ColumnMetadata value = null;
		// The uploaded dataset's own metadata for column "value" supplies the original unit;
		// without metadata no conversion is attempted.
		TableMetadata metadata = (TableMetadata) properties.getMetadata();
		if (metadata != null)
			value = metadata.getDataForColumn("value"); //$NON-NLS-1$
		try {

			URI psOut = repository
					.getRemoteURIFromStoredOriginal(properties, remoteUri);
			File outputFileLocal = ing.getWritableFileForIngestion(psOut);

			File fSrc = repository.getDatasetReadableFile(remoteUri);

			if (MiscUtils.isAsciiTextFile(fSrc)) {

				BufferedReader reader = new BufferedReader(new FileReader(fSrc));
				try {
				String firstLine;

				// The first line picks the format below. The reader is now past it, so only the
				// ArcInfo path receives it again.
				firstLine = reader.readLine();
				logger.debug("First Line: " + firstLine); //$NON-NLS-1$
				// Check if it's Rix style raster and do it this way
				// instead of the approach we use for the USGS raster

				URI outputURI = outputFileLocal.toURI();

				Metadata globalMetadata = MetadataFactory
						.getStandardMetadataForSchema(properties.getTypeId());
				ColumnMetadata mainMetadata = null;
				// A rate of 1 leaves values as they are; it changes only when both metadata
				// sources describe "value" and the standard unit is known.
				float conversionRate = 1;
				if (globalMetadata != null
						&& globalMetadata instanceof TableMetadata) {
					TableMetadata tMetadata = (TableMetadata) globalMetadata;

					mainMetadata = tMetadata.getDataForColumn("value"); //$NON-NLS-1$
					if (mainMetadata != null && value != null) {
						// oldUnit is captured before applyMetadata overwrites the dataset's unit
						// with the standard one.
						String oldUnit = value.getUnit();
						String newUnit = mainMetadata.getUnit();
						if (newUnit != null) {
							value.applyMetadata(mainMetadata);
							try {
								conversionRate = (float) UnitUtil
										.findConversionFactor(oldUnit, newUnit);
							} catch (BadUnitException e) {
								logger
										.warn("could not convert unit " + oldUnit //$NON-NLS-1$
												+ " to " + newUnit); //$NON-NLS-1$
								// Set it back to the original unit
								try {
									value.setUnit(oldUnit);
								} catch (BadUnitException e1) {
									logger
											.error("should never reach here....could not reset unit back to original unit"); //$NON-NLS-1$
								}
								conversionRate = 1;
							}
						}
					}
				}

				// Lines starting with "Seismic" take the point-list path that snaps points to a
				// fixed grid, "ncols"/"NCOLS" lines are already a grid, and anything else is read
				// as x y value lines.
				if (firstLine.startsWith("Seismic")) { //$NON-NLS-1$
					ingestRixRaster(reader, outputURI, conversionRate);

					// Check if it's Arc Info
				} else if (firstLine.startsWith("ncols") //$NON-NLS-1$
						|| firstLine.startsWith("NCOLS")) { //$NON-NLS-1$
					ingestArcInfoRaster(firstLine, reader, outputURI,
							conversionRate);

					// If it's not Rix or ArcInfo then default to USGS
				} else {
					ingestUSGSRaster(reader, outputURI, conversionRate);
				}
				// Records the abbreviation of whatever unit the "value" column ended with, either
				// the standard one or the restored original.
				if (value != null) {
					String newUnit = UnitUtil.unitStandardAbbrev(value
							.getUnit());
					RasterDatasetProperties gProps = (RasterDatasetProperties) properties;
					gProps.setAttrib("units", newUnit); //$NON-NLS-1$
				}
				} finally {
					// The Rix and USGS paths close the reader themselves; closing a BufferedReader
					// a second time has no effect.
					reader.close();
				}
				// Runs only after the output file is written and the input reader is closed.
				ing.ingestWritableFile(outputFileLocal, psOut);
			} else {
				logger
						.error("Could not convert units because the file is zipped...."); //$NON-NLS-1$
				ing.moveToConvertedDir(properties, remoteUri);
			}
		} catch (FileNotFoundException e) {
			throw new DataIngestException(e);
		} catch (IOException e) {
			throw new DataIngestException(e);
		} catch (URISyntaxException e) {
			throw new DataIngestException(
					"Could not figure out converted path", e); //$NON-NLS-1$
		} catch (DatasetCreationException e) {
			throw new DataIngestException(
					"Could not read file from SAM", e); //$NON-NLS-1$
		}
	}

	/**
	 * Copies the grid, scaling each data value. The first line plus the next five header lines are
	 * copied with commas turned into dots, so "cellsize 0,5" becomes "cellsize 0.5". All remaining
	 * lines are buffered in memory before the output is built in one StringBuffer.
	 */
	private void ingestArcInfoRaster(String firstLine, BufferedReader reader,
			URI localOutputURI, float conversionRate)
			throws DatasetCreationException, IOException {
		int i;
		ArrayList<String> restOfFile = new ArrayList<String>();
		String str;
		PrintWriter pw = null;

		pw = new PrintWriter(new BufferedWriter(new FileWriter(localOutputURI
				.getPath())));
		try {

		String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$

		String space = " "; //$NON-NLS-1$

		String currentLine = firstLine;
		StringBuffer outputBuf = new StringBuffer(currentLine + lineSep);

		// **** ADD HEADER Info****
		for (i = 0; i < 5; i++) {
			currentLine = reader.readLine();
			currentLine = currentLine.replaceAll(",", "."); //$NON-NLS-1$ $NON-NLS-2$
			outputBuf.append(currentLine + lineSep);
		}
		// *************************

		// Read in rest of file and save into ArrayList
		while ((str = reader.readLine()) != null) {
			restOfFile.add(str);
		}

		// Read in rest of File processeing all columns at the same time;
		// the first remaining line is always processed and then removed
		for (i = 0; i < restOfFile.size(); i = 0) {
			StringTokenizer st = new StringTokenizer(restOfFile.get(i));
			while (st.hasMoreElements()) {
				// Each token is scaled and rounded to three decimals; "12.34567" with a rate of 2
				// gives 24.69134, written as 24.691.
				float value = roundFloat(parse(st.nextToken())
						* (conversionRate), 3);
				String sep = space;
				if (!st.hasMoreElements()) {
					// Since i is 0, this holds only when one line remains. The last value of the
					// file is therefore followed by a space, and every other line ends with the
					// line separator.
					if (i == restOfFile.size() - 1)
						sep = " "; //$NON-NLS-1$
					else
						sep = lineSep;
				}
				outputBuf.append(value + sep);
			}
			restOfFile.remove(i);
		}
		pw.write(outputBuf.toString());
		pw.flush();
		} finally {
			pw.close();
		}

	}

	/**
	 * Each remaining line must hold at least three tokens, x y value; fewer throws
	 * NoSuchElementException. The lower-left corner is the smallest x and the smallest y. ncols is
	 * found by stepping until x repeats its first value: x values -100, -99.5, -99, -100 stop at
	 * index 3 with ncols 3. Twelve lines then give nrows 12 / 3 = 4.
	 */
	private void ingestUSGSRaster(BufferedReader reader, URI localOutputURI,
			float conversionRate) throws IOException {

		int ncols = 1;
		int nrows = 1;

		float xllcorner = 0;
		float yllcorner = 0;
		int noDataValue = -9999;
		// Only logged; writeNewRaster works out the cell size it writes from the coordinates.
		float cellsize = 0;

		ArrayList<String> restOfFile = new ArrayList<String>();

		String str;
		PrintWriter pw = null;

		while ((str = reader.readLine()) != null) {
			restOfFile.add(str);
		}

		float[] xCoor = new float[restOfFile.size()];
		float[] yCoor = new float[restOfFile.size()];
		float[] val = new float[restOfFile.size()];

		// Loop through non converted values and convert
		for (int i = 0; i < restOfFile.size(); i++) {
			StringTokenizer st = new StringTokenizer(restOfFile.get(i));
			xCoor[i] = parse(st.nextToken());
			yCoor[i] = parse(st.nextToken());
			val[i] = parse(st.nextToken());
			val[i] = ((val[i]) * conversionRate);
		}

		xllcorner = xCoor[0];
		yllcorner = yCoor[0];

		// Find Smallest x,y
		for (int i = 1; i < xCoor.length; i++) {
			if (xllcorner > xCoor[i])
				xllcorner = xCoor[i];
			if (yllcorner > yCoor[i])
				yllcorner = yCoor[i];
		}

		boolean findXInterval = false;
		int count = 1;
		double firstXCoordinate = xCoor[0];
		while (!findXInterval) {
			if (firstXCoordinate != xCoor[count])
				ncols++;
			else
				findXInterval = true;
			count++;
		}
		nrows = restOfFile.size() / ncols;

		// VERIFY DATA
		logger.debug("ncols: " + ncols); //$NON-NLS-1$
		logger.debug("nrows: " + nrows); //$NON-NLS-1$
		logger.debug("xllcorner: " + xllcorner); //$NON-NLS-1$
		logger.debug("yllcorner: " + yllcorner); //$NON-NLS-1$
		logger.debug("cellsize: " + cellsize); //$NON-NLS-1$
		logger.debug("NODATA_value: " + noDataValue); //$NON-NLS-1$

		// Closing here ends reading before the output file is opened.
		reader.close();
		restOfFile.clear();
		restOfFile = null;

		pw = new PrintWriter(new BufferedWriter(new FileWriter(localOutputURI
				.getPath())));

		writeNewRaster(ncols, nrows, xllcorner, yllcorner, noDataValue, xCoor,
				yCoor, val, pw);

		pw.flush();
		pw.close();

	}

	/**
	 * Values are keyed by their coordinates rounded to three decimals, so lookups must produce the
	 * same rounded strings. Rows are written from the largest y downward and columns from
	 * xllcorner rightward, stepping one cell each time and rounding again. Any grid point with no
	 * matching input gets 0 and a warning.
	 */
	private void writeNewRaster(int ncols, int nrows, float xllcorner,
			float yllcorner, int noDataValue, float[] xCoor, float[] yCoor,
			float[] val, PrintWriter pw) throws IOException {
		// Standard Headers::::
		final String ncolsStr = "ncols"; //$NON-NLS-1$
		final String nrowsStr = "nrows"; //$NON-NLS-1$
		final String xllcornerStr = "xllcorner"; //$NON-NLS-1$
		final String yllcornerStr = "yllcorner"; //$NON-NLS-1$
		final String cellsizeStr = "cellsize"; //$NON-NLS-1$
		final String noDataValueStr = "NODATA_value"; //$NON-NLS-1$

		// Create HashTable with x,y as key and value
		Map<String, Float> hashMap = new HashMap<String, Float>();
		for (int i = 0; i < xCoor.length; i++) {
			String key = Float.toString(roundFloat(xCoor[i], 3))
					+ "," + Float.toString(roundFloat(yCoor[i], 3)); //$NON-NLS-1$
			hashMap.put(key, val[i]);
		}
		// Sorting after the map is built keeps each x,y,value triple intact in the keys; the
		// sorted copy only serves to find the largest y. The caller's array is reordered in place.
		Arrays.sort(yCoor);
		// The cell size is the absolute difference of the first two x coordinates.
		// For -100.0 and -99.5 it is 0.5.
		float cellSize = Math.abs(xCoor[1] - xCoor[0]);

		// Build output string
		StringBuffer outputBuf = new StringBuffer();
		// Add header
		outputBuf.append(ncolsStr + " " + ncols); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(nrowsStr + " " + nrows); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(xllcornerStr + " " + xllcorner); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(yllcornerStr + " " + yllcorner); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(cellsizeStr + " " + cellSize); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(noDataValueStr + " " + noDataValue); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$

		// Add Values
		float xRun = xllcorner;
		// The top row starts at the largest y, matching the top-down row order of the grid body.
		float yRun = roundFloat(yCoor[yCoor.length - 1], 3);
		int charCount = 0;
		for (int j = 0; j < nrows; j++) {
			float xRunRound = roundFloat(xllcorner, 3);
			for (int k = 0; k < ncols; k++) {
				String key = Float.toString(xRunRound) + ",";//$NON-NLS-1$
				key += Float.toString(yRun);
				Float d = hashMap.get(key);
				if (d == null) {
					logger
							.warn("Check the grid size of your raster to make sure it is perfectly even"); //$NON-NLS-1$
					logger
							.warn("we are comparing floats so the grid must be evenly spaced."); //$NON-NLS-1$
					logger
							.debug("x,y of point we are trying to find: " + xRunRound + ", " + yRun); //$NON-NLS-1$ //$NON-NLS-2$
					logger
							.warn("We are setting that point to 0"); //$NON-NLS-1$
					d = new Float(0);
				}
				outputBuf.append(d.floatValue());

				// After the first value comes a space; after that, a line separator follows each
				// value whose running count is a multiple of 8 (the 9th, 17th and so on),
				// independent of row boundaries.
				if (charCount == 0) {
					outputBuf.append(" "); //$NON-NLS-1$
				} else if (charCount % 8 == 0) {
					String newline = System.getProperty("line.separator"); //$NON-NLS-1$
					outputBuf.append(newline);
				} else {
					outputBuf.append(" "); //$NON-NLS-1$
				}
				charCount++;
				// Re-rounding each step keeps the key in the same three-decimal form used when the
				// map was filled.
				xRunRound = roundFloat(xRunRound + cellSize, 3);
			}
			yRun = roundFloat(yRun - cellSize, 3);
		}
		pw.write(outputBuf.toString());
		outputBuf = null;
	}

	/**
	 * Rounds half up to the given number of decimals. BigDecimal sees the exact binary value of
	 * the float, so 1.23456f becomes 1.235. A decimal that only looks like a tie may round down.
	 */
	public float roundFloat(float unrounded, int precision) {
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return rounded.floatValue();
	}

	/**
	 * Reads "a b value" lines after six more skipped lines and resamples them onto a grid with a
	 * fixed cell size of 0.06666664. The header's xllcorner comes from the minimum of the second
	 * column and yllcorner from the minimum of the first, each moved out by three cells. The
	 * maxima get the same three-cell margin. ncols and nrows are the spans divided by the cell
	 * size, truncated to int.
	 */
	private void ingestRixRaster(BufferedReader reader, URI localOutputURI,
			float conversionRate) throws IOException {
		// Standard Headers::::
		final String ncolsStr = "ncols"; //$NON-NLS-1$
		final String nrowsStr = "nrows"; //$NON-NLS-1$
		final String xllcornerStr = "xllcorner"; //$NON-NLS-1$
		final String yllcornerStr = "yllcorner"; //$NON-NLS-1$
		final String cellsizeStr = "cellsize"; //$NON-NLS-1$
		final String noDataValueStr = "NODATA_value"; //$NON-NLS-1$
		float xllcorner = -999;
		float yllcorner = -999;
		int noDataValue = -9999;
		float cellsize = (float) 0.06666664;
		float maxX = -999;
		float maxY = -999;
		int ncols = 1;
		int nrows = 1;

		ArrayList<String> stringTokens = new ArrayList<String>();

		// Take out first 6 useless lines
		String str;
		str = reader.readLine();
		str = reader.readLine();
		str = reader.readLine();
		str = reader.readLine();
		str = reader.readLine();
		str = reader.readLine();

		while ((str = reader.readLine()) != null) {
			stringTokens.add(str);
		}

		float[] xCoor = new float[stringTokens.size()];
		float[] yCoor = new float[stringTokens.size()];
		float[] val = new float[stringTokens.size()];

		// Loop through non converted values and convert
		for (int i = 0; i < stringTokens.size(); i++) {
			StringTokenizer st = new StringTokenizer(stringTokens
					.get(i));
			xCoor[i] = parse(st.nextToken());
			yCoor[i] = parse(st.nextToken());
			val[i] = parse(st.nextToken());
			val[i] = ((val[i]) * conversionRate);
		}

		yllcorner = yCoor[0];
		xllcorner = xCoor[0];
		maxX = yCoor[0];
		maxY = xCoor[0];
		// Find Smallest x,y
		for (int i = 1; i < xCoor.length; i++) {
			if (yllcorner > yCoor[i]) {
				yllcorner = yCoor[i];
			}
			if (xllcorner > xCoor[i]) {
				xllcorner = xCoor[i];
			}
			if (maxX < yCoor[i]) {
				maxX = yCoor[i];
			}
			if (maxY < xCoor[i]) {
				maxY = xCoor[i];
			}
		}

		float minX = xllcorner;
		// minX keeps the first-column minimum, because xllcorner is reassigned here before
		// yllcorner needs it.
		xllcorner = (yllcorner - (3 * cellsize));
		yllcorner = (minX - (3 * cellsize));
		maxX = maxX + (3 * cellsize);
		maxY = maxY + (3 * cellsize);
		double diffX = Math.abs(maxX - xllcorner);
		double diffY = Math.abs(maxY - yllcorner);
		ncols = (int) (diffX / cellsize);
		nrows = (int) (diffY / cellsize);

		reader.close();
		stringTokens.clear();
		stringTokens = null;

		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
				localOutputURI.getPath())));

		// Write Header
		StringBuffer outputBuf = new StringBuffer();
		outputBuf.append(ncolsStr + " " + ncols); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(nrowsStr + " " + nrows); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(xllcornerStr + " " + xllcorner); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(yllcornerStr + " " + yllcorner); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(cellsizeStr + " " + cellsize); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$
		outputBuf.append(noDataValueStr + " " + noDataValue); //$NON-NLS-1$
		outputBuf.append(System.getProperty("line.separator")); //$NON-NLS-1$

		// Add Values
		float xRun = xllcorner;
		float yRun = maxY;
		int charCount = 0;
		// yRun starts at maxY unrounded and is rounded on every step down; xRunRound restarts at
		// the rounded xllcorner for each row.
		for (int j = 0; j < nrows; j++) {
			float xRunRound = roundFloat(xllcorner, 3);
			for (int k = 0; k < ncols; k++) {
				double d = 0;
				try {
					// The second column is passed as the first array, matching the header's use of
					// it for x. A TransformException leaves the cell at 0 and is only logged at
					// debug level.
					d = findClosest(yCoor, xCoor, val, xRunRound, yRun);
				} catch (TransformException e) {
					logger.debug(e);
				}
				outputBuf.append(d);

				if (charCount == 0) {
					outputBuf.append(" "); //$NON-NLS-1$
				} else if (charCount % 8 == 0) {
					String newline = System.getProperty("line.separator"); //$NON-NLS-1$
					outputBuf.append(newline);
				} else {
					outputBuf.append(" "); //$NON-NLS-1$
				}
				charCount++;
				xRunRound = roundFloat(xRunRound + cellsize, 3);
			}
			yRun = roundFloat(yRun - cellsize, 3);
		}
		pw.write(outputBuf.toString());
		pw.flush();
		pw.close();
	}

	/**
	 * An exact match on absolute coordinates returns at once, so the sign of a coordinate is
	 * ignored. Otherwise every point within 0.0933333 on both axes is a candidate. With none the
	 * result is 0, and with one its value is returned. Among several, the smallest great-circle
	 * distance wins, and the earlier index keeps ties because the comparison is strict.
	 */
	public double findClosest(float[] latArray, float[] longArray,
			float[] value, float xRunRound, float yRun)
			throws TransformException {

		// Find closest point ****************************
		int minIndex = 0;
		float col;
		float row;
		List<Object> minList = new LinkedList<Object>();
		// loop through the 1st time to find exact x,y
		for (int j = 0; j < latArray.length; j++) {
			col = Math.abs(latArray[j]);
			row = Math.abs(longArray[j]);
			if ((col == Math.abs(xRunRound)) && (row == Math.abs(yRun))) {
				return value[j];
			}
		}
		// get all points that are within 3 points of the exact
		// x,y point
		for (int j = 0; j < latArray.length; j++) {
			double latRound = Math.abs(latArray[j]);
			double longRound = Math.abs(longArray[j]);
			if ((Math.abs(latRound - Math.abs(xRunRound)) < .0933333)
					&& (Math.abs(longRound - Math.abs(yRun)) < .0933333)) {
				minList.add(new Integer(j));
			}
		}
		if (minList.size() == 0)
			return 0;
		else if (minList.size() == 1)
			return value[((Integer) minList.get(0)).intValue()];
		else {
			// take min of minList and find closest to the x,y
			// point
			minIndex = ((Integer) minList.get(0)).intValue();
			double minValue = findDistance(latArray[minIndex],
					longArray[minIndex], xRunRound, yRun);
			for (int i = 1; i < minList.size(); i++) {
				int candidate = ((Integer) minList.get(i)).intValue();
				double dist = findDistance(latArray[candidate], longArray[candidate],
						xRunRound, yRun);
				if (minValue > dist) {
					minValue = dist;
					minIndex = candidate;
				}
			}
		}
		// ***********************************************
		return value[minIndex];
	}

	/**
	 * Great-circle distance on the WGS84 ellipsoid through GeoTools; the metre result is divided
	 * by 1000, so 2500 m returns 2.5.
	 */
	private double findDistance(float x2, float y2, float xRunRound, float yRun)
			throws TransformException {

		double distance = 0;
		DefaultGeographicCRS crs = new DefaultGeographicCRS(
				DefaultGeographicCRS.WGS84);
		Coordinate a = new Coordinate(x2, y2);
		distance = JTS.orthodromicDistance(a, new Coordinate(xRunRound, yRun),
				crs);

		// Converted to Kilometers
		distance = distance / 1000;
		return distance;
	}

	// -------------------------------------------------------------------
	// FACTORY METHODS
	// -------------------------------------------------------------------

	public DatasetProperties createNewDatasetProperties() {
		return new RasterDatasetProperties();
	}

	/**
	 * Parses properties from the stream and attaches this factory's repository. XML parse failures
	 * are wrapped as DatasetCreationException.
	 */
	@Override
	public DatasetProperties createDatasetProperties(InputStream in)
			throws DatasetCreationException {
		try {
			RasterDatasetProperties props = new RasterDatasetProperties(in);
			props.setRepository(repository);
			return props;
		} catch (DocumentException e) {
			throw new DatasetCreationException(e);
		}
	}

	public String getPrimaryFileExtension() {
		return "asc"; //$NON-NLS-1$
	}

	/**
	 * Falls back to an empty default style when the geometry type has no known default style.
	 */
	private Style createStyle(String geometryType) {
		StyleBuilder builder = new StyleBuilder();
		try {
			return GeometryUtil.getDefaultStyle(geometryType);
		} catch (UnknownGeometryException e) {
			return builder.createStyle();
		}
	}

	/**
	 * Copies the stored dataset to destFilePath, with the file name given the "asc" extension if
	 * it lacks it. The copy is done by a FileCopyExportHandler bound to this factory and the local
	 * repository.
	 */
	public void exportDataset(SubProgressMonitor progressMonitor,
			LocalRepository localRepositoryManager, Dataset dataset,
			String destFilePath, String destFileName,
			boolean exportLinkedFeatures) throws DatasetConversionException {
		FileCopyExportHandler handler = new FileCopyExportHandler();
		handler.setDataset(dataset);
		File exportFile = new File(destFilePath, ensurePrimaryFileExtension(destFileName));
		handler.setDestFile(exportFile);
		handler.setFactoryForDataset(this);
		handler.setRepository(localRepositoryManager);
		handler.handle(progressMonitor);
	}

	/**
	 * Delegates parsing to the multi-locale float parser, so both dot and comma decimals can be
	 * read; unparsable text throws NumberFormatException.
	 */
	private float parse(String string) throws NumberFormatException {
			return MiscUtils.parseMultiLocaleFloat(string);
	}


}
