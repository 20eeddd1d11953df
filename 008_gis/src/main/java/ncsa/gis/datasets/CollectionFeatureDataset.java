package ncsa.gis.datasets;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.types.CollectionMapLayer;
import ncsa.gis.types.DatasetDataChangedListener;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.util.MetadataUtil;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.Filter;

/**
 * 
 * This class acts like a layer for a collection of featureDatasets. Only one
 * dataset is active at a time.
 * 
 * The dataset's getFeatureSource is the feature source of the active dataset.
 * 
 * This is analagous to a collection of layers.
 * 
 * 
 */
public class CollectionFeatureDataset extends FeatureDataset implements
		CollectionDataset {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Parallel to collectionProperties: entry i here belongs with property map i there, and
	 * addDataset appends to both.
	 */
	List<FeatureDataset> featureDatasets = new LinkedList<FeatureDataset>();
	/**
	 * Null until chosen; getActiveDataset() then falls back to the first dataset.
	 */
	private FeatureDataset activeDataset = null;
	private List<Map<String, String>> collectionProperties = new LinkedList<Map<String, String>>();

	public static final String TAG_FORMAT = "collection-shapefile";

	// listener resources
	private List<DatasetDataChangedListener> listeners = new LinkedList<DatasetDataChangedListener>();

	public CollectionFeatureDataset() {
		super();

	}

	@Override
	public void setActiveDataset(DatasetId dataId) {
		// Members with no id are skipped. If nothing matches, only an error is logged, with a
		// stack trace, and no event fires.
		for (FeatureDataset d : featureDatasets) {
			if (d.dataId != null) {
				if (d.dataId.equals(dataId)) {
					setActiveDataset(d);
					return;
				}
			}
		}
		logger.error("Could not find matching dataset in collection: "
				+ dataId.toString(), new Throwable());
	}

	@Override
	public void setActiveDataset(int index) {
		// An index outside the list makes List.get throw, before any event fires.
		activeDataset = featureDatasets.get(index);
		fireChange();
	}

	@Override
	public int getActiveDatasetIndex() {
		// Gives -1 until an active dataset is chosen or defaulted, and also when the active
		// dataset is not in the list.
		return featureDatasets.indexOf(activeDataset);
	}

	@Override
	public void setActiveDataset(Dataset dataset) {
		if (dataset instanceof FeatureDataset) {
			// Membership in the collection is not checked here.
			activeDataset = (FeatureDataset) dataset;
			fireChange();
		} else {
			logger.error(
					"Wrong dataset format setting active dataset:"
							+ dataset.getDataFormat(), new Throwable());
		}
	}

	/**
	 * Fires the changed info to the listeners
	 */
	private void fireChange() {
		// One layer is built and handed to every listener. It is null when the layer could not be
		// created.
		GISMapLayer collectionMapLayer = this.createMapLayer();
		for (DatasetDataChangedListener listener : listeners) {
			listener.dataChanged(this, COLLECTION_LAYER_CHANGED,
					collectionMapLayer);
		}
	}

	@Override
	public String getFeatureGeometryType() {
		return getActiveDataset().getFeatureGeometryType();
	}
	
	/**
	 * Get the active dataset, defaulting to the first one; returns null if
	 * the collection is empty.
	 */
	private  FeatureDataset getActiveDataset() {
		// Every call reapplies the collection's metadata to the active dataset, which reads its
		// features. On an empty collection it returns null, so the delegating methods below throw
		// NullPointerException.
		if (activeDataset == null) {
			if (featureDatasets.size() > 0) {
				activeDataset = featureDatasets.get(0);
			} else {
				logger.error("CollectionFeatureDataset has no datasets, returning null!", new Throwable());
				return null;
			}
		}
		activeDataset.applyMetadata(this.getMetadata());
		return activeDataset;
	}

	/**
	 * Adds the dataset with the specified properties
	 */
	@Override
	public void addDataset(Dataset d, Map<String, String> props)
			throws DatasetAdditionException {
		if (d instanceof FeatureDataset) {
			// Any id the caller set is replaced, so lookups by id must use the id read after
			// adding.
			d.setDataId(new DatasetId());
			this.featureDatasets.add((FeatureDataset) d);
			// The map is stored as given; a null map is kept.
			this.collectionProperties.add(props);
		} else {
			throw new DatasetAdditionException(
					"Added dataset must be a featureDataset");
		}
	}

	public void addDataset(Dataset dataset) throws DatasetAdditionException {
		addDataset(dataset, new HashMap<String, String>());
	}

	@Override
	public Dataset[] getDatasets() {
		// A new array, so changing it does not change the collection.
		return featureDatasets.toArray(new Dataset[featureDatasets.size()]);
	}

	@Override
	public int getSize() {
		return featureDatasets.size();
	}

	@Override
	public void setDatasets(Dataset[] datasets, List<Map<String, String>> props)
			throws DatasetAdditionException {
		// Cleared first, so a failing member leaves only the datasets before it. props needs at
		// least as many entries as datasets. The active dataset is not reset and may point outside
		// the new list.
		featureDatasets.clear();
		collectionProperties.clear();
		int position = 0;
		for (Dataset dataset : datasets) {
			this.addDataset(dataset, props.get(position++));
		}
	}

	/**
	 * Add the underlying data changed listener.
	 */
	public void addUnderlyingDataChangedListener(
			DatasetDataChangedListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Remove the listener
	 */
	public void removeUnderlyingDataChangedListener(
			DatasetDataChangedListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * get the current dataset property map.
	 */
	public Map<String, String> getCurrentDatasetProps() {
		// Falls back to the first dataset when none is active yet; throws when the active
		// dataset is not in the list.
		int index = this.getActiveDatasetIndex();
		return collectionProperties.get(activeDataset == null ? 0 : index);
	}

	/**
	 * Returns the list of all property maps.
	 */
	public List<Map<String, String>> getAllProps() {
		// The live list; callers that change it must keep it parallel to the datasets.
		return collectionProperties;
	}

	/**
	 * Returns the property map at the given index.
	 */
	public Map<String, String> getProps(int index) {
		return collectionProperties.get(index);
	}

	/**
	 * Just spit out the properties
	 */
	public List<Map<String, String>> getCollectionProperties() {
		return collectionProperties;
	}

	/**
	 * Overriding featureDataset
	 * */
	public void applyDefaultMetadata() {
		applyMetadata(MetadataFactory.getStandardMetadataForSchema(getActiveDataset().getTypeId()));
	}

	/**
	 * The collection keeps the applied metadata too, since getActiveDataset reapplies the
	 * collection's metadata to the active dataset.
	 */
	public void applyMetadata(Metadata incomingMD) {
		getActiveDataset().applyMetadata(incomingMD);
		if (getMetadata() == null) {
			setMetadata(incomingMD);
		} else {
			getMetadata().applyMetadata(incomingMD);
		}
	}

	/**
	 * Same layer thing, children map layer
	 */
	public GISMapLayer createMapLayer() {
		// Reads activeDataset directly, so one must already be set; it is not defaulted here and
		// metadata is not reapplied.
		try {

			// check to make sure the bound fit with the attributes, ranges can
			// change and we should update it so the user stays in control
			int sigFigs = MetadataUtil.getTableMetadataSigFigs(getMetadata(),
					StyleXMLUtils.getRangedStyleFieldName(activeDataset
							.getStyle()));
			// The updated style is stored back on the member, so recomputed ranges persist.
			activeDataset.setStyle(StyleXMLUtils.updateRangedStyle(activeDataset.getStyle(), sigFigs,
					activeDataset.getFeatures()));

			CollectionMapLayer collectionLayer = new CollectionMapLayer(
					activeDataset.getFeatureSource(),
					activeDataset.getStyleClone(),activeDataset.getFriendlyName());
			// The layer points back at the collection, not at the member.
			collectionLayer.setDataset(this);
			collectionLayer.setRoiFilter(activeDataset.getRoiFilter());
			collectionLayer.setRegularFilter(activeDataset.getRegularFilter());
			return collectionLayer;
		} catch (IOException e) {
			logger.error("Failed to create map layer", e);
			return null;
		}
	}

	@Override
	public ReferencedEnvelope getBounds() throws IOException {
		return getActiveDataset().getBounds();
	}

	/**
	 * Format tag for collection datasets.
	 */
	public String getDataFormat() {
		// Overrides the shapefile tag, so a collection reports its own format.
		return TAG_FORMAT;
	}

	@Override
	public FeatureCollection getFeatures() throws IOException {
		return getActiveDataset().getFeatures();
	}

	@Override
	public FeatureCollection getFeatures(Filter filter) throws IOException {
		return getActiveDataset().getFeatures(filter);
	}

	@Override
	public FeatureSource getFeatureSource() {
		return getActiveDataset().getFeatureSource();
	}

	@Override
	public Filter getFilter() {
		return getActiveDataset().getFilter();
	}

	@Override
	public Filter getRegularFilter() {
		return getActiveDataset().getRegularFilter();
	}

	@Override
	public Filter getRoiFilter() {
		return getActiveDataset().getRoiFilter();
	}

	@Override
	public FeatureType getSchema() {
		return getActiveDataset().getSchema();
	}

	/**
	 * Table model of the active dataset.
	 * */
	public ITableDataModel getTableDataModel() {
		return getActiveDataset().getTableDataModel();
	}

	@Override
	public ITabular newFromSelected(SelectedDatasetItems selectionPool)
			throws DatasetCreationException {
		return getActiveDataset().newFromSelected(selectionPool);
	}

	@Override
	public void setBounds(ReferencedEnvelope bounds) {
		getActiveDataset().setBounds(bounds);
	}

	@Override
	public void setFeatureGeometryType(String featureGeometryType) {
		getActiveDataset().setFeatureGeometryType(featureGeometryType);
	}

	@Override
	public void setFeatureSource(FeatureSource featureSource) {
		getActiveDataset().setFeatureSource(featureSource);
	}

	@Override
	public void setFilter(Filter f) throws IOException {
		getActiveDataset().setFilter(f);
	}

	@Override
	public void setRegularFilter(Filter value) throws IOException {
		getActiveDataset().setRegularFilter(value);
	}

	@Override
	public void setRoiFilter(Filter value) throws IOException {
		getActiveDataset().setRoiFilter(value);
	}

	/**
	 * Creates a table dataset from the collection properties, one row per
	 * dataset, with the solution number as the first column.
	 * */
	public TableDataset createTableDatasetFromProps() {
		TableDataset retVal = new TableDataset();
		
		DefaultTableModel tableModel = new DefaultTableModel();
		retVal.setTableModel(tableModel);

		// With no property maps the table has no columns and no rows.
		if (collectionProperties.size() == 0) {
			// if we have no props... return the blank
			return retVal;
		}

		// get the first prop to figure out the length

		Map<String, String> firstProp = collectionProperties.get(0);

		// make sure tableModel understands what it's siphoning
		List<String> propertyNames = new LinkedList<String>();

		tableModel.addColumn("Solution Number");

		// Columns come from the first map's keys in its iteration order. Later maps missing a key
		// give null cells, and their extra keys are dropped.
		for (String prop : firstProp.keySet()) {
			tableModel.addColumn(prop);
			propertyNames.add(prop);

		}

		int solutionCount = 0;
		for (Map<String, String> props : collectionProperties) {
			Vector<String> vecProps = new Vector<String>();
			// we don't have a guid, so just slurp out the solution number
			vecProps.add(Integer.toString(solutionCount));
			for (String propName : propertyNames) {
				vecProps.add(props.get(propName));
			}

			tableModel.addRow(vecProps);

			// start over
			solutionCount++;
		}

		return retVal;

	}

}
