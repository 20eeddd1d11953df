package ncsa.gis.network.datasets.factories;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.factories.AbstractDatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.FeatureConversionException;
import ncsa.gis.exceptions.FeatureCreationException;
import ncsa.gis.exceptions.InvalidUrlException;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.datasets.Node;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.GISFeatureCollection;
import ncsa.gis.types.Mapping;
import ncsa.gis.units.UnitValue;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.PropertyUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureReader;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.opengis.filter.Filter;

/**
 * A network dataset is stored as three files next to each other: the line shapefile "<name>.shp",
 * the node shapefile "<name>_node.shp" and the serialized graph "<name>_graph".
 */
public class NetworkDatasetFactory extends AbstractDatasetFactory {

	/**
	 * The logger is named after the runtime class, so subclasses log under their own name.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Build a map of URLs based on the given GIS Dataset Properties, keyed by a
	 * description of what the URL represents.
	 * 
	 * @param props
	 *            Dataset properties for which URLs will be built
	 * @return Map of URLs described by keys.
	 */
	public Map<String, URL> buildConnectionMap(GISDatasetProperties props) {
		Map<String, URL> urls = new HashMap<String, URL>();
		try {

			// For example, a readable file ".../roads.shp" gives ".../roads_node.shp" for the
			// points and ".../roads_graph" for the graph. Each derived URL drops the last four
			// characters, ".shp".
			URI datasetURI = repository.getRemoteDatasetURI(props,
					props.getFeatureTypeName(), ".shp");

			File dataFile = repository.getDatasetReadableFile(datasetURI);
			URL lineURL = dataFile.toURI().toURL();
			URL pointURL = new URL(lineURL.toString().substring(0,
					lineURL.toString().length() - 4)
					+ "_node.shp");
			URL graphURL = new URL(lineURL.toString().substring(0,
					lineURL.toString().length() - 4)
					+ "_graph");

			urls.put("line_url", lineURL);
			urls.put("point_url", pointURL);
			urls.put("graph_url", graphURL);
		} catch (MalformedURLException e) {
			logger.error("could not parse url", e);
			// On any failure the whole map is replaced by null, never returned half filled.
			urls = null;
		} catch (DatasetCreationException e) {
			logger.error("could not create dataset", e);
			urls = null;
		} catch (URISyntaxException e) {
			logger.error("could not parse uri", e);
			urls = null;
		}

		return urls;
	}

	/**
	 * Creates a Network dataset described by the <code>props</code>.
	 * 
	 * @param props
	 *            GISDatasetProperties describing the dataset to be created.
	 * @param mon
	 *            Progress monitor for keeping track of task progress.
	 * @return The dataset requested by <code>props</code>.
	 * @throws DatasetCreationException
	 *             When dataset could not be created.
	 */
	public Dataset createDataset(DatasetProperties props, IProgressMonitor mon)
			throws DatasetCreationException {

		logger.debug("******** CreateDataset method for Networkdataset ");
		DataStore store;
		DataStore storep;

		// The task is marked done on both the success and the error path.
		mon.beginTask("Creating Network dataset", 100);

		if (repository == null) {
			logger
					.error("factory needs a repository...use setRepository() to specify it");
		}

		if (props instanceof GISDatasetProperties) {
			GISDatasetProperties gisProps = (GISDatasetProperties) props;
			Map<String, URL> url = buildConnectionMap(gisProps);
			if (url == null) {
				mon.done();
				throw new DatasetCreationException(
						"Could not build connection map for dataset");
			}

			Map<String, URL> connect = new HashMap<String, URL>();
			// One map is cleared and refilled for each store, so each call receives only its own
			// "url" entry.
			connect.clear();
			connect.put("url", url.get("line_url"));
			store = createDataStore("shapefile", connect);

			connect.clear();
			connect.put("url", url.get("point_url"));
			storep = createDataStore("shapefile", connect);

			mon.done();

			return createDataset(store, storep, url.get("graph_url"), gisProps);
		} else {
			mon.done();
			throw new DatasetCreationException(
					"Cannot create a DataStore-based dataset without a GISDatasetProperties object");
		}
	}

	/**
	 * Attempts to create a network dataset
	 * 
	 * @param store
	 *            store containing feature type for the line features
	 * @param storep
	 *            store containing feature type for the node features
	 * @param graph_url
	 *            url for the graph_file
	 * @param props
	 *            properties of the dataset being created
	 * @return dataset if it was created successfully
	 * @throws DatasetCreationException
	 *             when dataset could not be created
	 */
	private Dataset createDataset(DataStore store, DataStore storep,
			URL graph_url, GISDatasetProperties props)
			throws DatasetCreationException {

		Graph graph;

		try {
			NetworkDataset dataset = new NetworkDataset();
			String typeName = props.getFeatureTypeName();
			FeatureSource fs = store.getFeatureSource(typeName);

			dataset.setFriendlyName(props.getName());
			dataset.setFeatureSource(fs);
			dataset.setFeatureGeometryType(props.getType());
			dataset.setDataId(props.getDatasetUniqueId());
			dataset.setTypeId(props.getTypeId());
			dataset.applyMetadata(props.getMetadata());
			// The node type name is the line type name plus "_node", which matches the node file
			// and type created by the generators.
			FeatureSource fsp = storep.getFeatureSource(typeName + "_node");
			dataset.setNodeFS(fsp);

			File graphFile = new File(graph_url.toURI());
			FileInputStream graphFileIn = new FileInputStream(graphFile);
			try {
				ObjectInputStream objectIn = createGraphInputStream(graphFileIn);

				// The file is read only through the class-checking stream. If the top object is not a
				// Graph, the cast fails.
				graph = (Graph) objectIn.readObject();
				dataset.setGraph(graph);
				objectIn.close();
			} finally {
				graphFileIn.close();
			}

			return dataset;
		} catch (IOException e) {
			throw new DatasetCreationException("Failed to create dataset", e);

		} catch (ClassNotFoundException e) {
			throw new DatasetCreationException("ClassNotFoundException" + e);
		} catch (URISyntaxException e) {
			throw new DatasetCreationException("URISyntaxException" + e);
		}
	}

