package ncsa.gis.types;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import ncsa.gis.Dataset;
import ncsa.gis.Member;
import ncsa.gis.Messages;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.FilterUtils;
import ncsa.gis.util.StyleXMLUtils;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.filter.ExpressionBuilder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DefaultMapContext;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;
import org.geotools.styling.Style;
import org.opengis.filter.Filter;

/**
 * Map renderer context, holding maplayers and renderer states.
 */
public class RendererContext implements UserFacing {
    public static final String TAG_SELF = "renderer-context";
    private final Logger logger = Logger.getLogger(getClass());

	private static final String TAG_NAME = "name";
	private static final String TAG_RENDERER_STATE = "renderer-state";
	private static final String TAG_LAYERS = "layers";
	private static final String TAG_LAYER_FILTER = "layer-filter";
	private static final String TAG_LAYER_STYLE = "layer-style";
	private static final String TAG_VISIBLE = "visible";
	private static final String TAG_ROI_FILTER_FLAG = "roi-filter-flag";

	private String name;
    private MapContext mapContext = new DefaultMapContext(DatasetUtils.getMaevizDefaultCRS());
    private Map<String, RendererState> rendererState = new HashMap<String, RendererState>();
	private boolean viewROI = true;
	private MemberChangedListener layerListener;

    // restore maps, keyed by dataset id, applied to layers when they are restored
    private Map<String, String> visibilityRestoreMap = new HashMap<String, String>();
	private Map<String, String> styleRestoreMap = new HashMap<String, String>();
	private Map<String, String> filterRestoreMap = new HashMap<String, String>();
	private Map<String, String> roiFilterRestoreMap = new HashMap<String, String>();

	private File screenShot = null;											//screen shot file if any
	private Scenario scenario = null;										//scenario this rc belongs to

	/** Create a new unnamed rendercontext */  
	public RendererContext(Scenario scenario) {
		this.scenario = scenario;
		this.name = "";
	}

	/** Create a new renderercontext with given name */  
	public RendererContext(String name, Scenario scenario) {
		this.scenario = scenario;
		this.name = name;
	}
	
	/*
	 * Create a new renderer context from a given one.
	 * Note that the new rc gets its own map context, with layers
	 * built from the same datasets as the given rc.
	 */
	@SuppressWarnings("unchecked")
	public RendererContext(String name, Scenario scenario, RendererContext rc) {
		// call the named constructor
		this(name, scenario);
		
		// create the map context
		this.mapContext = new DefaultMapContext(DatasetUtils.getMaevizDefaultCRS());

		// copy restore maps
		visibilityRestoreMap.putAll(rc.visibilityRestoreMap);
		styleRestoreMap.putAll(rc.styleRestoreMap);
		filterRestoreMap.putAll(rc.filterRestoreMap);
		roiFilterRestoreMap.putAll(rc.roiFilterRestoreMap);

		// fill it with the layers from rc
		MapLayer layers[] = rc.getMapContext().getLayers();
		// restoring=true makes each add wait for its job and append at the end, so the new context
		// keeps rc's layer order. The restore maps are copied above, so these layers get the
		// saved style, filter and visibility.
		for (MapLayer layer : layers) {
			Dataset dataset = ((GISMapLayer)layer).getDataset();
			addDataset(dataset, false, true);
		}

		// copy the renderer states from rc
        rendererState.putAll(rc.getRendererState());
		viewROI = rc.viewROI;

		// copy screen shot
		screenShot = rc.screenShot;
	}

	/** Get the name of this renderer context; unnamed rc's have an empty name. */
	public String getName() {
		return name;
	}

	/** Set restore maps */
	public void setRestoreMaps(Map<String, String> visibilityRestoreMap,
							   Map<String, String> styleRestoreMap,
							   Map<String, String> filterRestoreMap,
							   Map<String, String> roiFilterRestoreMap) {
		// The given maps are kept as they are, not copied, so later entries from
		// initializeFromElement are written into the caller's maps.
		this.visibilityRestoreMap = visibilityRestoreMap;
		this.styleRestoreMap = styleRestoreMap;
		this.filterRestoreMap = filterRestoreMap;
		this.roiFilterRestoreMap = roiFilterRestoreMap;
	}

	/** Turn on region of interest viewing if the scenario has a region of interest */  
	public void viewRegionOfInterest() {
		// This only turns viewing on, and only when a region exists; nothing here turns it off.
		if (scenario.getRegionOfInterest() != null && !viewROI) {
			viewROI = true;
		}
	}

