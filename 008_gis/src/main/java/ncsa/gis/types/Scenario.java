package ncsa.gis.types;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.datasets.DataChangingDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.FilterableDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.jobs.TaskListJob;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.LocationUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.geotools.data.DataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.index.TreeException;
import org.geotools.map.MapContext;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.SLDTransformer;
import org.geotools.styling.Style;
import org.opengis.filter.Filter;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;

/**
 * This type represents a scenario within a Maeviz project as well as it manages
 * a list of datasets currently used in this Scenario.
 */
public class Scenario extends AbstractMember
{
    private final Logger logger = Logger.getLogger(this.getClass());
    public static final String TAG_VISIBLE = "visible";
    public static final String TAG_SELF = "scenario";
    public static final String TAG_DATASETS = "datasets";

    public static final String TAG_DATASET = "dataset-id";
    public static final String TAG_DATE = "save-date";
    public static final String TAG_LAYERS = "layers";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_USE_CASES = "use-cases";
    public static final String RENDERER_STATE = "renderer-state";
    public static final String TAG_LAYER_STYLE = "layer-style";
    public static final String TAG_LAYER_FILTER = "layer-filter";
    public static final String TAG_DEFAULT_SET = "default-set";
    private static final String TAG_VIEW_ROI = "view-roi";
    private static final String TAG_ROI = "roi";
    public static final String FIRST_CONTEXT_NAME =
        Messages.getString("rendererContext1");

    public static final String TAG_FRIENDLY_NAME = "friendly-name";
    public static final String TAG_ROI_FILTER_FLAG = "roi-filter-flag";

    // a maeviz renderer context based on geotools map context wrapper
    private List<RendererContext> contexts = new ArrayList<RendererContext>();

    // a map from unique dataset id to the name of the
    // dataset (which is the name in the scenario and can be
    // different from the original name).
    private Map<DatasetId, String> idNames = new HashMap<DatasetId, String>();
    /**
     * ids and idNames are filled only from the saved element and are consumed when realizing.
     */
    private List<DatasetId> ids = new LinkedList<DatasetId>();
    private List<IAnalysisPlaceholder> useCases =
        new LinkedList<IAnalysisPlaceholder>();
    private RegionOfInterest regionOfInterest;
    private RegionOfInterest initialRoi;
    private String description;
    private String defaultSetKey;

    // current selected context in the context list
    private int selectedContext = 0;

    // All datasets used in this scenario.
    // Allow multiples of the same type.
    private Map<String, List<Dataset>> datasets =
        new HashMap<String, List<Dataset>>();
    /**
     * Controls whether the ROI dataset is shown as a layer; it is saved as the view-roi attribute.
     */
    private boolean viewROI = true;
    private boolean smartLayering = true;
    private Observer useCaseObserver = new UseCaseObserver();
    private DatasetDataChangedListener datasetDataChangedListener;
    private Dataset lastSelectedDataset = null;
    private final Object realizingLock = new Object();

    public Scenario(Element se)
    {
        // this() runs first, so the default context exists before any saved context is appended.
        this();
        this.initializeFromElement(se);
    }

    public Scenario()
    {
        // Every scenario starts with one default context at index 0, named from the message
        // bundle.
        contexts.add(new RendererContext(FIRST_CONTEXT_NAME, this));
    }

    /**
     * Returns the region of interest, or the initial one if none is set.
     * 
     * @return the region of interest
     */
    public RegionOfInterest getRegionOfInterest()
    {
        // Until setRegionOfInterest installs a region (realization installs initialRoi), the
        // region read by initializeFromElement is returned. Both are null for a scenario built
        // without an element.
        return regionOfInterest != null ? regionOfInterest : initialRoi;
    }

    /**
     * @param regionOfInterest the region of interest to set
     */
    public void setRegionOfInterest(RegionOfInterest regionOfInterest)
    {
        // regionOfInterest can be null
        if (regionOfInterest == null) {
            // A null argument only clears the field and returns; getRegionOfInterest then falls
            // back to initialRoi.
            this.regionOfInterest = null;
            return;
        }

        // The previous ROI dataset is removed first, so a replacement leaves one ROI layer, not
        // two.
        if (this.regionOfInterest != null) {
            if (this.regionOfInterest.getFeatureDataset() != null) {
                removeDataset(this.regionOfInterest.getFeatureDataset());
            }
        }
        this.regionOfInterest = regionOfInterest;
        regionOfInterest.setScenario(this);

        // The ROI layer is added only while viewROI is set; otherwise viewRegionOfInterest adds it
        // later.
        if (this.viewROI
            && regionOfInterest.getFeatureDataset() != null) {
            FeatureDataset roiDataset = regionOfInterest.getFeatureDataset();
            try {
                this.internalAddDataset(roiDataset, true, false, false);
            } catch (DatasetAdditionException e) {
                // this shouldn't happen.
                logger.error("Failed to set region of interest"
                    + " (this shouldn't happen)");
            }
        }

    }

    public void viewRegionOfInterest() throws DatasetAdditionException
    {
        if (this.regionOfInterest == null) {
            // nothing to view
            return;
        }

        // The ROI layer is added only when hidden. If addDataset throws, viewROI stays false and
        // the call can be repeated.
        if (!this.viewROI) {
            addDataset(this.regionOfInterest.getFeatureDataset());
            this.viewROI = true;
        }
    }

