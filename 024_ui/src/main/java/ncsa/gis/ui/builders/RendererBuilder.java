package ncsa.gis.ui.builders;

import java.util.Map;
import java.util.Set;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.gis.Dataset;
import ncsa.gis.Renderer;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.RendererState;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.types.SelectedFeatures;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.geotools.feature.FeatureCollection;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

/**
 * <p>
 * This class provides the interface for renderer builders.
 * </p>
 * <p>
 * Instances of this class establish their content based on the parameters
 * specified in their data structure. The actual content is established by
 * overriding the {@link ControlBuilder#build(Composite)} method (from the
 * super-class).
 * </p>
 * <p>
 * Subclasses may provide UI to visualize some aspects of a renderer. For
 * example, a 3D renderer may implement a slider to move up and down a rendered
 * object. Those rendering-presentation controls are established by overriding
 * the {@link RendererBuilder#buildControlsForm(IManagedForm)}.
 * </p>
 * 
 */
public abstract class RendererBuilder implements ControlBuilder, Renderer  {

    /**
     * The ID of the gisRenderers extension.
     */
    public static final String EXT_PT = "ncsa.gis.ui.gisRenderers";
    
    protected String type;

    protected Scenario scenario;

    protected GISMapLayer layer;

    protected ISelectionProvider selectionProvider;

    protected SelectedFeatures selectedFeatures;
    
    protected String rendererName;
    
    /**
     * Must be set before getMapContext or the dataset-based setSelectedFeatures is called, since
     * both read the map context through it.
     */
    protected RendererContext rendererContext;

    /**
     * Returns the renderer name.
     * @return the renderer name.
     */
    public String getRendererName() {
        return rendererName;
    }

    /**
     * Sets the renderer name.
     * @param rendererName the renderer name.
     */
    public void setRendererName(String rendererName) {
        this.rendererName = rendererName;
    }

    /**
     * Returns the type of builder.
     * @return the type of builder.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of builder.
     * 
     * @param type
     *            the type of builder.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the scenario.
     */
    public Scenario getScenario() {
        return scenario;
    }

