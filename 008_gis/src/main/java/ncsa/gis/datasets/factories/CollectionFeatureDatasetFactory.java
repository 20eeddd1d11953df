/*
 * Builds and stores collections of shapefile datasets, where children are named collection-0,
 * collection-1 and so on and a per-child property table is kept as XML under
 * /converted/propsTable.txt below the collection's location. The DataStore form of ingestDataset
 * unpacks a zip of child shapefiles into a temp directory and makes one child per .shp file
 * through ShapefileDatasetFactory. It then hands the assembled collection to the other
 * ingestDataset, which writes the table and stores each child under its collection-i name.
 * createDataset later rebuilds the collection from those same names, matching table row i to child
 * i.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.properties.CollectionDatasetProperties;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.MiscUtils;
import ncsa.gis.util.SchemaUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;

import org.geotools.styling.Style;

public class CollectionFeatureDatasetFactory extends AbstractDatasetFactory {
	
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Appended both to the collection's repository location and to the temp directory of an
	 * unpacked zip, so reading and writing find the table at the same relative path.
	 */
	private static final String PROPS_TABLE_FILENAME =
		"/converted/propsTable.txt";
	/**
	 * Feature type name prefix for child i; createDataset and ingestDataset must build the same
	 * collection-i names.
	 */
	private static final String COLLECTION_PREFIX = "collection-";

	public Dataset createDataset(DatasetProperties properties,
								  IProgressMonitor monitor)
												throws DatasetCreationException {
		if (!(properties instanceof CollectionDatasetProperties)) {
			throw new DatasetCreationException("Properties must " +
					"CollectionDatasetProperties");
		}

		CollectionDatasetProperties collectionProperties =
			(CollectionDatasetProperties)properties;
		// The stored count decides how many children are loaded and how many progress units the
		// monitor gets, one per child.
		int numberDatasets = collectionProperties.getNumberOfDatasets();
		monitor.beginTask(Messages.getString("CollectionFeatureDatasetFactory.LoadingCollectionDataset"), //$NON-NLS-1$
				numberDatasets);

		

		// One properties object built from the child example is reused for every child, with only
		// the feature type name changed per iteration.
		GISDatasetProperties childProperties =
			new GISDatasetProperties(
					collectionProperties.getChildExampleProperties());

		
		CollectionFeatureDataset collectionDataset =
			new CollectionFeatureDataset();
		List<Map<String, String>> propertiesList = null;
		try {
			// A bad URI is only logged, which leaves the list null so every child is added without
			// row properties.
			propertiesList = readCollectionProperties(repository
				                         .getDatasetReadableFile(new URI(
						properties.getDatasetUniqueId().getLocation()
						+ PROPS_TABLE_FILENAME)));
		} catch (URISyntaxException e1) {
			logger.error("Could not read collectionPropsTable "
				         + properties.getDatasetUniqueId().getLocation(), e1);
		}
		ShapefileDatasetFactory factory = new ShapefileDatasetFactory();
		factory.setRepository(repository);
		for (int i = 0; i < numberDatasets; i++) {
			
			IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
			childProperties.setFeatureTypeName(COLLECTION_PREFIX + i);
			Dataset newDataset = factory.createDataset(childProperties,
					childMonitor);
			newDataset.setFriendlyName(properties.getName());
			// Each child keeps the parent's key and gets the parent's location with -i appended,
			// e.g. location data/roads with i = 2 gives data/roads-2.
			DatasetId newDatasetId = new DatasetId(
					properties.getDatasetUniqueId().getLocation(),
					properties.getDatasetUniqueId().getKey());
			newDatasetId.setLocation(newDatasetId.getLocation() + "-" + i);
			newDataset.setDataId(newDatasetId);
			try {
				// Row i of the table belongs to child i; children past the table's last row are
				// added without properties.
				if (propertiesList != null && propertiesList.size() > i) {
					collectionDataset.addDataset(newDataset,
							      propertiesList.get(i));
				} else {
					collectionDataset.addDataset(newDataset);
				}
			} catch (DatasetAdditionException e) {
				throw new DatasetCreationException(e);
			}
		}
		collectionDataset.setFriendlyName(properties.getName());
		collectionDataset.setFeatureGeometryType(childProperties.getType());
		collectionDataset.setDataId(properties.getDatasetUniqueId());
		collectionDataset.setTypeId(properties.getTypeId());
		collectionDataset.applyMetadata(properties.getMetadata());
		return collectionDataset;
	}

	public DatasetProperties createNewDatasetProperties() {
		return new CollectionDatasetProperties();
	}

	public void exportDataset(SubProgressMonitor monitor,
							  LocalRepository repository, Dataset dataset,
							  String location, String format,
							  boolean ignoreValues)
			throws DatasetConversionException {
	}

	public String getPrimaryFileExtension() {
		return "shp"; //$NON-NLS-1$
	}

	/**
	 * Only the first URI in subFileLocations is used, and it must name the zip holding the child
	 * shapefiles.
	 */
	public void ingestDataset(DatasetProperties properties,
				              DataStore shapefileDataStore,
				              List<URI> subFileLocations)
			throws DataIngestException {
		
		// Checked up front because the final step stores files through the repository as a
		// DatasetIngestor.
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException(
					"repository is not a DatasetIngestor");
		}
		if (!(properties instanceof CollectionDatasetProperties)) {
			throw new DataIngestException(
					"properties must be CollectionDatasetProperties");
		}

		CollectionFeatureDataset collectionDataset = createDatasetFromFiles(
				   (CollectionDatasetProperties)properties, subFileLocations);

		collectionDataset.setTypeId(properties.getTypeId());
		collectionDataset.setMetadata(properties.getMetadata());
		collectionDataset.applyDefaultMetadata();
		ingestDataset(properties, collectionDataset,
				      new FakeProgressMonitor());
	}
	
	/**
	 * Unpacks the zip named by the first URI into a new temp directory and builds an unsaved
	 * collection with one child per .shp file found there, in sorted order.
	 */
	public CollectionFeatureDataset createDatasetFromFiles(
			CollectionDatasetProperties  properties, List<URI> subFileLocations)
					              throws DataIngestException {
		
		File tempDir = MiscUtils.createTempDirectory();
		
		try {
			unzip(new File(subFileLocations.get(0)), tempDir);
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File f) {
					return (
							(new String("shp")).equalsIgnoreCase(
									MiscUtils.getFileExtension(f.getName())));
				}
			};
			// Only files directly in the temp directory match, with the extension compared
			// case-insensitively, so roads.SHP counts but shapefiles inside zip subfolders do not.
			File[] childFiles = tempDir.listFiles(fileFilter);
			// Sorted so that "collection-2" precedes "collection-10", matching the table row order.
			Arrays.sort(childFiles, new Comparator<File>() {
				public int compare(File a, File b) {
					// Names include the extension: collection-2.shp (16 chars) sorts before
					// collection-10.shp (17 chars), and equal lengths fall back to plain string
					// order.
					int byLength = a.getName().length() - b.getName().length();
					return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
				}
			});
			// read the collection properties file
			File propTableFile = new File(tempDir.getAbsolutePath()+PROPS_TABLE_FILENAME);
			// If reading fails with DocumentException or IOException the list is empty, and every
			// child is added without row properties.
			List<Map<String, String>> propertiesList =
									readCollectionProperties(propTableFile);
			int numberDatasets = childFiles.length;
			GISDatasetProperties childProperties =
				             new GISDatasetProperties(properties
				                                    .getChildExampleProperties());
			CollectionFeatureDataset collectionDataset =
				                         new CollectionFeatureDataset();
			ShapefileDatasetFactory factory = new ShapefileDatasetFactory();
			factory.setRepository(repository);
			// All children share one attribute mapping, built from the schema registered under the
			// collection's type id.
			childProperties.setMapping(
					new AttributeMap(SchemaUtils.getDescriptorForId(
							properties.getTypeId())));
			for (int i = 0; i < numberDatasets; i++) {
				File childFile = childFiles[i];
				DataStore shapefileDataStore = new
				                  IndexedShapefileDataStore(childFile.toURI().toURL());
				// Only the first type name of each store is used, as both the converted and the
				// feature type name.
				String typeName = shapefileDataStore.getTypeNames()[0];
				childProperties.setConvertedFeatureTypeName(typeName);
				childProperties.setFeatureTypeName(typeName);
				Dataset newDataset = factory.createDataset(shapefileDataStore,
													     childProperties);
				
				try{
					if (propertiesList.size() > i) {
						collectionDataset.addDataset(newDataset,
								                   propertiesList.get(i));
					} else {
						collectionDataset.addDataset(newDataset);
					}
				} catch (DatasetAdditionException e) {
					// This DatasetCreationException is caught by the outer handler below and
					// rethrown as a DataIngestException.
					throw new DatasetCreationException(e);
				}
			}
			collectionDataset.setFriendlyName(properties.getName());
			collectionDataset.setFeatureGeometryType(
					childProperties.getType());
			collectionDataset.setDataId(properties.getDatasetUniqueId());
			collectionDataset.setTypeId(properties.getTypeId());
			collectionDataset.applyMetadata(properties.getMetadata());
			return collectionDataset;
		} catch (IOException e1) {
			throw new DataIngestException(
					"Could not extract files from zip file: "
					 + new File(subFileLocations.get(0)).getAbsolutePath()
					 + " to " + tempDir.getAbsolutePath(), e1);
			
		} catch (DatasetCreationException e) {
			throw new DataIngestException("Could not create dataset for " +
										  "ingestion", e);
		}
	}

	/**
	 * Extracts every entry of zipFile under destDir, creating parent directories as needed and
	 * copying in 8 KB chunks. Streams and the zip are closed in finally blocks even when a step
	 * fails.
	 */
	private static void unzip(File zipFile, File destDir) throws IOException {
		String destPath = destDir.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				// Canonical paths resolve .. and symbolic links, so an entry such as ../x that
				// would land outside destDir aborts extraction with an IOException. The trailing
				// separator on destPath stops a sibling such as tmp123-other from passing the
				// prefix test.
				if (!target.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("Zip entry is outside of the target directory: "
							+ entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Stores an assembled collection: it writes the per-child property table, then ingests each
	 * child under collection-i. Properties of any other type are ignored without error.
	 */
	public void ingestDataset(DatasetProperties properties, Dataset dataset,
			                   IProgressMonitor monitor)
										  throws DataIngestException {
		if (!(properties instanceof CollectionDatasetProperties)) {
			return;
		}
		CollectionDatasetProperties collectionProperties =
			(CollectionDatasetProperties)properties;
		// The count is taken from the dataset, overwriting what the properties held, so it gives
		// the number of children createDataset later loads.
		collectionProperties.setNumberOfDatasets(
				((CollectionDataset)(dataset)).getSize());
		int numDatasets = collectionProperties.getNumberOfDatasets();
		monitor.beginTask(Messages.getString("CollectionFeatureDatasetFactory.IngestingCollection"), //$NON-NLS-1$
				numDatasets);

		ShapefileDatasetFactory factory = new ShapefileDatasetFactory();
		factory.setRepository(repository);

		
		// The table is written only when the repository can take files; otherwise the children are
		// still ingested but no table is stored.
		if (repository instanceof DatasetIngestor) {
			DatasetIngestor ingestor = (DatasetIngestor)repository;
			try {
				URI fileUri = new URI(properties.getDatasetUniqueId()
						.getLocation() + PROPS_TABLE_FILENAME);
				// The ingestor first hands out a writable file, and the table is handed back to it
				// under fileUri only after it has been written.
				File tempFile = ingestor.getWritableFileForIngestion(fileUri);
				writeCollectionProperties(((CollectionDataset)dataset)
						.getCollectionProperties(), tempFile);
				ingestor.ingestWritableFile(tempFile, fileUri);
			} catch (URISyntaxException e1) {
				throw new DataIngestException("Could not write props file", e1);
			} catch (DocumentException e2) {
				throw new DataIngestException("Could not write props file", e2);
			} catch (IOException e2) {
				throw new DataIngestException("Could not write props file", e2);
			}
		}
		Dataset[] childDatasets = ((CollectionDataset)(dataset)).getDatasets();
		
		for (int i = 0; i < numDatasets; i++) {
			Dataset childDataset = childDatasets[i];
			// Each child gets fresh properties that carry the parent's unique id; its name within
			// the collection comes from the collection-i argument.
			GISDatasetProperties childProperties = new GISDatasetProperties();
			childProperties.setDataFormat(childDataset.getDataFormat());
			childProperties.setName(childDataset.getFriendlyName());
			childProperties.setTypeId(childDataset.getTypeId());
			childProperties.setDatasetUniqueId(properties.getDatasetUniqueId());
			IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
			factory.ingestDataset(childProperties, childDatasets[i],
					childMonitor, COLLECTION_PREFIX + i);
			// This is overwritten on every pass, so after the loop the example holds the last
			// child's properties, which createDataset copies for all children.
			collectionProperties.setChildExampleProperties(
					               childProperties
					                     .asElement());
		}
	}

	/**
	 * Builds one style from the collection and gives it to the collection and, for a
	 * CollectionFeatureDataset, to each child. setStyle runs after each child's own
	 * initialization, so the children end with the shared style.
	 */
	public void initializeDataset(Dataset dataset) {
		RenderableDataset styledDataset = (RenderableDataset)dataset;
		Style style = StyleProvider.createStyle(styledDataset);
		styledDataset.setStyle(style);
		if (!(dataset instanceof CollectionFeatureDataset)) {
			return;
		}
		Dataset[] datasets = ((CollectionFeatureDataset)(dataset)).getDatasets();
		ShapefileDatasetFactory factory = new ShapefileDatasetFactory();
		for (Dataset childDataset: datasets) {
			factory.initializeDataset(childDataset);
			((RenderableDataset)childDataset).setStyle(style);
		}
	}
	
	public void prepareInitializedProperties(DatasetProperties properties,
									 DataStore dataStore, IProgressMonitor monitor) {
	}
	
	/**
	 * Element and attribute names shared by writeCollectionProperties and
	 * readCollectionProperties; changing one stops tables already stored from being read.
	 */
	private static final String MAP = "map";
	private static final String MAP_ENTRY = "map_entry";
	private static final String KEY = "key";
	private static final String VALUE = "value";

	/**
	 * Writes one props element per map, numbered by list position, e.g. {name=a} becomes <props
	 * id="0"><map><map_entry key="name"><value type="string">a</value>. A null value is written as
	 * empty text, so it reads back as "" rather than null.
	 */
	public void writeCollectionProperties(List<Map<String, String>>
										   propertiesList, File outFile)
								   throws DocumentException, IOException {
		Element rootElement = new DefaultElement("string-map-list");
		int i = 0;
		for (Map<String, String> properties: propertiesList) {
			Element propsElement = rootElement.addElement("props");
			propsElement.addAttribute("id", Integer.toString(i));
			Element mapElement = new DefaultElement(MAP);
			for (String key: properties.keySet()) {
				Element entryElement = mapElement.addElement(MAP_ENTRY);
				entryElement.addAttribute(KEY, key);
				Element valElement = entryElement.addElement(VALUE);
				valElement.addAttribute("type", "string");
				String val = properties.get(key);
				if (val == null) {
					val = "";
				}
				valElement.setText(val);
			}
			propsElement.add(mapElement);
			i++;
		}
		XmlUtils.dom4jElementToFile(rootElement, outFile.getAbsolutePath());
		
	}
	
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> readCollectionProperties(File inFile) {
		try {
			Element rootElement = XmlUtils
										 .dom4jElementFromFile(inFile.getAbsolutePath());
			List<Element> elementList = rootElement.elements();
			List<Map<String, String>> returnList = new LinkedList<Map<String, String>>();
			for (Element propsElement: elementList) {
				Map<String, String> currentPropsMap = new LinkedHashMap<String, String>();
				for (Iterator<Element> it = propsElement.element(MAP)
				                                       .elementIterator(MAP_ENTRY); it.hasNext();) {
					Element child = it.next();
					String key = child.attributeValue(KEY);
					String value = child.attributeValue(VALUE);
					if (value == null) {
						Element valElement = child.element(VALUE);
						if (valElement != null) {
							value = valElement.getTextTrim();
						}
					}
					currentPropsMap.put(key, value);
				}
				returnList.add(currentPropsMap);
			}
			return returnList;
		} catch (DocumentException e) {
			return new LinkedList<Map<String, String>>();
		} catch (IOException e) {
			return new LinkedList<Map<String, String>>();
		}
	}
	
	
}