    private List<Task> getRealizationTasks()
    {
        List<Task> tasks = new LinkedList<Task>();
        // One task per stored id, in saved order: layers first, then plain ids. The saved friendly
        // name, possibly null, is put on the task so the realized dataset can be renamed locally.
        for (DatasetId id : ids) {
            DatasetResultTask task =
                Registry.getInstance().findDataset(id);
            task.setLocalFriendlyName(idNames.get(id));
            tasks.add(task);
        }

        return tasks;
    }

    @Override
    public void realize()
    {
        this.realizeProject();
    }

    public void realizeAndWait()
    {
        this.realizeProject(true);
    }

    public Job realizeProject()
    {
        return realizeProject(false);
    }

    public Job realizeProject(boolean wait)
    {
        MyRealizationJob realizeJob = null;
        // Building the task list and scheduling the job happen under the scenario's monitor.
        synchronized (this) {

            List<Task> tasks = getRealizationTasks();
            realizeJob =
                new MyRealizationJob(Messages.getString("Scenario.0")
                    + getName(), tasks);

            if (wait) {
                TaskManager.getInstance().scheduleJobAndWait(realizeJob);
            } else {
                TaskManager.getInstance().scheduleJob(realizeJob);
            }
        }

        return realizeJob;
    }

    public void styleUpdated(GISMapLayer layer, Style style)
    {
        SLDTransformer aTransform = new SLDTransformer();
        aTransform.setIndentation(3);

        layer.setStyle(style);

        listenerList.fireChanged(this);
    }

    public void styleUpdated(GISMapLayer layer, Style style, int contextIndex)
    {
        // This form delegates to the context and fires no scenario change itself.
        getRendererContext(contextIndex)
            .styleUpdated(layer, style, contextIndex);
    }

    public boolean addDataset(Dataset dataset, boolean duplicates)
        throws DatasetAdditionException
    {
        // Duplicates are judged by hasDataset: the same type id and an equal data id.
        if (!duplicates && hasDataset(dataset)) {
            return false;
        } else {
            addDataset(dataset);
            return true;
        }
    }

    public boolean hasDataset(Dataset dataset)
    {
        String typeId = dataset.getTypeId();
        List<Dataset> list = datasets.get(typeId);
        if (list == null) {
            return false;
        }
        // Only datasets filed under the same type id are compared.
        for (Dataset ds : list) {
            if (ds.getDataId().equals(dataset.getDataId())) {
                return true;
            }
        }

        return false;
    }

    public void addDataset(Dataset dataset) throws DatasetAdditionException
    {
        logger.debug("Adding dataset " + dataset.getFriendlyName() + " to "
            + getName());
        this.internalAddDataset(dataset, true, false, true);
    }

    private void internalAddDataset(Dataset dataset,
                                    boolean fireChange,
                                    boolean forceAdd,
                                    boolean setDefaultRoi)
        throws DatasetAdditionException
    {
        // Data-changing datasets get the shared listener, so later data changes refresh their
        // layer in every context.
        if (dataset instanceof DataChangingDataset) {
            ((DataChangingDataset) dataset).addUnderlyingDataChangedListener(
                getDatasetDataChangedListener());
        }

        // Datasets of type regionOfInterest skip both indexing and ROI filtering, so they are
        // never filtered against the region they define.
        if (dataset instanceof FeatureDataset
            && !dataset.getTypeId().equals("regionOfInterest")) {
            FeatureDataset fds = (FeatureDataset) dataset;
            DataStore dataStore = fds.getFeatureSource().getDataStore();

            // Create the spatial index if the datastore in a shapefile
            // and it is not indexed yet
            if (dataStore instanceof IndexedShapefileDataStore) {
                IndexedShapefileDataStore shape =
                    (IndexedShapefileDataStore) dataStore;

                // The quadtree is built only for a shapefile store that is not yet indexed; an
                // indexed store is used as is.
                if (!shape.isIndexed()) {
                    logger.debug(fds.getFriendlyName()
                        + ": creating spatal index...");
                    try {
                        // Index depth is derived from the feature count. Reading the features can
                        // fail with IOException, which is reported apart from a tree build
                        // failure.
                        int maxDepth =
                            DatasetUtils.guessIndexMaxDepth(fds.getFeatures()
                                .size());
                        shape.buildQuadTree(maxDepth);

                    } catch (TreeException e) {
                        throw new DatasetAdditionException(
                            "Failed to create spatial index", e);
                    } catch (IOException e) {
                        throw new DatasetAdditionException(
                            "Failed to read feature collection", e);
                    }
                }
            }

            // The filter step needs at least one region; shouldFilterByROI then decides per
            // dataset from its metadata.
            if (this.regionOfInterest != null
                && regionOfInterest.getNumberOfRegions() > 0) {
                // only try to filter if we're allowed to (i.e. if
                // there is at least one region)

                boolean shouldAutofilter =
                    MetadataUtil.shouldFilterByROI(dataset);
                if (shouldAutofilter) {
                    try {
                        Filter newFilter = getROIFilter(fds);
                        ((FilterableDataset) dataset).setRoiFilter(newFilter);
                    } catch (Exception e) {
                        // Any failure here, including the no-overlap exception from useRoiFilter,
                        // aborts the addition before the dataset reaches any renderer context or
                        // the datasets map.
                        throw new DatasetAdditionException(
                            "Failed to set default region of "
                                + "interest filter", e);
                    }
                }
            }
        }

        // Renderable datasets get a layer in every context, not only the selected one.
        if (dataset instanceof RenderableDataset) {
            for (int i = 0; i < contexts.size(); i++) {
                RendererContext context = contexts.get(i);
                context.addDataset(dataset, fireChange, forceAdd);
            }
        }

        // Datasets are grouped by type id, and each type's list is created on first use. No
        // duplicate check is made here; addDataset(Dataset, boolean) does that.
        List<Dataset> list = datasets.get(dataset.getTypeId());
        if (list == null) {
            list = new LinkedList<Dataset>();
            datasets.put(dataset.getTypeId(), list);
        }
        list.add(dataset);

        // Bulk callers pass false and fire once afterwards.
        if (fireChange) {
            listenerList.fireChanged(this);
        }
    }