    /**
     * @param scenario
     *            the scenario to set
     */
    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }
    
    public void setRendererContext(RendererContext rendererContext) {
        this.rendererContext = rendererContext;
    }

    /** {@inheritDoc} */
    public void setSelectionLayer(GISMapLayer layer) {
        // The field is assigned before the hook runs so the subclass handler sees the new layer.
        this.layer = layer;
        handleSelectionLayerChanged();
    }

    /** {@inheritDoc} */
    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    /** {@inheritDoc} */
    public void setSelectedFeatures(SelectedFeatures selectedFeatures) {
        // Assigned before the hook runs so handleSelectedFeaturesChanged reads the new selection.
        this.selectedFeatures = selectedFeatures;
        handleSelectedFeaturesChanged();
    }
    
    /**
     * Returns the index of the first GISMapLayer in the map context whose dataset equals the given
     * one, or -1 if none. Layers of other types and layers with no dataset are skipped. If two
     * layers share a dataset, only the lower index is found.
     */
    private int findLayerForDataset(Dataset dataset) {
        MapLayer[] layers = rendererContext.getMapContext().getLayers();
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] instanceof GISMapLayer) {
                RenderableDataset rd = ((GISMapLayer)layers[i]).getDataset();
                if (rd != null) {
                    if (rd.equals(dataset)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /** {@inheritDoc} */
    public void setSelectedFeatures(SelectedDatasetItems items) {
        // Converts a dataset-keyed selection into a layer-index-keyed one. For example, a dataset
        // shown by layer 2 puts its features in selection set 2. A fresh object is built, so
        // selections for datasets not listed in items are not carried over.
        SelectedFeatures newSelection = new SelectedFeatures();
        Map<Dataset, Object> sets = items.getSelectionSet();
        Set<Dataset> keys = sets.keySet();
        for (Dataset key : keys) {
            Object obj = sets.get(key);
            // Only FeatureCollection values are kept; other selection objects are dropped.
            if (obj instanceof FeatureCollection) {
                int layerIx = findLayerForDataset(key);
                // Datasets with no matching layer in the current map context are dropped from the
                // selection.
                if (layerIx != -1) {
                    newSelection.setSelectionSet(layerIx, (FeatureCollection)obj);
                }
            }
        }
        // Delegating once at the end means the change handler fires a single time for the whole
        // conversion.
        setSelectedFeatures(newSelection);
    }

    protected MapContext getMapContext() {
        return rendererContext.getMapContext();
    }
    
    public RendererContext getRendererContext() {
        return rendererContext;
    }

    
    /**
     * Reset the default view.
     */
    public abstract void defaultView();
    
    /**
     * Zoom in the presentation of the map.
     */
    public abstract void zoomIn();

    /**
     * Zoom out the presentation of the map.
     */
    public abstract void zoomOut();

    /**
     * Pan the map to the left.
     */
    public abstract void panLeft();

    /**
     * Pan the map to the right.
     */
    public abstract void panRight();

    /**
     * Pan the map upwards.
     */
    public abstract void panUp();

    /**
     * Pan the map downwards.
     */
    public abstract void panDown();

    /**
     * Tilts the renderer in an upwards direction.
     */
    public abstract void tiltUp();

    /**
     * Tilts the renderer in a downwards direction.
     */
    public abstract void tiltDown();
    
    /**
     * Queries if its possible to zoom into the renderer.
     * @return true to indicate it is possible to zoom in.
     */
    public abstract boolean canZoomIn();
    
    /**
     * Queries if its possible to zoom out from the renderer.
     * @return true to indicate it is possible to zoom out.
     */
    public abstract boolean canZoomOut();
    
    /**
     * Queries if its possible to pan to the left in the renderer.
     * @return true to indicate it is possible to pan to left.
     */
    public abstract boolean canPanLeft();
    
    /**
     * Queries if its possible to pan to the right in the renderer.
     * @return true to indicate it is possible to pan to right.
     */
    public abstract boolean canPanRight();
    
    /**
     * Queries if its possible to pan upwards in the renderer.
     * @return true to indicate it is possible to pan upwards.
     */
    public abstract boolean canPanUp();
    
    /**
     * Queries if its possible to pan downwards in the renderer.
     * @return true to indicate it is possible to pan downwards.
     */
    public abstract boolean canPanDown();
    
    /**
     * Queries if its possible to tilt up in the renderer.
     * @return true to indicate it is possible to tilt up.
     */
    public abstract boolean canTiltUp();
    
    /**
     * Queries if its possible to tilt down in the renderer.
     * @return true to indicate it is possible to tilt down.
     */
    public abstract boolean canTiltDown();

    /**
     * Gets the renderer state.
     * 
     * @return the renderer state.
     */
    public abstract RendererState getRendererState();

    /**
     * Sets the renderer state.
     * 
     * @param rendererState
     *            the renderer state.
     */
    public abstract void setRendererState(RendererState rendererState);

    /**
     * Restores the scenario master renderer state if there is a scenario
     * selected.
     */
    public abstract void restoreScenarioRendererState();
    
    /**
     * Export the rendered window to an image in the specified file.
     * @param fileName image file.
     * @param format format of the image.
     */
    public abstract void exportRenderWindowToImage(String fileName, String format);

    /**
     * Returns the supported formats by the renderer.
     * 
     * @return the supported formats by the renderer.
     */
    public abstract String[] getSupportedFormatNames();

    /**
     * Invoked when the selection layer changes.
     */
    protected abstract void handleSelectionLayerChanged();

    /**
     * Invoked when the selected features change.
     */
    protected abstract void handleSelectedFeaturesChanged();
    
    /**
     * Refresh the contents to be rendered.
     */
    public abstract void refresh();
    
    /**
     * True to enabling auto-refresh on the renderer.
     * @param autoRefresh true for auto-refresh.
     */
    public abstract void setAutoRefresh(boolean autoRefresh);

    /**
     * Builds information controls specific to the renderer (for sub-classes of
     * renderers).
     * 
     * @param managedForm
     *            the managed form to build the controls under.
     */
    public abstract void buildControlsForm(IManagedForm managedForm);

    /**
     * Adds a left-aligned label to the form body; the form must use a TableWrapLayout for this
     * layout data to apply.
     */
    protected void createLabel(ScrolledForm form, FormToolkit toolkit,
            String text) {
        Label label = toolkit.createLabel(form.getBody(), text);
        label.setLayoutData(leftAlign());
    }

    protected TableWrapData leftAlign() {
        // A new instance is returned on each call so that no two controls share one layout data
        // object.
        TableWrapData tableWrapData = new TableWrapData();
        tableWrapData.align = TableWrapData.LEFT;
        return tableWrapData;
    }
}