	/**
	 * Opens an object stream for reading a graph file that only resolves the
	 * classes a graph is built from.
	 * 
	 * @param in
	 *            stream of the graph file
	 * @return object stream for the graph file
	 * @throws IOException
	 *             when the stream could not be opened
	 */
	private ObjectInputStream createGraphInputStream(InputStream in)
			throws IOException {
		final String graphClass = Graph.class.getName();
		final String graphPackage = graphClass.substring(0, graphClass
				.lastIndexOf('.') + 1);
		// The returned stream checks every class named in the graph file before any instance is
		// created. Proxy classes are always rejected. A rejection raises InvalidClassException,
		// which is an IOException, so createDataset reports it as "Failed to create dataset".
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Array descriptors start with one '[' per dimension. For example,
				// "[[Ljava.lang.String;" has two dimensions, and after stripping the brackets, the
				// leading 'L' and the trailing ';' it is checked as "java.lang.String". A single
				// remaining character such as the 'I' in "[I" is a primitive element type and is
				// accepted without a package check.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					name = name.substring(dims);
					if (name.length() == 1) {
						return super.resolveClass(desc);
					}
					name = name.substring(1, name.length() - 1);
				}
				// Classes from Graph's own package and any of its subpackages pass, because this
				// is a plain prefix test. java.lang and java.util classes pass only when they lie
				// directly in those packages.
				if (!(name.startsWith(graphPackage)
						|| isInPackage(name, "java.lang.") || isInPackage(
						name, "java.util."))) {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in graph file");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				throw new InvalidClassException(
						"Unexpected proxy class in graph file");
			}
		};
	}

	/**
	 * Checks whether a class name lies directly in the given package.
	 * 
	 * @param name
	 *            fully qualified class name
	 * @param pkg
	 *            package name ending with a dot
	 * @return true if the class lies directly in the package
	 */
	private static boolean isInPackage(String name, String pkg) {
		// pkg must end with a dot. For example, "java.util.HashMap" matches "java.util.", but
		// "java.util.concurrent.ConcurrentHashMap" does not, because another dot follows the
		// prefix.
		return name.startsWith(pkg) && name.indexOf('.', pkg.length()) < 0;
	}

	/**
	 * Creates an new instance of GISDatasetProperties
	 * 
	 * @return new GISDatasetProperties object
	 */
	public DatasetProperties createNewDatasetProperties() {
		return new GISDatasetProperties();
	}

	/**
	 * Returns this factory's primary file extension.
	 * 
	 * @return Always returns null, as this dataset has no preferred extension.
	 */
	public String getPrimaryFileExtension() {
		logger.debug("******** getPrimaryFileExtension method for Networkdataset ");
		return null;
	}

	/**
	 * Converts a line shape file to a line and point shape file and a graph
	 * file
	 * 
	 * @param p
	 *            properties for the dataset
	 * @param store
	 *            store of the original shapefile
	 * @throws DatasetConversionException
	 *             when dataset could not be converted
	 * @throws DataIngestException
	 *             if repository is not of type DatasetIngestor
	 * @throws Exception
	 */
	protected void convertDataset(DatasetProperties p, DataStore store)
			throws DatasetConversionException, DataIngestException, Exception {

		FeatureCollection fc;

		// The repository check comes first, so non-GIS properties with a non-ingesting repository
		// still throw. Non-GIS properties with an ingesting repository return without doing
		// anything.
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");

		} else if (!(p instanceof GISDatasetProperties)) {
			// nothing to convert without GIS properties
			return;
		}

		GISDatasetProperties props = (GISDatasetProperties) p;

		// The converted collection must carry "guid", "fromnode", "tonode" and "twoway" for
		// generatePointNGraph. Passing a null cost field makes it use the geometric length.
		fc = convertLineShapefile(props, store);
		// write pointfile and graph file
		generatePointNGraph(fc, null, props);

		logger.debug("Done with converting");
	}

	/**
	 * Converts a line shapefile that is fully connected to a feature collection
	 * 
	 * @param props
	 *            properties for the dataset
	 * @param store
	 *            store of the original shapefile
	 * @return converted feature collection
	 * @throws DatasetConversionException
	 *             if dataset could not be converted
	 * @throws DataIngestException
	 *             if repository not of type datsetingestor
	 */
	private FeatureCollection convertLineShapefile(GISDatasetProperties props,
			DataStore store) throws DatasetConversionException,
			DataIngestException {
		FeatureCollection fc = null;

		try {
			// get raw dataset
			FeatureSource fs = store.getFeatureSource(props
					.getFeatureTypeName());
			FeatureReader reader = store.getFeatureReader(new DefaultQuery(props
					.getFeatureTypeName(), Filter.INCLUDE),
					Transaction.AUTO_COMMIT);

			// create cloned feature type
			SchemaDescriptor targetSchema = props.getMapping().getTargetSchema();

			// The target schema is built from the mapping's schema together with the source
			// shapefile's schema.
			FeatureType toFeatureType = DatasetUtils.createFeatureType(targetSchema, fs
					.getSchema(), props.getMapping());

			// new feature collection
			fc = convertFeatures(reader, props, toFeatureType);

			// The unit conversion reads the incoming units from props' metadata, so it runs before
			// applyMetadata is called on that metadata.
			Metadata mdToBeApplied = MetadataFactory
					.getStandardMetadataForSchema(props.getTypeId());

			// Preferentially apply data from the original metadata, if it
			// exists
			applyMetadataToFeatureCollection(props.getMetadata(),
					mdToBeApplied, fc);
			props.getMetadata().applyMetadata(mdToBeApplied);

		} catch (IOException e) {
			throw new DatasetConversionException("Failed to convert dataset", e);
		} catch (FeatureCreationException e) {
			throw new DatasetConversionException("Failed to convert dataset", e);
		} catch (FeatureConversionException e) {
			throw new DatasetConversionException("Failed to convert dataset", e);
		} catch (IllegalStateException e) {
			throw new DatasetConversionException("Failed to convert units of dataset", e);
		}

		return fc;
	}

	/**
	 * Function for line shapefile that is not connected creates connection with
	 * the ToNode and FromNode attributes. Writes a new line shapefile, point
	 * shapefile and graph file.
	 * 
	 * @param fc
	 *            feature collection containing the shapefile
	 * @param costField
	 *            field indicating edge weight
	 * @param props
	 *            properties of dataset
	 * @throws DatasetConversionException
	 *             when something went wrong during converting
	 * @throws DatasetCreationException
	 *             when something went wrong while creating a shapefile
	 * @throws DataIngestException
	 *             when repository is not of type DatasetIngestor
	 */
	public void generatePointNGraphWoFromToNodes(FeatureCollection fc,
			String costField, GISDatasetProperties props)
			throws DatasetConversionException, DatasetCreationException,
			DataIngestException {
		Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		Map<Integer, Link> links = new HashMap<Integer, Link>();
		FeatureCollection point_fc = FeatureCollections.newCollection();
		FeatureType pointType;

		// define the point feature collection
		FeatureTypeBuilder b = FeatureTypeBuilder.newInstance(fc.getSchema()
				.getTypeName()
				+ "_node");
		b.addType((GeometryAttributeType) AttributeTypeFactory
				.newAttributeType("the_geom", Point.class));
		b.addType(AttributeTypeFactory.newAttributeType("ID", Integer.class));
		try {
			pointType = b.getFeatureType();
		} catch (SchemaException e) {
			throw new DatasetConversionException(
					"Schema error for node FeatureType: " + e);
		}

		FeatureCollection fc2 = FeatureCollections.newCollection();

		// define the line feature type with from/to node attributes
		FeatureTypeBuilder lineBuilder2 = FeatureTypeBuilder.newInstance(fc
				.getSchema().getTypeName());

		lineBuilder2.importType(fc.getSchema());

		lineBuilder2.addType(AttributeTypeFactory.newAttributeType("fromnode",
				Integer.class));
		lineBuilder2.addType(AttributeTypeFactory.newAttributeType("tonode",
				Integer.class));

		FeatureType lineType;
		try {
			lineType = lineBuilder2.getFeatureType();
		} catch (SchemaException e) {
			throw new DatasetConversionException(
					"Schema error for line FeatureType:" + e);
		}

		FeatureIterator feats = fc.features();

		List<String> nodeIndex = new LinkedList<String>();
		int linkId = 0;
		Feature feat, lineFeat;
		try {
			while (feats.hasNext()) {
				try {
					feat = feats.next();
					// The line's guid is given to every link built from it, so both directions of
					// a two-way line share one guid. It is null when the source has no guid value.
					String shapeGuid = (String) feat.getAttribute("guid");
					lineFeat = DataUtilities.template(lineType);

					int e = 0;
					while (e < feat.getNumberOfAttributes()) {
						// Copying by position works because importType keeps the source attributes
						// in their original order and "fromnode" and "tonode" are appended after
						// them.
						lineFeat.setAttribute(e, feat.getAttribute(e));
						e++;
					}

					Point newPoint = null;

					// Does the line feature have a weight associated
					// with it
					if (costField != null) {
						double weight = (Double) feat.getAttribute(costField);
					} else {
						// if not, just use its geometric length
						double weight = feat.getDefaultGeometry().getLength();
					}

					LineString linestring = null;
					Point startPoint;
					Point endPoint;
					Node from;
					Node to;
					Feature pointFeat = null;

					// Only the first part of a multi-line geometry is used
					linestring = (LineString) feat.getDefaultGeometry()
							.getGeometryN(0);
					// getGeometryN(0) on a plain LineString returns that LineString itself. A
					// geometry that is not line-based fails this cast with ClassCastException.
					startPoint = linestring.getStartPoint();
					endPoint = linestring.getEndPoint();

					// Nodes are identified by the coordinate text of the end points. Two end
					// points join only if their toString() output is identical, so coordinates
					// that differ slightly become separate nodes. nodeIndex is a list, so each
					// lookup is linear in the number of nodes seen so far.
					newPoint = null;
					pointFeat = null;

					// check whether the from node of the edge
					// exists
					if (!nodeIndex.contains(startPoint.toString())) {
						// then create a new node
						newPoint = startPoint;
						// Add it to the nodes list
						nodeIndex.add(startPoint.toString());
						// A new node's id is its position in nodeIndex, starting at 0, and its
						// name is that id as text. For example, the third distinct end point gets
						// id 2 and name "2". The same id goes into the node shapefile's ID column.
						int index = nodeIndex.size() - 1;
						pointFeat = pointType.create(new Object[] {
								newPoint.toString(), index });
						from = new Node(index, Integer.toString(index));
						nodes.put(index, from);
						point_fc.add(pointFeat);
					} else {
						// this node already exists
						from = nodes.get(nodeIndex.indexOf(startPoint
								.toString()));
					}

					// Check whether the tonode of the edge exists
					if (!nodeIndex.contains(endPoint.toString())) {
						// then create a new node...
						newPoint = endPoint;
						// and add it to the node list
						nodeIndex.add(endPoint.toString());
						int index = nodeIndex.size() - 1;
						pointFeat = pointType.create(new Object[] {
								newPoint.toString(), index });
						to = new Node(index, Integer.toString(index));
						nodes.put(index, to);
						point_fc.add(pointFeat);
					} else { // this node already exists
						to = nodes.get(nodeIndex
								.indexOf(endPoint.toString()));
					}

					// Create the links according to the direction of travel
					int Oneway = (Integer) feat.getAttribute("twoway");
					// "twoway" 0 adds links in both directions, 1 adds only from->to, and -1 adds
					// only to->from. Any other value adds no link. A null value fails when
					// unboxed.
					if (Oneway == 0) {
						// add a from->to edge
						Link linkFT = new Link(linkId, shapeGuid, from, to);
						links.put(linkId, linkFT);
						linkId++;
						// add a to->from edge
						Link linkTF = new Link(linkId, shapeGuid, to, from);
						links.put(linkId, linkTF);
					} else if (Oneway == 1) {
						// add a from->to edge
						Link linkFT = new Link(linkId, shapeGuid, from, to);
						links.put(linkId, linkFT);
					} else if (Oneway == -1) {
						// add a to->from edge
						Link linkTF = new Link(linkId, shapeGuid, to, from);
						links.put(linkId, linkTF);
					}
					// Every line advances linkId once more, whether or not it made a link. For
					// example, lines with twoway 0, 1 and 5 use ids 0 and 1, then 2, and the
					// fourth line starts at 4.
					linkId++;

					// These ids are the node positions assigned above, so the line and node
					// shapefiles refer to the same numbering.
					lineFeat.setAttribute("fromnode", from.getId());
					lineFeat.setAttribute("tonode", to.getId());
					fc2.add(lineFeat);

				} catch (IllegalAttributeException e) {
					throw new DatasetConversionException(
							"Attribute of line feature has problem: " + e);
				}

			}
		} finally {
			fc.close(feats);
		}

		// This empties the collection the caller passed in. Only fc2 and point_fc carry the data
		// from here on.
		fc.clear();
		FeatureStore flx;
		try {
			flx = null;

			Transaction transaction2 = null;
			DataStore ds = createDataStore(props);
			ds.createSchema(fc2.getSchema());
			// A freshly created shapefile store holds a single type, so the first type name is the
			// one just created.
			props.setConvertedFeatureTypeName(ds.getTypeNames()[0]);
			flx = (FeatureStore) ds.getFeatureSource(props
					.getConvertedFeatureTypeName());
			transaction2 = flx.getTransaction();

			flx.addFeatures(fc2);

			// The line file is copied to the repository only when the store supplied a
			// transaction.
			if (transaction2 != null) {
				transaction2.commit();
				transaction2.close();
				copyFeatureStoreToRepository(props);
			}

			String line_uri = fc2.getSchema().getTypeName();
			URI line_url = findURI(props);

			fc2.clear();

			// Write the points collection to a .shp
			URL url = findURI(props).toURL();
			String purl = url.toString();
			// Removing the last four characters drops ".shp". For example, ".../roads.shp" becomes
			// ".../roads_node.shp". The graph file below uses the same base as ".../roads_graph",
			// with no extension.
			URL point_url = new URL(purl.substring(0, purl.length() - 4)
					+ "_node.shp");

			DataStore point_store = new IndexedShapefileDataStore(point_url);

			point_store.createSchema(point_fc.getSchema());

			FeatureStore pointfs = (FeatureStore) point_store.getFeatureSource(point_fc.getSchema().getTypeName());
			Transaction pointTransaction = pointfs.getTransaction();

			pointfs.addFeatures(point_fc);

			if (pointTransaction != null) {
				pointTransaction.commit();
				pointTransaction.close();
				copyFeatureStoreToRepository(props, point_fc.getSchema().getTypeName());
			}

			// The point file is written and copied before this, because the graph records this
			// remote URI.
			URI pointuri = repository.getRemoteDatasetURI(props, point_fc.getSchema().getTypeName(), ".shp");
			point_fc.clear();
			// Create the intra link directed graph
			// file
			logger.debug(purl);
			// The graph stores the writable line file's URL and the repository's remote URI for
			// the node file, both as text.
			Graph graph = new Graph(links, nodes, line_url.toURL().toString(),
					pointuri.toURL().toString());

			// write graph_file
			URL graph_file = new URL(purl.substring(0, purl.length() - 4)
					+ "_graph");
			File graphF = new File(graph_file.toURI());

			FileOutputStream ofStream = new FileOutputStream(graphF);
			try {
				ObjectOutputStream objOfStream = new ObjectOutputStream(ofStream);

				// Whatever this writes must get past createGraphInputStream when it is read back.
				// Every class in the serialized graph must come from Graph's package tree, sit
				// directly in java.lang or java.util, or be a primitive array element type.
				objOfStream.writeObject(graph);
				objOfStream.flush();
				objOfStream.close();
			} finally {
				ofStream.close();
			}

			// This takes the text between the last '/' and the last '.', so ".../roads.shp" yields
			// "roads" and the remote name "roads_graph", with an empty extension.
			String datasetName = purl.substring(purl.lastIndexOf("/") + 1, purl.lastIndexOf("."));
			copyFileToRepository(graphF, repository.getRemoteDatasetURI(props,
					(datasetName + "_graph"), ""));

		} catch (InvalidUrlException e) {
			throw new DatasetConversionException("InvalidUrlException: " + e);
		} catch (IOException e1) {
			throw new DatasetConversionException("IOException: " + e1);
		} catch (URISyntaxException e) {
			throw new DatasetConversionException("URISyntaxException: " + e);
		}
	}

	/**
	 * Function for line shapefile that is fully connected. Writes new line
	 * shapefile, point shapefile and graph file.
	 * 
	 * @param fc
	 *            feature collection containing the shapefile
	 * @param costField
	 *            field indicating edge weight
	 * @param props
	 *            properties of dataset
	 * @throws DatasetConversionException
	 *             when something went wrong during converting
	 * @throws DatasetCreationException
	 *             when something went wrong while creating a shapefile
	 * @throws DataIngestException
	 *             when repository is not of type DatasetIngestor
	 */
	public void generatePointNGraph(FeatureCollection fc, String costField,
			GISDatasetProperties props) throws DatasetConversionException,
			DatasetCreationException, DataIngestException {
		Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		Map<Integer, Link> links = new HashMap<Integer, Link>();
		FeatureCollection point_fc = FeatureCollections.newCollection();
		FeatureType pointType;
		int toId, fromId;
		// define the point feature collection
		FeatureTypeBuilder b = FeatureTypeBuilder.newInstance(fc.getSchema()
				.getTypeName()
				+ "_node");
		b.addType((GeometryAttributeType) AttributeTypeFactory
				.newAttributeType("the_geom", Point.class));
		b.addType(AttributeTypeFactory.newAttributeType("ID", Integer.class));
		// The width of 36 fits the text form of a random UUID, which is 32 hex digits and 4
		// hyphens.
		b.addType(AttributeTypeFactory.newAttributeType("guid", String.class,
				true, 36));
		try {
			pointType = b.getFeatureType();
		} catch (SchemaException e) {
			throw new DatasetConversionException(
					"Schema error for node FeatureType: " + e);
		}

		FeatureIterator feats = fc.features();

		List<Integer> nodeIndex = new LinkedList<Integer>();
		int linkId = 0;
		Feature feat;
		try {
			while (feats.hasNext()) {
				try {
					feat = feats.next();
					String shapeGuid = (String) feat.getAttribute("guid");

					LineString linestring = null;
					Point startPoint;
					Point endPoint;
					Node from;
					Node to;
					Feature pointFeat = null;

					// get/create edge weight, based on
					// cost attribute
					if (costField != null) {
						double weight = (Double) feat.getAttribute(costField);
					} else {
						// if not, just use its geometric length
						double weight = feat.getDefaultGeometry().getLength();
					}

					// Only the first part of a multi-line geometry is used
					linestring = (LineString) feat.getDefaultGeometry()
							.getGeometryN(0);
					startPoint = linestring.getStartPoint();
					endPoint = linestring.getEndPoint();

					// get from and to nodeId for this line
					fromId = (Integer) feat.getAttribute("fromnode");
					toId = (Integer) feat.getAttribute("tonode");

					// Here nodes are identified by the "fromnode" and "tonode" values, not by
					// coordinates. A node's geometry comes from the first line that refers to it,
					// as that line's start or end point, and later lines with the same id do not
					// change it. A null id fails when unboxed.
					pointFeat = null;

					// check whether the from node of the edge exists
					if (!nodeIndex.contains(fromId)) {
						// then create a new node
						nodeIndex.add(fromId);
						// Node guids are generated anew on every conversion, so converting the
						// same input twice gives different node guids.
						String nGuid = UUID.randomUUID().toString();
						pointFeat = pointType.create(new Object[] {
								startPoint.toString(), fromId, nGuid });
						from = new Node(fromId, nGuid);
						nodes.put(fromId, from);
						point_fc.add(pointFeat);
					} else {
						// this node already exists
						from = nodes.get(fromId);
					}

					// Check whether the tonode of the edge exists
					if (!nodeIndex.contains(toId)) {
						// then create a new node...
						nodeIndex.add(toId);
						String nGuid = UUID.randomUUID().toString();
						pointFeat = pointType.create(new Object[] {
								endPoint.toString(), toId, nGuid });
						to = new Node(toId, nGuid);
						nodes.put(toId, to);
						point_fc.add(pointFeat);
					} else { // this node already exists
						to = nodes.get(toId);
					}

					// Create the links according to the direction of travel
					int Oneway = (Integer) feat.getAttribute("twoway");
					// The direction rules and link numbering are the same as in
					// generatePointNGraphWoFromToNodes.
					if (Oneway == 0) {
						// add a from->to edge
						Link linkFT = new Link(linkId, shapeGuid, from, to);
						links.put(linkId, linkFT);
						linkId++;
						// add a to->from edge
						Link linkTF = new Link(linkId, shapeGuid, to, from);
						links.put(linkId, linkTF);
					} else if (Oneway == 1) {
						// add a from->to edge
						Link linkFT = new Link(linkId, shapeGuid, from, to);
						links.put(linkId, linkFT);
					} else if (Oneway == -1) {
						// add a to->from edge
						Link linkTF = new Link(linkId, shapeGuid, to, from);
						links.put(linkId, linkTF);
					}
					linkId++;

				} catch (IllegalAttributeException e) {
					throw new DatasetConversionException(
							"Attribute of line feature has problem: " + e);
				}

			}
		} finally {
			fc.close(feats);
		}

		FeatureStore flx;
		try {
			flx = null;

			Transaction transaction2 = null;
			DataStore ds = createDataStore(props);
			// Unlike the other generator, the input collection is written with its own schema,
			// which must already contain the "fromnode", "tonode", "twoway" and "guid" attributes
			// read above.
			ds.createSchema(fc.getSchema());
			props.setConvertedFeatureTypeName(ds.getTypeNames()[0]);
			flx = (FeatureStore) ds.getFeatureSource(props
					.getConvertedFeatureTypeName());
			transaction2 = flx.getTransaction();

			flx.addFeatures(fc);

			if (transaction2 != null) {
				transaction2.commit();
				transaction2.close();
				copyFeatureStoreToRepository(props);
			}

			String line_uri = fc.getSchema().getTypeName();
			URI line_url = findURI(props);

			// After the line file is written, the caller's collection is emptied.
			fc.clear();

			// Point store
			URL url = findURI(props).toURL();
			String purl = url.toString();
			URL point_url = new URL(purl.substring(0, purl.length() - 4)
					+ "_node.shp");

			DataStore point_store = new IndexedShapefileDataStore(point_url);

			point_store.createSchema(point_fc.getSchema());

			FeatureStore pointfs = (FeatureStore) point_store
					.getFeatureSource(point_fc.getSchema().getTypeName());
			Transaction pointTransaction = pointfs.getTransaction();

			pointfs.addFeatures(point_fc);

			if (pointTransaction != null) {
				pointTransaction.commit();
				pointTransaction.close();
				copyFeatureStoreToRepository(props, point_fc.getSchema()
						.getTypeName());
			}

			URI pointuri = repository.getRemoteDatasetURI(props, point_fc
					.getSchema().getTypeName(), ".shp");
			point_fc.clear();
			// Create the intra link directed graph
			// file
			logger.debug(purl);
			Graph graph = new Graph(links, nodes, line_url.toURL().toString(),
					pointuri.toURL().toString());

			// write graph_file
			URL graph_file = new URL(purl.substring(0, purl.length() - 4)
					+ "_graph");
			File graphF = new File(graph_file.toURI());

			FileOutputStream ofStream = new FileOutputStream(graphF);
			try {
				ObjectOutputStream objOfStream = new ObjectOutputStream(ofStream);

				// As with the other graph writer, only classes accepted by createGraphInputStream may
				// be reachable from the graph, or it cannot be loaded again.
				objOfStream.writeObject(graph);
				objOfStream.flush();
				objOfStream.close();
			} finally {
				ofStream.close();
			}

			String datasetName = purl.substring(purl.lastIndexOf("/") + 1, purl.lastIndexOf("."));
			copyFileToRepository(graphF, repository.getRemoteDatasetURI(props,
					(datasetName + "_graph"), ""));

		} catch (InvalidUrlException e) {
			throw new DatasetConversionException("InvalidUrlException: " + e);
		} catch (IOException e1) {
			throw new DatasetConversionException("IOException: " + e1);
		} catch (URISyntaxException e) {
			throw new DatasetConversionException("URISyntaxException: " + e);
		}
	}

	/**
	 * Converts the features in a feature reader to a new feature type and
	 * returns this feature type all together in a feature collection.
	 * 
	 * @param reader
	 *            feature reader containing the features and original feature
	 *            type
	 * @param props
	 *            properties of the dataset
	 * @param toFeatureType
	 *            is the new featurerType to convert to
	 * @return the featureCollection with the dataset in the new featurType
	 * @throws FeatureConversionException
	 * @throws FeatureCreationException
	 */
	private FeatureCollection convertFeatures(FeatureReader reader,
			GISDatasetProperties props, FeatureType toFeatureType)
			throws FeatureConversionException, FeatureCreationException {
		// this will hold the newly-converted features
		FeatureCollection fc = new GISFeatureCollection(props.getName(),
				toFeatureType);

		// When reading or conversion fails, a FeatureConversionException is thrown.
		try {
			while (reader.hasNext()) {
				// get the feature from the shapefile
				Feature oldFeature = reader.next();

				// parse into the target type and convert fields
				Feature newFeature = convertFeature(oldFeature, props,
						toFeatureType);

				// add it to the feature collection
				fc.add(newFeature);
			}
		} catch (NoSuchElementException e) {
			throw new FeatureConversionException("Failed to convert features", e);
		} catch (IOException e) {
			throw new FeatureConversionException("Failed to convert features", e);
		} catch (IllegalAttributeException e) {
			throw new FeatureConversionException("Failed to convert features", e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.error("Could not close feature reader", e);
			}
		}

		return fc;
	}

	/**
	 * Converts the feature to a given feature type
	 * 
	 * @param feature
	 *            orignal feature to convert
	 * @param props
	 *            properties of the dataset
	 * @param toFeatureType
	 *            new feature type to convert to
	 * @return the converted feature
	 * @throws FeatureConversionException
	 * @throws FeatureCreationException
	 */
	@SuppressWarnings("unchecked")
	private Feature convertFeature(Feature feature, GISDatasetProperties props,
			FeatureType toFeatureType) throws FeatureConversionException,
			FeatureCreationException {
		Feature convertedFeature;
		try {
			// create a new feature in the new feature type
			convertedFeature = toFeatureType.create(null);
		} catch (IllegalAttributeException e1) {
			throw new FeatureCreationException(
					"Failed to create feature from feature type", e1);
		}

		// get the "from" (old) feature type
		FeatureType fromFeatureType = feature.getFeatureType();

		// List for tracking mapped items
		List<Integer> mappedItems = new LinkedList<Integer>();

		// Check the provided mappings
		for (Mapping mapping : (List<Mapping>) (List<?>) props.getMapping().getMappings()) {
			// Explicit mappings are applied first. A name missing from either type fails the whole
			// feature through checkIndex.
			int toIndex = toFeatureType.find(mapping.getTo());
			checkIndex(toIndex, mapping.getTo(), "to");
			int fromIndex = fromFeatureType.find(mapping.getFrom());
			checkIndex(fromIndex, mapping.getFrom(), "from");

			try {
				convertedFeature.setAttribute(toIndex, feature
						.getAttribute(fromIndex));
				mappedItems.add(toIndex);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new FeatureConversionException(
						"Failed to covert feature", e);
			} catch (IllegalAttributeException e) {
				throw new FeatureConversionException(
						"Failed to covert feature", e);
			}
		}

		// Iterate through all of the converted feature attributes, and fill the
		// ones that the user has not chosen a mapping for
		int iu = 0;// holds index for convertedFeature
		// Target attributes without an explicit mapping are filled from the source attribute with
		// the same name. Failures here are only logged.
		while (iu < convertedFeature.getNumberOfAttributes()) {
			if (!mappedItems.contains(iu)) {
				String curAttr = convertedFeature.getFeatureType()
						.getAttributeType(iu).getLocalName();
				try {
					// copy the attribute of the same name, if any
					convertedFeature.setAttribute(iu, feature
							.getAttribute(curAttr));
				} catch (ArrayIndexOutOfBoundsException e) {
					logger
							.error("Could not map attribute " + curAttr
									+ " (index out of bounds)");
				} catch (IllegalAttributeException e) {
					logger
							.error("Could not map attribute " + curAttr
									+ " (Illegal attribute)");
				}
			}
			iu++;
		}

		try {
			// The guid is always replaced with a new random UUID, even if it was mapped or copied.
			// Without a "guid" attribute, find gives -1, the resulting exception is only printed,
			// and the feature is still returned.
			String newUID = UUID.randomUUID().toString();
			int guidIndex = convertedFeature.getFeatureType().find("guid");

			convertedFeature.setAttribute(guidIndex, newUID);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			aioobe.printStackTrace();
		} catch (IllegalAttributeException iae) {
			iae.printStackTrace();
		}

		return convertedFeature;
	}

	/**
	 * Helper function for convertFeature. If the <code>index</code> is -1,
	 * an exception is thrown.
	 * 
	 * @param index
	 *            index of an attribute (field) to check if one exists
	 * @param field
	 *            name of index
	 * @param kind
	 *            kind of index
	 * @throws FeatureConversionException
	 *             if the index was -1
	 */
	private void checkIndex(int index, String field, String kind)
			throws FeatureConversionException {
		// find returns -1 for a name the feature type does not have.
		if (index == -1) {
			throw new FeatureConversionException("Could not find feature "
					+ field + " in " + kind);
		}
	}

	/**
	 * Finds the URI location of given dataset properties and returns a URI for
	 * the location.
	 * 
	 * @param props
	 *            Properties describing the sought dataset
	 * @return URI of <code>props</code>
	 * @throws InvalidUrlException
	 *             If there was a problem with the URL creation
	 * @throws DatasetConversionException
	 *             When something went wrong during conversion
	 * @throws DatasetCreationException
	 *             If repository is not a DatasetIngestor.
	 */
	protected URI findURI(GISDatasetProperties props)
			throws InvalidUrlException, DatasetConversionException,
			DatasetCreationException {
		URI propURI;
		File f;

		if (!(repository instanceof DatasetIngestor)) {
			throw new DatasetCreationException(
					"Repository is not ingestible");
		}

		try {

			propURI = repository.getRemoteDatasetURI(props, props
					.getFeatureTypeName(), ".shp");
			// This returns the local writable file that the repository associates with the
			// dataset's remote ".shp" URI.
			f = ((DatasetIngestor) repository)
					.getWritableFileForIngestion(propURI);
			return f.toURI();

		} catch (URISyntaxException e1) {
			throw new InvalidUrlException("Failed to create data store", e1);
		} catch (DataIngestException e) {
			throw new DatasetConversionException(
					"Could not create datastore", e);
		}
	}

	/**
	 * Creates a data stores with parameters specified by <code>params</code>
	 * 
	 * @param type
	 *            type (file, web, database) of the data store
	 * @param params
	 *            parameters of the data store
	 * @return the data store
	 * @throws DatasetCreationException
	 *             if the data store could not be created.
	 */
	@SuppressWarnings("unchecked")
	protected DataStore createDataStore(String type, Map<?, ?> params)
			throws DatasetCreationException {
		try {
			// The DataStore factory is looked up by type name among the
			// "ncsa.gis.dataStoreMappings" extensions.
			DataStoreFactorySpi sf = (DataStoreFactorySpi) BaseDescriptorHelper
					.createNew(type, "ncsa.gis.dataStoreMappings");

			// All parameter values must be Serializable. A URL value is.
			return sf.createNewDataStore((Map<String, Serializable>) params);
		} catch (UnknownExtensionException e) {
			throw new DatasetCreationException("Failed to find extension point",
					e);
		} catch (Exception e) {
			throw new DatasetCreationException("Failed to create data store", e);
		}
	}

	/**
	 * Creates a data store based on the <code>properties</code>.
	 * 
	 * @param props
	 *            properties of the dataset
	 * @return data store based on <code>properties</code>
	 * @throws InvalidUrlException
	 *             if the URL of <code>properties</code> can't be used for data
	 *             store access
	 * @throws DatasetConversionException
	 *             if something went wrong converting the dataset
	 */
	protected DataStore createDataStore(GISDatasetProperties props)
			throws InvalidUrlException, DatasetConversionException,
			DatasetCreationException {
		URI dataURL = null;
		if (!(repository instanceof DatasetIngestor)) {
			throw new DatasetCreationException(
					"Repository is not ingestible");
		} else {
			dataURL = findURI(props);
			return createDataStore(dataURL);
		}
	}

	/**
	 * Creates a data store based on the <code>dataURL</code>
	 * 
	 * @param dataURL
	 *            path of the dataset
	 * @return data store based on <code>dataURL</code>
	 * @throws InvalidUrlException
	 *             if the URL of <code>dataURL</code> can't be used for data
	 *             store access
	 */
	protected DataStore createDataStore(URI dataURL) throws InvalidUrlException {
		try {
			// Every store made here is an indexed shapefile store.
			return new IndexedShapefileDataStore(dataURL.toURL());
		} catch (MalformedURLException e) {
			throw new InvalidUrlException("Failed to create data store", e);
		}

	}

	/**
	 * For every column whose unit in <code>mdToBeApplied</code> differs from
	 * the unit in <code>stdMd</code>, converts the column values of the
	 * feature collection to the unit of <code>stdMd</code>.
	 * 
	 * @param mdToBeApplied
	 *            The metadata of the dataset being imported
	 * @param stdMd
	 *            The standard metadata for the schema
	 * @param fc
	 *            Feature collection whose values are converted.
	 */
	public void applyMetadataToFeatureCollection(Metadata mdToBeApplied,
			Metadata stdMd, FeatureCollection fc) {
		// Nothing is converted unless both metadata objects are TableMetadata.
		if (stdMd instanceof TableMetadata) {
			if (mdToBeApplied != null
					&& mdToBeApplied instanceof TableMetadata) {
				TableMetadata datasetMd = (TableMetadata) stdMd;
				TableMetadata newTableData = (TableMetadata) mdToBeApplied;

				// datasetMd holds the standard metadata and newTableData holds the incoming
				// metadata. Only columns that exist in the standard metadata, have incoming data,
				// have two non-null units and have units that differ are converted.
				for (String column : (Set<String>) (Set<?>) datasetMd.getColumnData().keySet()) {
					ColumnMetadata preferredData = newTableData
							.getDataForColumn(column);
					if (preferredData != null) {
						String datasetMdUnit = preferredData.getUnit();
						String originalMdUnit = datasetMd
								.getDataForColumn(column).getUnit();
						if (datasetMdUnit != null && originalMdUnit != null) {
							if (!datasetMdUnit.equals(originalMdUnit)) {
								FeatureIterator fi = fc.features();
								try {
									while (fi.hasNext()) {
										Feature feature = fi.next();
										Object toBeConverted = feature
												.getAttribute(column);
										if (toBeConverted != null) {
											String toBeConvertedString = toBeConverted
													.toString();
											try {
												// For example, the value "12.5" is parsed, converted
												// from the incoming unit to the standard unit, and
												// stored back as a Double. Values that do not parse
												// are logged and left unchanged.
												double toBeConvertedDouble = Double
														.parseDouble(toBeConvertedString);
												UnitValue originalUnit = new UnitValue(
														toBeConvertedDouble,
														datasetMdUnit);
												originalUnit
														.convertUnitTo(originalMdUnit);
												feature
														.setAttribute(
																column,
																new Double(
																		originalUnit
																				.getValue()));
												// Fix sig figs
												int sigFigs = preferredData
														.getSigFigs();
												// The incoming column's significant figures only
												// ever decrease. For example, 4 and a conversion
												// value of 3 give 3, and this is applied again for
												// each converted feature.
												preferredData
														.setSigFigs(Math.min(
																sigFigs,
																originalUnit
																		.getConversionSigFigs()));
											} catch (NumberFormatException nfe) {
												logger
														.warn("Could not convert units in column: "
																+ column);
											}
										}
									}
								} catch (BadUnitException e) {
									throw new IllegalStateException("Could not convert units in column: " + column, e);
								} catch (IllegalAttributeException e) {
									throw new IllegalStateException("Could not convert units in column: " + column, e);
								} finally {
									fc.close(fi);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Create a URI for a shape-file from properties.
	 * 
	 * @param props
	 *            The properties with which to construct a URI
	 * @param typeName
	 *            The TypeName of the shapefile
	 * @return The URI to the shapefile
	 * @throws DatasetConversionException
	 *             When the Factory fails to find the URL.
	 * @throws DataIngestException
	 *             If the repository has no DatasetIngestor.
	 */
	protected URI getFileLocation(GISDatasetProperties props, String typeName)
			throws DatasetConversionException, DataIngestException {
		URI datasetURL;

		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");

		}

		try {
			datasetURL = repository.getRemoteDatasetURI(props, typeName, ".shp");
		} catch (URISyntaxException e) {
			throw new DatasetConversionException(
					"Could not copy feature store to repository", e);
		}

		return datasetURL;

	}

	/**
	 * Copies the given file to a remote URI location
	 * 
	 * @param localFile
	 *            Local file to be copied to a remote repository
	 * @param destURI
	 *            URI of the remote repository to which the local file will be
	 *            sent
	 * @throws DataIngestException
	 *             If the targeted repository can't be coerced into a
	 *             DatasetIngestor.
	 */
	protected void copyFileToRepository(File localFile, URI destURI)
			throws DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		} else {
			((DatasetIngestor) repository).ingestWritableFile(localFile,
					destURI);
		}

	}

	/**
	 * Transfers the data contained in the feature store associated with the
	 * given type name to the remote repository associated with this model.
	 * 
	 * @param props
	 *            Properties describing the dataset.
	 * @param typeName
	 *            Name of the feature type to be copied.
	 * @throws DatasetConversionException
	 *             If the factory cannot find the remote dataset.
	 * @throws DataIngestException
	 *             If the targeted repository can't be coerced into a
	 *             DatasetIngestor.
	 */
	protected void copyFeatureStoreToRepository(GISDatasetProperties props,
			String typeName) throws DatasetConversionException,
			DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		} else {

			DatasetIngestor ingestor = (DatasetIngestor) repository;

			try {
				ingestor.ingestConvertedWritableExtraFiles(repository
						.getRemoteDatasetURI(props, typeName, ".shp"));
			} catch (URISyntaxException e) {
				throw new DatasetConversionException(
						"Could not copy feature store to repository", e);
			} catch (DataIngestException e) {
				throw new DatasetConversionException(
						"Could not copy feature store to repository", e);
			}

		}
	}

	/**
	 * Transfers the data contained in the feature store of the given property
	 * parameters to the remote repository associated with this model.
	 * 
	 * @param props
	 *            Properties describing the dataset.
	 * @throws DatasetConversionException
	 *             If the factory cannot find the remote dataset.
	 * @throws DataIngestException
	 *             If the targeted repository can't be coerced into a
	 *             DatasetIngestor.
	 */
	protected void copyFeatureStoreToRepository(GISDatasetProperties props)
			throws DatasetConversionException, DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		} else {

			DatasetIngestor ingestor = (DatasetIngestor) repository;

			try {
				ingestor.ingestConvertedWritableExtraFiles(repository
						.getRemoteDatasetURI(props, props
								.getFeatureTypeName(), ".shp"));
			} catch (URISyntaxException e) {
				throw new DatasetConversionException(
						"Could not copy feature store to repository", e);
			} catch (DataIngestException e) {
				throw new DatasetConversionException(
						"Could not copy feature store to repository", e);
			}
		}
	}

	public void ingestDataset(DatasetProperties properties, DataStore transform,
			List<URI> nvfiles) throws DataIngestException {
		if (repository == null) {

			logger
					.error("factory needs a repository...use setRepository() to specify it");
		}

		// With a null transform store nothing is converted.
		if (transform != null) {
			try {
				convertDataset(properties, transform);
			} catch (DatasetConversionException e) {
				throw new DataIngestException("Failed to ingest dataset", e);
			} catch (Exception e) {
				// Any other exception, including a DataIngestException from convertDataset, is
				// also reported as a DataIngestException.
				throw new DataIngestException("Failed to ingest dataset", e);
			}
		}
	}

	/**
	 * Initializes a dataset's style.
	 * 
	 * @param dataset
	 *            Dataset which should be initialized
	 */
	public void initializeDataset(Dataset dataset) {
		logger.debug("******** initializeDataset method for Networkdataset ");
		// The dataset must be a RenderableDataset, or this cast fails.
		RenderableDataset rd = (RenderableDataset) dataset;
		rd.setStyle(StyleProvider.createStyle(rd));
	}

	/**
	 * Initializes a dataset's properties.
	 * 
	 * @param props
	 *            GISDatasetProperties which should be initialized.
	 * @param d
	 *            The DataStore used to help initialize the properties.
	 * @param mon
	 *            A progress monitor to track the progress of the properties.
	 */
	public void prepareInitializedProperties(DatasetProperties props,
			DataStore d, IProgressMonitor mon) {
		logger
				.debug("******** prepareInitializedProperties method for Networkdataset ");

		Property locationTaggingProperty = PropertyUtils
				.findPropertyWithName("hasLocationTags", props.getProperties());
		// Location tagging is skipped only when the property is missing or its value is exactly
		// "false".
		if (locationTaggingProperty == null
				|| locationTaggingProperty.getValue().equals("false")) {
			logger.debug("Skipping location tagging");
		} else {
			DatasetUtils.addLocationProperties((GISDatasetProperties) props, d,
					mon);
		}
	}

	/**
	 * Ingests a new Network dataset.
	 * 
	 * @param properties
	 *            Properties describing the Network dataset to be ingested
	 * @param dataset
	 *            The dataset to be ingested
	 * @param monitor
	 *            A progress monitor for keeping track of task progress
	 * @throws DataIngestException
	 *             When dataset can't be stored
	 */
	public void ingestDataset(DatasetProperties properties, Dataset dataset,
			IProgressMonitor monitor) throws DataIngestException {

		if (repository == null) {
			logger
					.error("factory needs a repository...use setRepository() to specify it");
		}

		NetworkDataset ndataset = (NetworkDataset) dataset;
		GISDatasetProperties nprops = (GISDatasetProperties) properties;

		// This must run before storeDataset, because findURI builds the file path from the feature
		// type name.
		nprops.setFeatureTypeName(ndataset.getFeatureSource().getSchema()
				.getTypeName());
		nprops.setGeometryType(ndataset.getFeatureGeometryType());

		try {
			storeDataset(nprops, ndataset);
		} catch (IOException e) {
			throw new DataIngestException("Can't store Networkdataset", e);
		} catch (InvalidUrlException e) {
			throw new DataIngestException("Can't store Networkdataset", e);
		} catch (DatasetConversionException e) {
			throw new DataIngestException("Can't store Networkdataset", e);
		} catch (DatasetCreationException e) {
			throw new DataIngestException("Can't store Networkdataset", e);
		} catch (URISyntaxException e) {
			throw new DataIngestException("Can't store Networkdataset", e);
		}

	}

	/**
	 * Network dataset storage
	 * 
	 * @param props
	 *            Network dataset properties
	 * @param dataset
	 *            The network dataset to be stored.
	 * @throws IOException
	 *             When files could not be read or written
	 * @throws InvalidUrlException
	 *             When some URL couldn't be used
	 * @throws DatasetConversionException
	 *             When dataset could not be converted
	 * @throws DatasetCreationException
	 *             When dataset could not be created
	 * @throws DataIngestException
	 *             When dataset could not be ingested/saved
	 * @throws URISyntaxException
	 *             When URI could not be parsed correctly
	 */
	private void storeDataset(GISDatasetProperties props, NetworkDataset dataset)
			throws IOException, InvalidUrlException,
			DatasetConversionException, DatasetCreationException,
			DataIngestException, URISyntaxException {
		FeatureStore flx = null;
		FeatureCollection fc;
		DataStore ds;
		URL url;
		URL point_store;
		URL graph_url;

		// LineFile store
		fc = dataset.getLinkFS().getFeatures();

		ds = new IndexedShapefileDataStore(findURI(props).toURL());
		ds.createSchema(fc.getSchema());
		// Here the converted type name is taken from the collection's schema, not from the store's
		// type names.
		props.setConvertedFeatureTypeName(fc.getSchema().getTypeName());
		flx = (FeatureStore) ds.getFeatureSource(props
				.getConvertedFeatureTypeName());

		Transaction transaction2 = flx.getTransaction();
		flx.addFeatures(fc);

		if (transaction2 != null) {
			transaction2.commit();
			transaction2.close();
			copyFeatureStoreToRepository(props);
		}

		fc.clear();

		// Point Store
		fc = dataset.getNodeFS().getFeatures();

		// This is the same path used for the line file. The node and graph paths are derived from
		// it by replacing the ".shp" suffix.
		url = findURI(props).toURL();
		String purl = url.toString();
		point_store = new URL(purl.substring(0, purl.length() - 4) + "_node.shp");

		ds = new IndexedShapefileDataStore(point_store);
		ds.createSchema(fc.getSchema());

		flx = (FeatureStore) ds.getFeatureSource(fc.getSchema().getTypeName());
		transaction2 = flx.getTransaction();
		flx.addFeatures(fc);

		if (transaction2 != null) {
			transaction2.commit();
			transaction2.close();
			copyFeatureStoreToRepository(props, fc.getSchema().getTypeName());
		}

		fc.clear();

		// Graph-file
		Graph graph = dataset.getGraph();
		graph_url = new URL(purl.substring(0, purl.length() - 4) + "_graph");
		File graphF = new File(graph_url.toURI());

		FileOutputStream ofStream = new FileOutputStream(graphF);
		try {
			ObjectOutputStream objOfStream = new ObjectOutputStream(ofStream);

			// The graph written here is read back through createGraphInputStream, so its object graph
			// is limited to the classes that stream accepts.
			objOfStream.writeObject(graph);
			objOfStream.flush();
			objOfStream.close();
		} finally {
			ofStream.close();
		}

		String datasetName = purl.substring(purl.lastIndexOf("/") + 1, purl.lastIndexOf("."));
		copyFileToRepository(graphF, repository.getRemoteDatasetURI(props,
				(datasetName + "_graph"), ""));
	}

	/**
	 * Exports a Network dataset to an output file
	 * 
	 * @param mon
	 *            Progress monitor to track task progress
	 * @param localrepos
	 *            repository
	 * @param ndataset
	 *            Dataset to be exported
	 * @param path
	 *            Output directory
	 * @param string
	 *            Output file name
	 * @param fintent
	 *            Unused flag
	 * @throws DatasetConversionException
	 *             if file cannot be copied to the export handler
	 */
	public void exportDataset(SubProgressMonitor mon,
			LocalRepository localrepos, Dataset ndataset, String path,
			String string, boolean fintent) throws DatasetConversionException {
		FileCopyExportHandler nexportHandler = new FileCopyExportHandler();
		nexportHandler.setDataset(ndataset);

		nexportHandler
				.setDestFile(new File(path, ensurePrimaryFileExtension(string)));
		nexportHandler.setFactoryForDataset(this);
		nexportHandler.setRepository(localrepos);

		nexportHandler.handle(mon);
	}
}