    /**
     * Gets a correct ROI filter for the given feature dataset using the current
     * region of interest for this scenario. If the current region of interest
     * for the scenario is empty, a Filter.INCLUDE is returned.
     * 
     * @param fds - the feature dataset to filter
     * 
     * @return the filter for the dataset
     * @throws Exception
     */
    public Filter getROIFilter(FeatureDataset fds) throws Exception
    {
        GeometryAttributeType gat = fds.getSchema().getDefaultGeometry();
        String geomName = gat.getLocalName();
        String geomType = FeatureUtils.getGeomStr(gat);

        // Filter.INCLUDE is kept when useRoiFilter says no filter is needed. A dataset with no
        // overlap makes useRoiFilter throw instead of returning a filter.
        Filter filter = Filter.INCLUDE;
        if (useRoiFilter(fds, true)) {
            logger.debug(fds.getFriendlyName() + ": creating default roi filter");
            filter =
                DatasetUtils
                    .createFilterFromLocation(regionOfInterest, geomName, geomType);
        }

        return filter;
    }

    /**
     * Check if the dataset overlaps with the region of interest. Dataset with
     * zero percentage of coverage is not added. Otherwise, the coverage tells
     * the programmer if it is necessary to apply region of interest filter.
     * 
     * @return - if there is no coverage, return -1. Otherwise it returns the
     *         area of the combined bounds divided by the area of the region
     *         of interest bounds
     */
    public double checkOverlapWithROI(RenderableDataset ds)
        throws IOException,
        TransformException,
        FactoryException,
        DatasetAdditionException
    {
        // bounds of the dataset
        ReferencedEnvelope datasetBounds = ds.getBounds();

        // bounds of the region of interest
        ReferencedEnvelope roiBounds =
            this.regionOfInterest.getFeatureDataset().getBounds();

        // envelope after transforming the dataset to
        // region of interest CRS.
        ReferencedEnvelope transformedEnvelope = null;

        // Requires regionOfInterest and its feature dataset to be non-null; useRoiFilter checks
        // the former before calling. A dataset without a CRS is not transformed: its raw
        // coordinates are taken as WGS84.
        if (datasetBounds.getCoordinateReferenceSystem() == null) {
            // dataset doesn't have crs, just make a referenced
            // enveloped out of datasetBounds and WGS84
            transformedEnvelope =
                new ReferencedEnvelope(datasetBounds, DefaultGeographicCRS.WGS84);
        }
        else if (roiBounds.getCoordinateReferenceSystem() == null) {
            // If only the ROI lacks a CRS, the dataset bounds are transformed into the default CRS
            // from DatasetUtils.
            transformedEnvelope =
                datasetBounds.transform(DatasetUtils.getMaevizDefaultCRS(),
                    false);
        }
        else {
            transformedEnvelope =
                datasetBounds.transform(roiBounds
                    .getCoordinateReferenceSystem(), false);
        }

        // The result is the union area of both envelopes divided by the ROI area, so it is at
        // least 1.0 whenever they intersect. Example: ROI 0..10 x 0..10 (area 100) and dataset
        // 0..30 x 0..10 give a union of 30 x 10 = 300, ratio 3.0. A dataset fully inside the ROI
        // gives 1.0.
        if (transformedEnvelope.intersects(roiBounds)) {
            transformedEnvelope.expandToInclude(roiBounds);
            double width =
                (transformedEnvelope.getMaxX() - transformedEnvelope.getMinX());
            double height =
                (transformedEnvelope.getMaxY() - transformedEnvelope.getMinY());

            double roiWidth = roiBounds.getMaxX() - roiBounds.getMinX();
            double roiHeight = roiBounds.getMaxY() - roiBounds.getMinY();

            // A zero-width or zero-height ROI makes roiArea 0. The ratio is then Infinity, or NaN
            // if the union is flat too; useRoiFilter treats Infinity as needing a filter and NaN
            // as not.
            double roiArea = roiWidth * roiHeight;
            double area = width * height;
            return area / roiArea;
        }
        else {
            return -1.0;
        }
    }

    public void toggleVisibility(RenderableDataset ds)
    {
        toggleVisibility(ds, this.selectedContext);
    }

    public void toggleVisibility(RenderableDataset ds, int contextIndex)
    {
        getRendererContext(contextIndex).toggleVisibility(ds);

        // The toggle applies to one context, but the change event goes to all scenario listeners.
        listenerList.fireChanged(this);
    }

