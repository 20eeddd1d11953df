package ncsa.gis.datasets;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.factories.DataStoreDatasetFactory;
import ncsa.gis.datasets.factories.ShapefileDatasetFactory;
import ncsa.gis.datasets.tablemodels.FeatureTableDataModel;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class FeatureDataset extends RenderableDataset implements
		ITabular, FilterableDataset {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String FEATURE_ID = "FeatureId";
	public static final String TAG_FORMAT = "shapefile";
	// the feature guid
	public static final String FEATURE_GUID = "guid";

	protected FilterFactory2 ff2 = CommonFactoryFinder
			.getFilterFactory2(GeoTools.getDefaultHints());

	/**
	 * A set or cached envelope. When it is null, getBounds() recomputes it on every call.
	 */
	protected ReferencedEnvelope bounds = null;
	/**
	 * Filled once by setFilter and reused after that; the ROI bounds are refilled when the ROI
	 * filter changes. setFeatureSource does not clear these.
	 */
	protected ReferencedEnvelope roiFilteredBounds = null;
	protected ReferencedEnvelope noFilteredBounds = null;
	boolean isNewRoiFilter = true;
	boolean isNewReularFilter = true;
	protected FeatureSource featureSource;
	protected Filter roiFilter = Filter.INCLUDE;
	protected Filter regularFilter = Filter.INCLUDE;
	protected Filter filter = Filter.INCLUDE;

	@Override
	public ReferencedEnvelope getBounds() throws IOException {

		// Whether set explicitly or cached by setFilter, this takes precedence over the features.
		if (bounds != null) {
			return bounds;
		} else {
			// if we have a null coord system.... then give us a default
			CoordinateReferenceSystem defaultCRS = featureSource.getSchema()
					.getDefaultGeometry().getCoordinateSystem();
			if (defaultCRS == null) {
				// set our crs
				defaultCRS = DatasetUtils.getMaevizDefaultCRS();
			}
			return new ReferencedEnvelope(getFeatures().getBounds(), defaultCRS);
		}
	}

	@Override
	public void setBounds(ReferencedEnvelope bounds) {
		this.bounds = bounds;
	}

	@Override
	public FeatureCollection getFeatures() throws IOException {
		// A null filter is reset to INCLUDE and kept that way.
		if (filter == null) {
			// filter was null?
			filter = Filter.INCLUDE;
		}
		return featureSource.getFeatures(filter);
	}

	@Override
	public FeatureCollection getFeatures(Filter filter) throws IOException {
		if (this.filter == null) {
			this.filter = Filter.INCLUDE;
		}
		// The argument can only narrow the current filter, because the two are ANDed.
		return featureSource.getFeatures(ff2.and(this.filter, filter));
	}

	@Override
	public FeatureType getSchema() {
		return featureSource.getSchema();
	}

	@Override
	public FeatureSource getFeatureSource() {
		return featureSource;
	}

	@Override
	public void setFeatureSource(FeatureSource featureSource) {
		this.featureSource = featureSource;
	}

	@Override
	public String getFeatureGeometryType() {
		return featureGeometryType;
	}

	@Override
	public void setFeatureGeometryType(String featureGeometryType) {
		this.featureGeometryType = featureGeometryType;
	}

	public void applyDefaultMetadata() {

		Metadata newMD = MetadataFactory.getStandardMetadataForSchema(this
				.getTypeId());

		applyMetadata(newMD);

	}

	public void applyMetadata(Metadata incomingMD) {

		Metadata objMetadata = getMetadata();

		/**
		 * //get our default factory here, this doesn't matter on the kind of
		 * layer, because it's always shapefile;
		 */
		DataStoreDatasetFactory defaultFactory = new ShapefileDatasetFactory();

		try {
			// Runs against the metadata held before the merge below. On IOException or a failed
			// unit conversion the error is only logged and the merge still happens.
			defaultFactory.applyMetadataToFeatureCollection(objMetadata,
					incomingMD, this.getFeatures());
		} catch (IOException e) {
			logger.error(e);
		} catch (IllegalStateException e) {
			logger.error(e);
		}

		// The first metadata is adopted as given; after that, incoming metadata is merged into it.
		if (objMetadata == null) {
			setMetadata(incomingMD);
		} else {

			objMetadata.applyMetadata(incomingMD);

		}

	}

	@Override
	public GISMapLayer createMapLayer() {
		try {
			// check to make sure the bound fit with the attributes, ranges can
			// change and we should update it so the user stays in control
			int sigFigs = MetadataUtil.getTableMetadataSigFigs(getMetadata(),
					StyleXMLUtils.getRangedStyleFieldName(style));
			// Ranges are recomputed from the filtered features and stored before the layer is
			// built.
			style = StyleXMLUtils.updateRangedStyle(style,
					sigFigs, this.getFeatures());

			GISMapLayer defaultLayer = new GISMapLayer(
					featureSource, this.getStyleClone(),this.getFriendlyName());
			defaultLayer.setDataset(this);
			// The layer gets the ROI and regular filters separately, not the combined filter.
			defaultLayer.setRoiFilter(roiFilter);
			defaultLayer.setRegularFilter(this.regularFilter);
			return defaultLayer;
		} catch (IOException e) {
			logger.error("Failed to create map layer", e);
			return null;
		}

	}

	@Override
	public String getDataFormat() {
		// TAG_FORMAT is static, so a subclass hiding the field must also override this method.
		return this.TAG_FORMAT;
	}

	@Override
	public ITableDataModel getTableDataModel() {
		return new FeatureTableDataModel(this);
	}

	@Override
	public ITabular newFromSelected(SelectedDatasetItems selectionPool)
			throws DatasetCreationException {
		try {
			Object maybeCollectionObject = selectionPool
					.getSelectionSet(this);

			// Only a FeatureCollection selection can become a new dataset.
			if (!(maybeCollectionObject instanceof FeatureCollection)) {
				throw new DatasetCreationException(
						"The selected items are not from a "
								+ "FeatureDataset");
			}

			FeatureCollection featureCollection = (FeatureCollection) maybeCollectionObject;

			// build our dataset
			FeatureDataset retVal = new FeatureDataset();
			CollectionDataStore collectionDataStore = new CollectionDataStore(
					featureCollection);

			// figure out our default layer
			String typeName = collectionDataStore.getTypeNames()[0];

			retVal.setFeatureSource(collectionDataStore
					.getFeatureSource(typeName));

			// Sets the original name as well, so the copy's original is this dataset's current
			// name.
			retVal.setFriendlyName(this.getFriendlyName());
			retVal.setFeatureGeometryType(this.getFeatureGeometryType());

			// Metadata is applied before the type id so that setTypeId keeps it. When this dataset
			// has no metadata, setTypeId then applies the standard metadata.
			retVal.applyMetadata(this.getMetadata());

			retVal.setTypeId(this.getTypeId());

			return retVal;

		} catch (IOException ioe) {
			throw new DatasetCreationException(ioe);
		}

	}

	// filterable stuff

	@Override
	public Filter getFilter() {
		return this.filter;
	}

	@Override
	public Filter getRegularFilter() {
		return this.regularFilter;
	}

	@Override
	public Filter getRoiFilter() {
		return this.roiFilter;
	}

	@Override
	public void setFilter(Filter f) throws IOException {
		// Null and INCLUDE both mean unfiltered. The unfiltered bounds are computed once and
		// reused.
		if (f == null || f.equals(Filter.INCLUDE)) {
			// when no filter, we don't want to recalculate bounds
			filter = Filter.INCLUDE;
			if (noFilteredBounds == null) {
				noFilteredBounds = updateBounds();
				bounds = noFilteredBounds;
			} else {
				bounds = noFilteredBounds;
			}
		} else {
			// The same filter again only fills bounds that are missing.
			if (f.equals(this.filter)) {
				// don't update if already filtered
				if (this.bounds == null) {
					bounds = updateBounds();
				}
			} else {
				// Stored before updateBounds so that the bounds reflect the new filter.
				this.filter = f;
				// The ROI filter on its own, with no regular filter, reuses cached bounds. Any
				// other filter recomputes them.
				if (f.equals(roiFilter)) {
					// if roi change

					this.filter = f;
					if (roiFilteredBounds == null) {
						roiFilteredBounds = updateBounds();
						bounds = roiFilteredBounds;
					} else {
						bounds = roiFilteredBounds;
					}
				} else {
					bounds = updateBounds();
				}
			}
		}

	}

	/**
	 * This sets the filter that's used on top of the roi, the regular
	 * filterable property stuff, and then updates the combined filter.
	 */
	@Override
	public void setRegularFilter(Filter value) throws IOException {
		if (filter == null) {
			this.regularFilter = Filter.INCLUDE;
		} else {
			this.regularFilter = value;
		}
		// update the filter value
		setFilter(combineFilter());
	}

	/**
	 * This sets the ROI filter, and then updates the combined filter.
	 */
	@Override
	public void setRoiFilter(Filter value) throws IOException {
		if (value == null || !value.equals(roiFilter)) {
			roiFilteredBounds = null;
		}
		if (filter == null) {
			this.roiFilter = Filter.INCLUDE;
		} else {
			this.roiFilter = value;

		}

		// getFilter() then holds the ROI and regular filters combined.
		setFilter(combineFilter());

	}

	private Filter combineFilter() {
		List<Filter> willCombineFilters = new LinkedList<Filter>();
		// Null and INCLUDE parts are dropped. ROI only gives the ROI filter itself, both give
		// their AND, and neither gives INCLUDE.
		if (roiFilter != null && !roiFilter.equals(Filter.INCLUDE)) {
			willCombineFilters.add(roiFilter);
		}
		if (regularFilter != null && !regularFilter.equals(Filter.INCLUDE)) {
			willCombineFilters.add(regularFilter);
		}

		Filter combinedFilter;
		if (willCombineFilters.size() == 0) {
			// nothing is filterable, so just return the proper thing.
			combinedFilter = Filter.INCLUDE;
		} else if (willCombineFilters.size() == 1) {
			// there's only one filter... to choose from... so choose wisely
			combinedFilter = willCombineFilters.get(0);
		} else {
			// we must... combine
			combinedFilter = ff2.and(willCombineFilters);
		}

		return combinedFilter;

	}

	private ReferencedEnvelope updateBounds() throws IOException {
		ReferencedEnvelope b;
		CoordinateReferenceSystem refSys;
		// Bounds of the features passing the current filter.
		b = this.getFeatures().getBounds();
		refSys = b.getCoordinateReferenceSystem();
		// When no CRS is present, the envelope is rebuilt with the default CRS.
		if (refSys == null) {
			refSys = DatasetUtils.getMaevizDefaultCRS();
			b = new ReferencedEnvelope(b, refSys);
		}
		return b;
	}

	public ReferencedEnvelope getRoiFilteredBounds() {
		return roiFilteredBounds;
	}

	public void setRoiFilteredBounds(ReferencedEnvelope roiFilteredBounds) {
		this.roiFilteredBounds = roiFilteredBounds;
	}

	public ReferencedEnvelope getNoFilteredBounds() {
		return noFilteredBounds;
	}

	public void setNoFilteredBounds(ReferencedEnvelope noFilteredBounds) {
		this.noFilteredBounds = noFilteredBounds;
	}

}