	/** Set a style for the given layer and notify listeners */  
	public void styleUpdated(GISMapLayer layer, Style style, int layerIndex) {
		layer.setStyle(style);
		
		fireChanged();
	}

	private void fireChanged() {
		// Listeners are notified with the scenario as the source, not this context.
		scenario.listenerList.fireChanged(scenario);
	}

	/** Add a map layer, built from the given dataset, to this map context. */  
	public void addDataset(final Dataset ds, boolean notify, boolean restoring) {
		// The layer is built and added in a background job. Only when restoring does this method
		// wait for the job. ds must be a RenderableDataset.
		Job job = new Job(Messages.getString("Scenario.1")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				RenderableDataset dataset = (RenderableDataset) ds;
				GISMapLayer newLayer;
				RegionOfInterest regionOfInterest = scenario.getRegionOfInterest();
				try {
					newLayer = dataset.createMapLayer();
					GISMapLayer mapLayer = initMapLayer(dataset, newLayer);

					// determine where to add it to current map context
					int index = 0;							// index to add new layer at
					int layerId = 0;						// content-based id of the dataset
                    // Without smart layering, layerId stays 0, which findIndexToAdd maps to the
                    // end of the layer list.
                    if (scenario.getSmartLayering()) {
                    	layerId = SchemaProvider.getLayerForId(ds.getTypeId());
                    }
                    // Restored layers are appended in arrival order, so callers restore them from
                    // bottom index to top.
                    index = getMapContext().getLayerCount();
                    String dataId = null;
                    if (ds.getDataId() != null)
                    	dataId = ds.getDataId().getKey();

                    // if we're not restoring, find index for new layer
                    if (!restoring) {
						index = findIndexToAdd(layerId);
                    }
					// if restoring, see if we have any saved filters or styles to apply from restore maps
					else {
	            		if (filterRestoreMap.containsKey(dataId) && (ds instanceof FeatureDataset)) {
	            			logger.debug(ds.getFriendlyName() + ": restoring saved regular filter...");
	            			FeatureDataset fds = (FeatureDataset) ds;
	            			// need to quote the filter strings before they can be used directly
	                		String filter = FilterUtils.createQuotedString(filterRestoreMap.get(dataId));
							ExpressionBuilder builder = new ExpressionBuilder();
							try {
								mapLayer.setRegularFilter((Filter) builder.parser(fds.getSchema(), filter));
							} catch (RuntimeException ex) {
								logger.warn("Invalid saved filter for " + ds.getFriendlyName());
							}
	            		}

	            		if (roiFilterRestoreMap.containsKey(dataId) && (ds instanceof FeatureDataset)) {
	            			logger.debug(ds.getFriendlyName() + ": restoring saved roi filter...");
	            			FeatureDataset fds = (FeatureDataset) ds;
	                		// parseBoolean returns false for null or anything other than "true"
	                		// (ignoring case).
	                		boolean wantsRoiFilter = Boolean.parseBoolean(roiFilterRestoreMap.get(dataId));

	                		GeometryAttributeType gat = fds.getSchema().getDefaultGeometry();
	                		String geomAttrName = gat.getLocalName();
	                		String geomStr = FeatureUtils.getGeomStr(gat);
	                		// Filter.INCLUDE leaves the layer uncropped when the saved flag is
	                		// false.
	                		Filter filter = Filter.INCLUDE;
	                		if (wantsRoiFilter) {
	                			filter = DatasetUtils.createFilterFromLocation(regionOfInterest, geomAttrName, geomStr);
	                		}
	                		mapLayer.setRoiFilter(filter);

	            		}

	            		if (styleRestoreMap.containsKey(dataId)) {
	            			logger.debug(ds.getFriendlyName() + ": restoring saved style...");
	            			mapLayer.setStyle(StyleXMLUtils.xmlToStyle(styleRestoreMap.get(dataId)));
	            		}
					}
					// add layer to map context rc
					getMapContext().addLayer(index, mapLayer);
					
					if (!restoring) {
						// layers with layer id -1 get their visibility toggled
						if (layerId == -1) {
							toggleVisibility(mapLayer.getDataset());
						}
					} else {
						// Visibility is only set when a saved value exists; otherwise the layer
						// keeps its default.
						if (visibilityRestoreMap.containsKey(dataId)) {
							boolean visible = Boolean.parseBoolean(visibilityRestoreMap.get(dataId));
							mapLayer.setVisible(visible);
						}
					}
            	} catch (Exception e) {
            		// Any failure is only logged. The job still reports OK, and listeners are
            		// still notified when notify is set.
            		logger.error("Failed", e);
            	}
            	
	            if (notify)
	            	fireChanged();

               return Status.OK_STATUS;
			}
        };
        // Marks the job as user-initiated for the Eclipse job framework.
        job.setUser(true);
        job.schedule();
        // Restoring callers wait so that several layers are added in order and each is complete
        // before the next. If the wait is interrupted, this returns while the job may still run.
        if (restoring) {
        	try {
        		// wait for job to complete
				job.join();
			} catch (InterruptedException e) {
				logger.error(e);
			}
        }
	}

	/*
	 * Find an index to a new layer with the given layer id in the current maplayers array
	 */
	private int findIndexToAdd(int layerId) {
		// handle the weird ones first
		if (layerId < 0)
			return 0;
		// Id 0 appends at the end. That is also the default id when smart layering is off.
		if (layerId == 0)
			return getMapContext().getLayerCount();

		// find an index to add after.
		// layers with id -1 are treated as id 101
		int prevLayerId = 1;
		MapLayer layers[] = getMapContext().getLayers();
		// go through map layers from the last index down to the first
		for (int i=layers.length-1; i>=0; i--) {
			Dataset ds = ((GISMapLayer)layers[i]).getDataset();
			int mapLayerId = SchemaProvider.getLayerForId(ds.getTypeId());
			if (mapLayerId == -1)
				mapLayerId = 101;
			// The scan moves from the end down and places the new layer above the first layer
			// whose id is larger. prevLayerId tracks the largest id seen so far. Example: ids
			// [101, 20, 5] at indices 0..2; adding 10 skips 5, stops at 20 and returns 2; adding
			// 200 finds no larger id and returns 0.
			if (layerId >= prevLayerId && layerId < mapLayerId) {
				return i+1;
			}
			if (mapLayerId > prevLayerId) {
				prevLayerId = mapLayerId;
			}
		}
		// Also returned for an empty map context.
		return 0;
	}

 	public MapContext getMapContext() {
		return mapContext;
	}

	public void setMapContext(MapContext mapContext) {
		this.mapContext = mapContext;
	}

	/**
	 * The dataset must already have a layer here; otherwise the index is -1.
	 */
	public void toggleVisibility(RenderableDataset dataset) {
		int index = findLayerIndex(dataset);
		boolean value = getMapContext().getLayer(index).isVisible();
		getMapContext().getLayer(index).setVisible(!value);
	}

	/**
	 * Matches by equals and returns the first match, or -1 when none matches.
	 */
	private int findLayerIndex(Dataset dataset) {
		int index = -1;
		MapLayer[] layers = getMapContext().getLayers();
		for (int i = 0; i < layers.length; i++) {
			if (((GISMapLayer) layers[i]).getDataset().equals(dataset)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void upDataSet(RenderableDataset dataset) {
		int originalIndex = findLayerIndex(dataset);
		// Lowers the index by one. The caller must ensure the layer is not at index 0.
		getMapContext().moveLayer(originalIndex, originalIndex - 1);
        fireChanged();
	}

	public void downDataSet(RenderableDataset dataset) {
		int originalIndex = findLayerIndex(dataset);
		getMapContext().moveLayer(originalIndex, originalIndex + 1);
        fireChanged();
	}

	public boolean canMoveUp(RenderableDataset dataset) {
		int index = findLayerIndex(dataset);
		// "Up" means toward the highest index, which is what up() does through downDataSet.
		if (index != getMapContext().getLayerCount() - 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean canMoveDown(RenderableDataset dataset) {
		int index = findLayerIndex(dataset);
		if (index != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * up() raises the layer's index and down() lowers it, the reverse of the DataSet methods they
	 * call.
	 */
	public void up(RenderableDataset dataset) {
		downDataSet(dataset);
	}

	public void down(RenderableDataset dataset) {
		upDataSet(dataset);
	}
	
	public void zoomToLayer(GISMapLayer mapLayer) {
		ReferencedEnvelope re = mapLayer.getBounds();
		getMapContext().setAreaOfInterest(re);
	}

	/**
	 * @return the screenShot
	 */
	public File getScreenShot() {
		return screenShot;
	}

	/**
	 * @return the scenario
	 */
	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * @param screenShot the screenShot to set
	 */
	public void setScreenShot(File screenShot) {
		this.screenShot = screenShot;
	}

	

   public Map<String, RendererState> getRendererState() {
		return rendererState;
	}
  	
   /**
    * Falls back to an arbitrary state when none is stored for rendererId. Which one is not defined
    * by HashMap order. Returns null only when there are no states.
    */
   public RendererState getDefaultRendererState(String rendererId) {
    	RendererState rs = getRendererState(rendererId);
    	if (rs != null)
    		return rs;
    	else {
    		Collection<RendererState> states = rendererState.values();
    		if (states.size() == 0)
    			return null;
    		return states.iterator().next();
    	}
	}

 	public void setRendererState(Map<String, RendererState> rendererState) {
		this.rendererState = rendererState;
	}

	public RendererState getRendererState(String rendererId) {
		return rendererState.get(rendererId);
	}
	
	public void setRendererState(String rendererId, RendererState rendererState) {
		this.rendererState.put(rendererId, rendererState);
	}

	/**
	 * Find the layer with a corresponding dataset.
	 */
	protected GISMapLayer findLayer(Dataset ds) {
		MapContext mapContext = getMapContext();		
		MapLayer[] layers = mapContext.getLayers();
		for (MapLayer layer :layers) {
			GISMapLayer mapLayer = (GISMapLayer) layer;
			if (mapLayer.getDataset().equals(ds)) {
				return mapLayer;
			}
		}
		return null; // not found
	}

	/**
	 * Get the Element for this object, so it can be encoded to XML.
	 */
	public Element asElement() {
		Element e = new DefaultElement(TAG_SELF);

		// add attribute
		e.addAttribute(TAG_NAME, name);

		// construct renderer state elements
		for (String rStateName : rendererState.keySet()) {
			// Each state is wrapped in a renderer-state element named by its key.
			// initializeFromElement reads back only the first child of that wrapper.
			Element rStateElement = e.addElement(TAG_RENDERER_STATE);
			RendererState rState = rendererState.get(rStateName);
			rStateElement.addAttribute(TAG_NAME, rStateName);
			rStateElement.add(rState.asElement());
		}

		// construct layers elements
		serializeLayersToElement(e);

		return e;
	}

	/**
	 * Create Elements for the map layers and add them to the given
	 * Element. Return the list of datasets that were part of layers i.e.
	 * that shouldn't be serialized out separately.
	 */
	public List<Dataset> serializeLayersToElement(Element e) {
		MapLayer[] layers = mapContext.getLayers();
		List<Dataset> datasets = new LinkedList<Dataset>();
		for (MapLayer layer : layers) {

			// Every layer gets a layers element. Only layers whose dataset has a data id also get
			// a style, the data id, and the visible and roi flags.
			Element layerElement = e.addElement(TAG_LAYERS);

			// find whether a filter based on region of interest is applied to this layer
			GISMapLayer mapLayer = (GISMapLayer) layer;
			Filter roiFilter = mapLayer.getRoiFilter();
			boolean roiFilterFlag = false;
			// The flag records only whether cropping was on. On restore the ROI filter is rebuilt
			// from the scenario's current region.
			if (roiFilter != null && !roiFilter.equals(Filter.INCLUDE)) {
				roiFilterFlag = true;
			}

			// create encoded style string
			RenderableDataset dataset = mapLayer.getDataset();
			// If the style cannot be encoded, an empty style string is written in its place.
			String styleStr = "";
			try {
				styleStr = StyleXMLUtils.styleToXml(layer.getStyle());
			}
			catch (TransformerException e1) {
				logger.error("could not save style", e1);
			}
			// if there is a regular filter applied, save it
			Filter regularFilter = mapLayer.getRegularFilter();
			if (regularFilter != null && !regularFilter.equals(Filter.INCLUDE)) {
				Element filterElement = layerElement.addElement(TAG_LAYER_FILTER);
				// The filter is saved as its toString text. addDataset quotes and re-parses it
				// against the dataset schema.
				filterElement.setText(regularFilter.toString());
			}
			if (dataset.getDataId() != null) {
				// store style string
				Element layerStyleElement = layerElement.addElement(TAG_LAYER_STYLE);
				layerStyleElement.setText(styleStr);
				// set up reference to actual dataset
				datasets.add(dataset);
				Element dataIdElement = dataset.getDataId().asElement();
				DefaultElement friendlyName = new DefaultElement("friendly-name");
				friendlyName.addText(dataset.getFriendlyName());
				dataIdElement.add(friendlyName);
				layerElement.add(dataIdElement);
				// set layer visibility flag
				layerElement.addAttribute(TAG_VISIBLE, Boolean.toString(layer.isVisible()));
				// set layer roi-filter flag
				layerElement.addAttribute(TAG_ROI_FILTER_FLAG, Boolean.toString(roiFilterFlag));
			}
		}
		return datasets;
	}

   /**
	* Init this object from a given XML element.
	*
	* @param e
	*            The element.
	*/
	@SuppressWarnings("unchecked")
	public void initializeFromElement(Element e) {
		// read in name
		name = e.attributeValue(TAG_NAME);

		// read in renderer states
		for (Element rState : (List<Element>) e.elements(TAG_RENDERER_STATE)) {
			String rendererId = rState.attributeValue(TAG_NAME);
			// Each renderer-state element must have at least one child element.
			Element elm = (Element) rState.elements().get(0);
			RendererState rendererState = new RendererState();
			rendererState.initializeFromElement(elm);
			this.rendererState.put(rendererId, rendererState);
		}

		// read in map layers 
		Iterator i = e.elementIterator(TAG_LAYERS);
		int layerIndex = 0;
		while (i.hasNext()) {
			Element layerElement = (Element) i.next();
			Element datasetIdElement = layerElement.element("dataset-id");
			
			if (datasetIdElement != null) {
				DatasetId id = new DatasetId(datasetIdElement);
				String dataId = id.getKey();
				visibilityRestoreMap.put(dataId, layerElement.attributeValue(TAG_VISIBLE));
				// Every layer with a dataset id must carry a layer-style element.
				styleRestoreMap.put(dataId, layerElement.element(TAG_LAYER_STYLE).getText());

				// if scenario has regions, crop layer to those, otherwise leave it uncropped
				if (scenario.getRegionOfInterest() != null && scenario.getRegionOfInterest().getNumberOfRegions() > 0) {
					String roiFilterFlag = layerElement.attributeValue(TAG_ROI_FILTER_FLAG);
					// rc's without roi-filter-flag values use true as default
					roiFilterFlag = (roiFilterFlag == null) ? Boolean.toString(true) : roiFilterFlag;
					roiFilterRestoreMap.put(dataId, roiFilterFlag);
				} else {
					// Without regions, restored layers get no ROI cropping whatever the saved flag
					// says.
					roiFilterRestoreMap.put(dataId, Boolean.toString(false));
				}

				// if layer has a filter, get it and store it for application later
				if (layerElement.element(TAG_LAYER_FILTER) != null) {
					filterRestoreMap.put(dataId,
										 layerElement.element(TAG_LAYER_FILTER).getText());
				}
				layerIndex++;
			}
			
		}
	}

	/*
	 * Refresh the layer for the given dataset in this rc's map context with the given
	 * new layer. Preserves the original layer's style.
	 */
	public void refreshDatasetLayer(RenderableDataset dataset, GISMapLayer newLayer) {
		MapContext mapContext = getMapContext();

		// get the style from the original layer
		int layerIndex = findLayerIndex(dataset);
		MapLayer oldLayer =  mapContext.getLayer(layerIndex);
		Style oldStyle = oldLayer.getStyle();

		// remove old layer from rc and add new one
		if (oldLayer instanceof GISMapLayer)
			((GISMapLayer)oldLayer).removeChangedListener(layerListener);
		mapContext.removeLayer(layerIndex);
		initMapLayer(dataset, newLayer);
		
		// restore style to new layer and add it
		newLayer.setStyle(oldStyle);
		mapContext.addLayer(layerIndex, newLayer);
	}

	/*
	 * Set per layer details from the rendercontext
	 */
	private synchronized GISMapLayer initMapLayer(RenderableDataset dataset, GISMapLayer mapLayer) {
		// A single listener is created lazily and shared by all layers, so refreshDatasetLayer can
		// remove the same instance it added.
		if (layerListener == null) {
			layerListener = new MemberChangedListener() {
				public void changed(Member member) {
					fireChanged();
				}
			};
		}

		// listen for layer changes
		mapLayer.setScenario(scenario);
		mapLayer.addChangedListener(layerListener);
		return mapLayer;
	}

}