    public void zoomToLayer(GISMapLayer layer)
    {
        contexts.get(this.selectedContext).zoomToLayer(layer);
        listenerList.fireChanged(this);
    }

    public void removeDataset(Dataset dataset)
    {
        if (dataset instanceof DataChangingDataset) {
            ((DataChangingDataset) dataset)
                .removeUnderlyingDataChangedListener(
                    getDatasetDataChangedListener());
        }

        datasets.remove(dataset);

        List<Dataset> list = datasets.get(dataset.getTypeId());
        // A dataset whose type has no list is not in this scenario, so nothing changes and no
        // event fires.
        if (list == null) {
            return;
        }
        list.remove(dataset);
        // Empty type lists are dropped, so the map holds only types that still have datasets.
        if (list.size() == 0) {
            datasets.remove(dataset.getTypeId());
        }

        // walk through our renderer contextes, and try to remove the
        // layer from each one.
        for (int i = 0; i < contexts.size(); i++) {
            RendererContext context = contexts.get(i);
            MapContext mapContext = context.getMapContext();
            GISMapLayer layer = context.findLayer(dataset);
            mapContext.removeLayer(layer);
        }

        listenerList.fireChanged(this);
    }

    private DatasetDataChangedListener getDatasetDataChangedListener()
    {
        // One listener instance is created lazily and reused. This lets removeDataset unregister
        // exactly the object that internalAddDataset registered; a fresh instance per call would
        // never match.
        if (this.datasetDataChangedListener == null) {
            this.datasetDataChangedListener =
                new DatasetDataChangedListener()
                {
                    public void dataChanged(Dataset dataset,
                                            String changeType,
                                            Object changeObj)
                    {
                        // changeObj is cast to GISMapLayer, so a data-changing dataset must pass
                        // the layer as the change object.
                        if (dataset instanceof RenderableDataset) {
                            refreshDatasetLayerInContexts(
                                (RenderableDataset) dataset,
                                (GISMapLayer) changeObj);
                        }
                    }
                };
        }

        return this.datasetDataChangedListener;
    }

    public void removeDataset(DatasetProperties ds)
    {
        String typeId = ds.getTypeId();
        List<Dataset> list = datasets.get(typeId);
        if (list != null) {
            Dataset dataset = null;
            // If several datasets share the unique id, the last match is removed.
            for (Dataset currDataset : list) {
                if (currDataset.getDataId().equals(ds.getDatasetUniqueId())) {
                    dataset = currDataset;
                }
            }

            if (dataset != null) {
                removeDataset(dataset);
            }
        }
    }

    @Override
    public void addChangedListener(MemberChangedListener listener)
    {
        this.listenerList.addChangedListener(listener);
        this.logger.info("Listener list: " + this.listenerList.getListeners());
    }

    @Override
    public void removeChangedListener(MemberChangedListener listener)
    {
        this.listenerList.removeChangedListener(listener);
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
        listenerList.fireChanged(this);
    }

    public int getDataSetCount()
    {
        // When realized, this counts the type-id keys of the datasets map, so several datasets of
        // one type count once. Otherwise it counts the ids read from the saved element.
        if (this.realized) {
            return datasets.size();
        } else {
            return ids.size();
        }
    }

    public Map<String, List<Dataset>> getDatasetMap()
    {
        // This is the live map. Changes made through it skip listener registration and change
        // events.
        return this.datasets;
    }

    public List<Dataset> getDatasets()
    {
        // A new flat list is built on every call; its order follows the HashMap and is not
        // defined.
        List<Dataset> res = new LinkedList<Dataset>();
        Collection<List<Dataset>> coll = this.datasets.values();
        for (List<Dataset> l : coll) {
            res.addAll(l);
        }
        return res;
    }

    public Dataset getDataset(DatasetId _id)
    {
        logger.info("Looking for dataset " + _id);

        for (Dataset ds : this.getDatasets()) {
            // Datasets without an id are skipped, and a null argument never matches.
            if (ds.getDataId() == null || _id == null) {
                continue;
            }
            if (ds.getDataId().equals(_id)) {
                logger.info("Found dataset in scenario: " + ds);
                return ds;
            }
        }
        return null;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void addUseCase(IAnalysisPlaceholder _u)
    {
        // A use case already present is ignored, and no change fires.
        if (this.useCases.contains(_u)) {
            return;
        }

        this.useCases.add(_u);

        if (_u instanceof Observable) {
            Observable anObservable = (Observable) _u;
            // Removing before adding keeps exactly one registration of the shared observer.
            anObservable.deleteObserver(this.useCaseObserver);
            anObservable.addObserver(this.useCaseObserver);
        }

        this.listenerList.fireChanged(this);
    }

    public List<IAnalysisPlaceholder> getUseCases()
    {
        return this.useCases;
    }

    public void removeUseCase(IAnalysisPlaceholder _u)
    {
        this.useCases.remove(_u);
        this.listenerList.fireChanged(this);
    }

    @Override
    public Element asElement()
    {
        Element se = new DefaultElement(TAG_SELF);

        se.addAttribute(TAG_VIEW_ROI, Boolean.toString(this.viewROI));

        if (this.name != null) {
            se.addAttribute("name", this.name);
        }

        // The save date is the time of serialization, not of the last change.
        se.addAttribute(TAG_DATE, Long.toString(new Date().getTime()));

        if (this.description != null) {
            se.addAttribute(TAG_DESCRIPTION, this.description);
        }

        if (this.regionOfInterest != null) {
            se.add(this.regionOfInterest.asElement());
        }

        if (this.defaultSetKey != null) {
            se.addAttribute(TAG_DEFAULT_SET, this.defaultSetKey);
        }

        // Renderer state is written from the selected context only.
        Map<String, RendererState> rendererState =
            getRendererContext(this.selectedContext).getRendererState();
        if (rendererState != null) {
            for (String rendererId : rendererState.keySet()) {
                Element rendererElement =
                    rendererState.get(rendererId).asElement();
                se.add(rendererElement);
            }
        }

        // Add datasets
        if (this.datasets != null && this.datasets.size() > 0) {
            Element datasetsElement = se.addElement(TAG_DATASETS);
            // Context 0 writes its own layers. The datasets it returns are skipped below, so none
            // is written twice.
            List<Dataset> renderedDatasets =
                getRendererContext(0).serializeLayersToElement(datasetsElement);

            List<Dataset> datasetList = getDatasets();

            // serialize the ids of the datasets that were not already
            // written as layers.
            for (Dataset dataset : datasetList) {

                String friendlyname = dataset.getFriendlyName();
                if (!renderedDatasets.contains(dataset)) {
                    DatasetId datasetId = dataset.getDataId();

                    // A dataset without an id cannot be written and is left out of the saved
                    // element.
                    if (datasetId != null) {
                        Element datasetIdElement = datasetId.asElement();

                        if (friendlyname != null) {
                            Element datasetNameElement =
                                new DefaultElement(TAG_FRIENDLY_NAME);
                            datasetNameElement.addText(friendlyname);
                            datasetIdElement.add(datasetNameElement);
                        }

                        datasetsElement.add(datasetIdElement);
                    }
                }
            }
        }

        // Add use cases if present
        if (this.useCases != null && this.useCases.size() > 0) {
            Element useCasesElement = se.addElement(TAG_USE_CASES);

            for (IAnalysisPlaceholder placeHolder : this.useCases) {
                useCasesElement.add(placeHolder.asElement());
            }
        }

        // for each renderer context add the
        // renderer context element,
        for (int i = 1; i < contexts.size(); i++) {
            // The loop starts at 1 because context 0 is never written: the constructor always
            // recreates it, and initializeFromElement appends the saved contexts after it.
            RendererContext rc = this.getRendererContext(i);
            Element context = rc.asElement();
            se.add(context);
        }

        return se;
    }

    /**
     * Initializes the scenario from a dom4j element. <br>
     * The scenario contains a list of datasets. The dataset contains two parts:
     * one part is the id element determining the dataset and the other is the
     * render state part describing the rendering properties.
     */
    @Override
    public void initializeFromElement(Element se)
    {
        // the stored scenario is assumed to not
        // be realized.
        this.realized = false;
        this.realizing = false;
        this.name = se.attributeValue("name");
        this.description = se.attributeValue(TAG_DESCRIPTION);
        this.defaultSetKey = se.attributeValue(TAG_DEFAULT_SET);

        Attribute attr = se.attribute(TAG_VIEW_ROI);
        if (attr != null) {
            this.viewROI = Boolean.parseBoolean(attr.getText());
        }

        // This element is for backward compatibility
        Element roiElement = se.element(TAG_ROI);
        // initialRoi is always non-null after this, even with no saved region, so the region-count
        // checks below need no null test.
        this.initialRoi = new RegionOfInterest();
        if (roiElement != null) {
            this.initialRoi.initializeFromElement(roiElement);
        }
        else {
            // With no roi element, a single property child is turned into a one-region ROI.
            roiElement = se.element("property");
            if (roiElement != null) {
                Property property = new Property();
                property.initializeFromElement(roiElement);
                List locations = new LinkedList();
                Object location = LocationUtils.createLocationFromProperty(property);
                if (location != null)
                    locations.add(location);
                this.initialRoi.setRegions(locations);
            }
        }

        // Saved contexts are appended after the default context, so they keep indices from 1
        // upward.
        for (Element e : (List<Element>) se.elements("renderer-context")) {
            RendererContext rc = new RendererContext(this);
            rc.initializeFromElement(e);
            contexts.add(rc);
        }

        Map<String, RendererState> restore_rendererState =
            new HashMap<String, RendererState>();

        Map<String, String> restore_datasetVisual = new HashMap<String, String>();
        Map<String, String> restore_datasetStyle = new HashMap<String, String>();
        Map<String, String> restore_datasetFilter = new HashMap<String, String>();
        Map<String, String> restore_roiFilterFlag = new HashMap<String, String>();

        // Restore the renderer states first, then
        // make initial assumptions about datasets:
        for (Iterator iter = se.elementIterator("RENDERER-STATE"); iter.hasNext();) {
            Element rse = (Element) iter.next();

            RendererState rstate = new RendererState();
            if (rse != null) {
                rstate.initializeFromElement(rse);
            }
            restore_rendererState.put(rstate.getRendererId(), rstate);
        }

        Element useCasesElement = se.element(TAG_USE_CASES);
        if (useCasesElement != null) {
            for (Iterator iter = useCasesElement.elementIterator(); iter
                .hasNext();) {
                IAnalysisPlaceholderStub aPlaceholderStub =
                    new IAnalysisPlaceholderStub((Element) iter.next());
                aPlaceholderStub.setScenario(this);
                this.useCases.add(aPlaceholderStub);
            }
        }

        Element datasetsElement = se.element(TAG_DATASETS);
        if (datasetsElement == null) {
            // Without a datasets element, no restore maps are handed to any context.
            return;
        }
        Iterator iter = datasetsElement.elementIterator(TAG_LAYERS);

        // first, read the datasets stored as layers.
        int datasetCount = 0;
        while (iter.hasNext()) {
            Element layers = (Element) iter.next();
            Element idEl = layers.element(TAG_DATASET);
            if (idEl == null) {
                continue;
            }

            DatasetId id = new DatasetId(idEl);
            String datasetUniqueId = id.getKey();

            restore_datasetVisual.put(datasetUniqueId, layers
                .attributeValue(TAG_VISIBLE));

            // When regions exist, a layer without the ROI filter flag defaults to true. With no
            // regions, every flag is false.
            if (this.initialRoi.getNumberOfRegions() > 0) {
                String useRoiFilter = layers.attributeValue(TAG_ROI_FILTER_FLAG);
                // A layer without the ROI filter flag requires the filter.
                if (useRoiFilter == null) {
                    useRoiFilter = Boolean.toString(true);
                }

                restore_roiFilterFlag.put(datasetUniqueId, useRoiFilter);
            }
            else {
                // if there are no ROI's there is no ROI filter.
                restore_roiFilterFlag.put(datasetUniqueId, Boolean.toString(
                    false));
            }

            // Every layer element with a dataset-id must carry a layer-style child; a missing one
            // ends loading with a NullPointerException.
            restore_datasetStyle.put(datasetUniqueId, layers
                .element(TAG_LAYER_STYLE).getText());

            // The layer filter is optional and is stored only when present.
            if (layers.element(TAG_LAYER_FILTER) != null) {
                restore_datasetFilter.put(datasetUniqueId, layers
                    .element(TAG_LAYER_FILTER).getText());
            }

            String friendlyName = getFriendlyNameFromId(idEl);
            this.ids.add(id);
            this.idNames.put(id, friendlyName);

            datasetCount++;
        }

        // then, read the other dataset ids
        iter = datasetsElement.elementIterator(TAG_DATASET);
        // Plain ids come after the layered ones, and realization keeps that order.
        while (iter.hasNext()) {
            Element idEl = (Element) iter.next();
            String friendlyName = getFriendlyNameFromId(idEl);
            DatasetId id = new DatasetId(idEl);
            this.ids.add(id);
            this.idNames.put(id, friendlyName);
        }

        // The restore maps, keyed by DatasetId key, go to the selected context. Straight from the
        // constructor that is index 0, the default context.
        RendererContext context = getRendererContext(this.selectedContext);
        context.setRestoreMaps(restore_datasetVisual, restore_datasetStyle,
            restore_datasetFilter, restore_roiFilterFlag);
        context.setRendererState(restore_rendererState);
    }

    private String getFriendlyNameFromId(Element idEl)
    {
        Element friendlyNameElement = idEl.element(TAG_FRIENDLY_NAME);
        if (friendlyNameElement == null) {
            return null;
        }
        else {
            return friendlyNameElement.getText();
        }
    }

    /**
     * Returns the rendererContexts.
     * 
     * @return the rendererContexts
     */
    public List<RendererContext> getRendererContexts()
    {
        return this.contexts;
    }

    /**
     * Returns the rendererContext.
     * 
     * @return the rendererContext
     */
    public RendererContext getRendererContext()
    {
        return this.contexts.get(this.selectedContext);
    }

    /**
     * Get context at the given index.
     * 
     * @param index
     * @return the renderer context at the index
     */
    public RendererContext getRendererContext(int index)
    {
        return this.contexts.get(index);
    }

    /**
     * Get map context for given index
     * 
     * @param index
     * @return the map context at the index
     */
    public MapContext getMapContext(int index)
    {
        // If there are no contexts, create the first default one.
        if (contexts.size() == 0) {
            contexts.add(new RendererContext(FIRST_CONTEXT_NAME, this));
        }

        // The index is not checked and must be below getNumContexts().
        RendererContext rc = this.contexts.get(index);
        return rc.getMapContext();
    }

    /**
     * Add a new context to the list of Context and return the new context
     * object. The new context is based on the currently selected renderer
     * context.
     * 
     * @param name the name of the new context
     * @return the new renderer context
     */
    public RendererContext addRendererContext(String name)
    {
        // The new context is built from the currently selected one.
        RendererContext rc =
            new RendererContext(name, this, this.contexts
                .get(this.selectedContext));
        this.contexts.add(rc);
        this.listenerList.fireChanged(this);
        return rc;
    }

    /**
     * Returns the number of renderer contexts.
     */
    public int getNumContexts()
    {
        return this.contexts.size();
    }

    /**
     * Returns the mapContext.
     * 
     * @return the mapContext
     */
    public MapContext getMapContext()
    {
        return getMapContext(this.selectedContext);
    }

    /**
     * Set the selected renderer context
     */
    public void setSelectedRendererContext(RendererContext rendererContext)
    {
        // Contexts are matched by identity. If none matches, the selection is unchanged.
        for (int i = 0; i < contexts.size(); i++) {
            RendererContext rc = contexts.get(i);
            if (rc == rendererContext) {
                this.selectedContext = i;
            }
        }

    }

    /**
     * Set the tab that the user in question sees at the moment.
     * 
     * @param mapContext
     */
    public void setSelectedContext(MapContext mapContext)
    {
        // Contexts are matched by identity on their map context. If none matches, the selection is
        // unchanged.
        for (int i = 0; i < contexts.size(); i++) {
            RendererContext rc = contexts.get(i);
            if (rc.getMapContext() == mapContext) {
                this.selectedContext = i;
            }
        }
    }

    /**
     * Remove renderer context from list of contexts.
     * 
     * @param rendererContext
     */
    public void removeRendererContext(RendererContext rendererContext)
    {
        // the selection shifts if the removed context is at or before it
        boolean decrease = false;
        // Only indices up to the selection are searched. Example: with index 2 selected, removing
        // index 1 makes the selection 1, the same context. Removing index 2 also makes it 1, the
        // context before the removed one.
        for (int i = 0; i <= selectedContext; i++) {
            RendererContext rc = contexts.get(i);
            if (rc == rendererContext) {
                decrease = true;
                break;
            }
        }

        this.contexts.remove(rendererContext);
        if (decrease && selectedContext > 0) {
            selectedContext--;
        }
    }

    /**
     * refresh a layer in all the contexts where it is supposed to be.
     * 
     * @param ds
     * @param _layer
     */
    private void refreshDatasetLayerInContexts(RenderableDataset ds,
                                               GISMapLayer _layer)
    {
        for (RendererContext context : contexts) {
            context.refreshDatasetLayer(ds, _layer);
        }
    }

    /**
     * Set a dataset up in the z-order. The new z-order affects the rendering
     * result.
     * 
     * @param rds
     */
    public void upDataSet(RenderableDataset rds)
    {
        this.contexts.get(this.selectedContext).upDataSet(rds);
    }

    /**
     * Places <tt>ds</tt> lower in the z-order such that it is rendered before
     * the things above it.
     * 
     * @param ds
     */
    public void downDataSet(RenderableDataset ds)
    {
        this.contexts.get(this.selectedContext).downDataSet(ds);
    }

    /**
     * Does the current dataset want to go up?
     * 
     * @return true if we can go in that direction incremented in the z-order.
     */
    public boolean canMoveUp(RenderableDataset ds)
    {
        return this.contexts.get(this.selectedContext).canMoveUp(ds);
    }

    /**
     * Does the current dataset want to go down?
     * 
     * @return true if we can go in that direction decremented in the z-order.
     */
    public boolean canMoveDown(RenderableDataset ds)
    {
        return this.contexts.get(this.selectedContext).canMoveDown(ds);
    }

    /**
     * Moves <tt>ds</tt> one place to the 'right' in the z-order. Basically, it
     * gets closer to the top of the stack.
     * 
     * @param ds the dataset to move
     */
    public void up(RenderableDataset ds)
    {
        this.contexts.get(this.selectedContext).up(ds);
    }

    /**
     * Moves <tt>ds</tt> one place to the 'left' in the z-order. Basically, it
     * is an alias for down.
     * 
     * @param ds the dataset to move
     */
    public void down(RenderableDataset ds)
    {
        this.contexts.get(this.selectedContext).down(ds);
    }

    public File getScreenShot()
    {
        return this.contexts.get(this.selectedContext).getScreenShot();
    }

    public void setScreenShot(File screenShot)
    {
        this.contexts.get(this.selectedContext).setScreenShot(screenShot);

    }

    /**
     * Get a map from rendererId to RendererState.
     * 
     * @return the rendererState
     */
    public Map<String, RendererState> getRendererState()
    {
        return this.contexts.get(this.selectedContext).getRendererState();
    }

    /**
     * Gets a default renderer state with the correct renderer id. This is used
     * to create a renderer state initially.
     * 
     * @param rendererId
     * @return the default renderer state
     */
    public RendererState getDefaultRendererState(String rendererId)
    {
        return this.contexts.get(this.selectedContext)
            .getDefaultRendererState(rendererId);
    }

    /**
     * Sets this rendererstate to the active RendererState in the currently
     * selected Map
     * 
     * @param rendererState the rendererState to set
     */
    public void setRendererState(Map<String, RendererState> rendererState)
    {
        this.contexts.get(this.selectedContext).setRendererState(rendererState);
    }

    /**
     * Returns a rendererState or null if it does not exist.
     * 
     * @param rendererId
     * @return a rendererState or null.
     */
    public RendererState getRendererState(String rendererId)
    {
        return this.contexts.get(this.selectedContext).getRendererState(
            rendererId);
    }

    /**
     * Sets a rendererState of a given id in the currently selected Map.
     * 
     * @param rendererId
     * @param rendererState
     */
    public void setRendererState(String rendererId,
                                 RendererState rendererState)
    {
        this.contexts.get(this.selectedContext).setRendererState(rendererId,
            rendererState);
    }

    /**
     * Checks if there is a dataset with a name equal to the name in the
     * argument (ignoring case).
     */
    public boolean hasDatasetWithFriendlyName(String name)
    {
        // collectionDS's is list of list of datasets.
        Collection<List<Dataset>> collectionDS = datasets.values();

        // Forall lists of datasets
        for (List<Dataset> lds : collectionDS) {
            // for all datasets in this list
            for (Dataset ds : lds) {
                // Names are compared ignoring case; a null name never matches.
                if (ds.getFriendlyName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets weather or not smart-layering is enabled
     */
    public void setSmartLayering(boolean value)
    {
        this.smartLayering = value;
    }

    /**
     * Returns wheather or not smart-layering is enabled
     */
    public boolean getSmartLayering()
    {
        return smartLayering;
    }

    public String getDefaultSetKey()
    {
        return defaultSetKey;
    }

    /**
     * Sets the default set key.
     * 
     * @param text
     */
    public void setDefaultSetKey(String text)
    {
        defaultSetKey = text;
    }

    private boolean useRoiFilter(Dataset ds, boolean applyRoiFilter)
        throws DatasetAdditionException
    {
        boolean res = false;
        // No bounds check is made, and false is returned, when there is no ROI, the dataset is not
        // renderable, or applyRoiFilter is false. An ROI with no regions also gives false.
        if (ds instanceof RenderableDataset && this.regionOfInterest != null
            && applyRoiFilter) {

            RenderableDataset rds = (RenderableDataset) ds;
            try {
                // only if there is at least one region we
                // need the filter-by-bounds
                if (this.regionOfInterest.getNumberOfRegions() > 0) {
                    double percentageOverlap = checkOverlapWithROI(rds);

                    // A negative ratio means the envelopes do not intersect. The exception aborts
                    // the addition, since this runs before the dataset is stored.
                    if (percentageOverlap < 0.0) {
                        // this method is called before the dataset is
                        // added, so we can throw an exception here
                        throw new DatasetAdditionException(
                            "Dataset contains"
                                + " no data in the region of interest");
                    }

                    // A ratio above 2.5 means the union is more than 2.5 times the ROI area, so
                    // the dataset reaches well beyond the region and is filtered. At or below 2.5
                    // the whole dataset is kept. Example: 3.0 filters, 1.0 does not.
                    if (percentageOverlap > 2.5) {
                        logger.debug(rds.getFriendlyName() +
                            " needs a ROI filter");
                        res = true;
                    } else {
                        logger.info(rds.getFriendlyName() +
                            " doesn't need a ROI filter");
                        res = false;
                    }
                }
            } catch (IOException e) {
                // Bounds and transform failures are rewrapped so callers handle only
                // DatasetAdditionException.
                throw new DatasetAdditionException(
                    "Failed to create dataset bounding box", e);
            } catch (TransformException e) {
                throw new DatasetAdditionException(
                    "Failed to transform dataset bounding box", e);
            } catch (FactoryException e) {
                throw new DatasetAdditionException(
                    "Failed to transform dataset bounding box", e);
            }
        }
        return res;
    }

    public void setSelectedDataset(Dataset ds)
    {
        lastSelectedDataset = ds;
    }

    /**
     * Gets the dataset that was last set as selected.
     */
    public Dataset getSelectedDataset()
    {
        return lastSelectedDataset;
    }

    private class MyRealizationJob extends TaskListJob
    {
        public MyRealizationJob(String name, List<Task> runnables)
        {
            super(name, runnables, false);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // A second run while one is in progress returns at once, so overlapping realize calls
            // do not add every dataset twice.
            synchronized (realizingLock) {
                if (realizing) {
                    return Status.OK_STATUS;
                }
                realizing = true;
            }

            // Failures inside the task list are logged and swallowed, so the datasets that did
            // load are still added below.
            try {
                super.run(monitor);
            } catch (Throwable e) {
                logger.error("Failed to run all tasks", e);
            }

            // The restored region is installed before the datasets are added, because
            // internalAddDataset applies ROI filters only when regionOfInterest is set and has
            // regions. Setting it after the loop would leave every realized dataset unfiltered.
            setRegionOfInterest(initialRoi);
            for (Task runnable : tasks) {
                DatasetResultTask task = (DatasetResultTask) runnable;
                if (task == null) {
                    continue;
                }

                // Failed tasks are skipped, so one broken dataset leaves the rest of the scenario
                // usable.
                if (task.getThrowable() != null) {
                    // failed.
                    continue;
                }
                Dataset realizedDataset = task.getDataset();
                String name = task.getLocalFriendlyName();
                if (name != null) {
                    realizedDataset.renameLocally(name);
                }
                try {
                    // Each realized dataset is added with fireChange false and forceAdd true. The
                    // single fireChanged at the end reports the whole batch once.
                    internalAddDataset(realizedDataset, false, true, false);
                } catch (DatasetAdditionException e) {
                    logger.error("Failed to add dataset during"
                        + " realization", e);
                }
            }
            logger.debug("Realizing scenario with name: " + getName());

            // From here on getDataSetCount reads the datasets map instead of the stored ids.
            realized = true;
            listenerList.fireChanged(Scenario.this);
            return Status.OK_STATUS;
        }
    }

    private class UseCaseObserver implements Observer
    {
        public void update(Observable arg0, Object arg1)
        {
            // Only these two notifications become scenario changes; all others are ignored.
            if ("ACTUAL_VALUE".equals(arg1) || "GRAPH_CHANGED".equals(arg1)) {
                listenerList.fireChanged(Scenario.this);
            }
        }
    }
}
