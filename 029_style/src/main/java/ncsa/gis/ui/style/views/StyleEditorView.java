/*
 * Hosts four tabs in a CTabFolder, one per styling mode: simple, ranged, unique and raster, each
 * backed by its own editor builder. setLayer clones the layer's style, hands the layer to every
 * built builder and selects the tab that matches the style's semantic type identifiers. The
 * selected tab then decides which builder getStyle and updateMap use. Member changes on the layer
 * trigger refresh, and a layer swap reported by a DataChangingDataset re-enters setLayer. Layers
 * arrive from a ScenariosView selection only while the view is linked.
 */
package ncsa.gis.ui.style.views;

import ncsa.eclipse.core.interfaces.LinkSelectable;
import ncsa.gis.Dataset;
import ncsa.gis.Member;
import ncsa.gis.datasets.DataChangingDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.types.DatasetDataChangedListener;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.style.builders.RangedStyleEditorBuilder;
import ncsa.gis.ui.style.builders.RasterStyleEditorBuilder;
import ncsa.gis.ui.style.builders.SimpleStyleEditorBuilder;
import ncsa.gis.ui.style.builders.UniqueStyleEditorBuilder;
import ncsa.gis.ui.style.listeners.StyleSelectionListener;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.part.ViewPart;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.Symbolizer;

/**
 * The Class StyleEditorView.
 */
public class StyleEditorView extends ViewPart implements LinkSelectable {

	/* The logger. */
	private final Logger logger = Logger.getLogger(getClass());
	
	/** The ID. */
	public static final String ID = "ncsa.gis.ui.style.views.StyleEditorView";
	
    /* The current layer. */
    private GISMapLayer layer;
    
    /* The current style. */
    private Style currentStyle;
    
    /* The is linked. */
    private boolean isLinked = false;
    
    /* The selection listener. */
    private ISelectionListener selectionListener = new StyleSelectionListener(this);
    
    /* My member changed listener. */
    private MemberChangedListener myChangeListener = new MyChangeListener();

    /* The simple style editor */
    private SimpleStyleEditorBuilder simpleBuilder;
    
    /* The ranged style editor */
    private RangedStyleEditorBuilder rangedBuilder;
    
    /* The unique style editor */
    private UniqueStyleEditorBuilder uniqueBuilder;
    
    /* The raster style editor builder. */
    private RasterStyleEditorBuilder rasterBuilder;
    
	/** The folder. */
	private CTabFolder folder;
    
    /** The simple style tab. */
    private CTabItem simpleStyle;
    
    /** The ranged style tab. */
    private CTabItem rangedStyle;
    
    /** The unique style tab. */
    private CTabItem uniqueStyle;
    
    /** The raster style tab. */
    private CTabItem rasterStyle;
    
    /* Is data changing. */
    private boolean inDataChange = false;
    
    /* The parent. */
    private Composite parent;
    
    /* The data change listener. */
    private DatasetDataChangedListener dataChangeListener;
    
    /**
     * These accessors return null until createPartControl has built the tabs.
     */
    public SimpleStyleEditorBuilder getSimpleEditorBuilder() {
        return simpleBuilder;
    }
    
    public RangedStyleEditorBuilder getRangedEditorBuilder() {
        return rangedBuilder;
    }
    
    public UniqueStyleEditorBuilder getUniqueEditorBuilder() {
        return uniqueBuilder;
    }
    
    /**
     * Refresh the UI based on the selected layer.
     */
    public void refresh() {

        logger.debug("Refreshing...");    	
        // Each builder that exists is refreshed; updateMap then applies only the selected tab's
        // builder.
        if (simpleBuilder != null) { simpleBuilder.refresh(); }
        if (rangedBuilder != null) { rangedBuilder.refresh(); }
        if (uniqueBuilder != null) { uniqueBuilder.refresh(); }
        updateMap();
    }
    
    /**
     * Gets the style type.
     * @return the style type
     */
    public String getStyleType() {
        
        // Maps the selected tab back to a style name by comparing the folder's selection index
        // with each tab's index. With tabs built as simple, ranged, unique and raster, a selection
        // index of 2 gives "unique". When no tab is selected the index is -1, nothing matches and
        // null is returned.
        String whichStyle = null;
        int simpleIndex = folder.indexOf(simpleStyle);
        int rangedIndex = folder.indexOf(rangedStyle);
        int rasterIndex = folder.indexOf(rasterStyle);
        int uniqueIndex = folder.indexOf(uniqueStyle);
        if (folder.getSelectionIndex() == simpleIndex) {
            whichStyle = "simple";
        } else if (folder.getSelectionIndex() == rangedIndex) {
            whichStyle = "ranged";
        } else if (folder.getSelectionIndex() == rasterIndex) {
            whichStyle = "raster";
        } else if (folder.getSelectionIndex() == uniqueIndex) {
            whichStyle = "unique";
        }
        return whichStyle;
    }
    
    /**
     * Sets the layer.
     * @param layer the new layer
     */
    public void setLayer(GISMapLayer layer) {
        
        // A null previous layer means this is the first layer, so there are no listeners to
        // detach.
        if (this.layer != null) {
            // If we are already associated with a layer remove the member 
            // change listener from it.
        	removeDataChangeListener(this.layer);
            this.layer.removeChangedListener(myChangeListener);
        }
        // The new layer must be non-null, since its style is read next without a check. The clone
        // is stored before internalSetLayer, which reads currentStyle to pick the tab and to set
        // up the raster builder.
        this.layer = layer;
        
        // Work on a copy of the layer's style.
        currentStyle = StyleXMLUtils.getStyleClone(layer.getStyle());
        layer.addChangedListener(myChangeListener);
        internalSetLayer(layer);
        addDataChangeListener(layer);
    }
    
	/**
	 * Adds the data change listener.
	 * @param layer the layer
	 */
	private void addDataChangeListener(final GISMapLayer layer) {

		// While a dataset event is re-entering setLayer, both this method and
		// removeDataChangeListener return at once. The listener already registered on the dataset
		// therefore stays in place instead of being removed and recreated mid-event.
		if (inDataChange) { return; }
		
		RenderableDataset dataset = layer.getDataset();
		// A new listener object replaces the field each time, so removeDataChangeListener can
		// detach only the most recent one.
		dataChangeListener = new DatasetDataChangedListener() {
			
			/* Data changed event. */
			@Override
			public void dataChanged(Dataset dataset, String eventName, Object data) {
				
				// Only the collection-layer-changed event is handled; its data is the replacement
				// GISMapLayer.
				if ("collection-layer-changed".equals(eventName)) {
					
					// Dataset must have changed.
					GISMapLayer newLayer = (GISMapLayer)data;
					// The replacement layer first takes the current layer's style, so the clone
					// made in setLayer carries over the current styling rather than the new
					// layer's own.
					newLayer.setStyle(StyleEditorView.this.layer.getStyle());
					
					// The flag brackets the nested setLayer, so that call swaps only the member
					// change listener and leaves this dataset listener alone.
					inDataChange = true;
					setLayer(newLayer);
					inDataChange = false;
				}
			}};
		
		// A dataset that is not a DataChangingDataset gets no listener, though the field still
		// holds the new object.
		if (dataset instanceof DataChangingDataset) {
			((DataChangingDataset)dataset).addUnderlyingDataChangedListener(dataChangeListener);
		}
		
	}
	
	/**
	 * Removes the data change listener.
	 * @param layer the layer
	 */
	private void removeDataChangeListener(GISMapLayer layer) {
		
		if (inDataChange) { return; }
		
		// Only a DataChangingDataset had the listener added, so only that case needs removal.
		RenderableDataset dataset = layer.getDataset();
		if (dataset instanceof DataChangingDataset) {
			((DataChangingDataset)dataset).removeUnderlyingDataChangedListener(dataChangeListener);
		}

	}

	/**
     * Internal set layer.
     * @param layer the layer
     */
    private void internalSetLayer(GISMapLayer layer) {
        
        logger.debug("Updating layer...");
        // Builders are null before createPartControl, so only built ones receive the layer. The
        // raster builder also takes the cloned style.
        if (simpleBuilder != null) { simpleBuilder.setLayer(layer); }
        if (rangedBuilder != null) { rangedBuilder.setLayer(layer); }
        if (uniqueBuilder != null) { uniqueBuilder.setLayer(layer); }
        if (rasterBuilder != null) { rasterBuilder.setLayer(layer, currentStyle); }
        
        // Check to see what the semantic identifier is.
        boolean simple = false;
        boolean ranged = false;
        boolean unique = false;
        
        // The first feature type style's identifiers decide the tab; for ids
        // {"maeviz-type:unique"} only unique is set. When several match, the if-chain below
        // prefers ranged, then unique, then simple.
        String[] ids = currentStyle.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
        for (String id : ids) {
            if (id.equals("maeviz-type:ranged")) {
                ranged = true;
                continue;
            }
            if (id.equals("maeviz-type:unique")) {
                unique = true;
                continue;
            }
            if (id.equals("maeviz-type:simple")) {
                simple = true;
                continue;
            }
        }
        
        // If we don't have one of our brewer's styles then we have to look at
        // whats there to determine what whether our default is the simple or 
        // raster style.
        if (!(ranged || simple || unique)) {
        	// With no known identifier, the first symbolizer of the first rule decides. A
        	// RasterSymbolizer leaves simple false, which falls through to the raster tab;
        	// anything else selects the simple tab. The style must then have at least one rule
        	// with at least one symbolizer.
        	Rule rule = currentStyle.getFeatureTypeStyles()[0].getRules()[0];
            Symbolizer symb = rule.getSymbolizers()[0];
            if (symb instanceof RasterSymbolizer) {
                simple = false;
            } else {
                simple = true;
            }
        }
        
        if (ranged) {
            folder.setSelection(rangedStyle);
        } else if (unique) {
            folder.setSelection(uniqueStyle);
        } else if (simple) {
            folder.setSelection(simpleStyle);
        } else {
            folder.setSelection(rasterStyle);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        
    	this.parent = parent;
    	
    	// Tabs are created in build order (simple, ranged, unique, raster), which fixes their
    	// indices in the folder. setSimple(false) and the two unselected settings only change how
    	// the tabs look.
    	folder = new CTabFolder(this.parent, SWT.NONE);
    	folder.setSimple(false);
    	folder.setUnselectedImageVisible(false);
    	folder.setUnselectedCloseVisible(false);
        // Each build method creates its builder and passes on the layer if one was set before the
        // part controls were created.
        buildSimpleStyle(folder);
        buildRangedStyle(folder);
        buildUniqueStyle(folder);
        buildRasterStyle(folder);
        
		ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
        // The selection listener is registered here only if linking was turned on before the
        // controls were created; otherwise toggleLink registers it later.
        if (isLinked) {
             selectionService.addSelectionListener(selectionListener);
        }
    }
    
    /* (non-Javadoc)
     * @see ncsa.eclipse.core.interfaces.LinkSelectable#isLinked()
     */
    @Override
    public boolean isLinked() {
        return isLinked;
    }
    
    /* (non-Javadoc)
     * @see ncsa.eclipse.core.interfaces.LinkSelectable#toggleLink()
     */
    @Override
    public boolean toggleLink() {
        
        // Flips linking and keeps the selection service registration in step: linked means the
        // listener is registered, unlinked means it is not. The new state is returned.
        ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
        if (isLinked) {
            selectionService.removeSelectionListener(selectionListener);
            isLinked = false;
        } else {
            selectionService.addSelectionListener(selectionListener);
            isLinked = true;
        }
        return isLinked;
    }

    /**
     * Builds the simple style.
     * @param folder the folder
     */
    private void buildSimpleStyle(CTabFolder folder) {
        
        simpleStyle = new CTabItem(folder, SWT.NONE);
        // A missing message key comes back wrapped in exclamation marks rather than throwing.
        simpleStyle.setText(Messages.getString("StyleEditorView.SimpleStyleLabel"));
        
        simpleBuilder = new SimpleStyleEditorBuilder();
        if (layer != null) { simpleBuilder.setLayer(layer); }
        
        Composite holder = simpleBuilder.build(folder);
        simpleStyle.setControl(holder);
    }
    
    /**
     * Builds the ranged style.
     * @param folder the folder
     */
    private void buildRangedStyle(CTabFolder folder) {
        
        rangedStyle = new CTabItem(folder, SWT.NONE);
        rangedStyle.setText(Messages.getString("StyleEditorView.RangedStyleLabel"));
        
        rangedBuilder = new RangedStyleEditorBuilder();

        if (layer != null) { rangedBuilder.setLayer(layer); }
        Composite holder = rangedBuilder.build(folder);
        rangedStyle.setControl(holder);
    }
    
    /**
     * Builds the unique style.
     * @param folder the folder
     */
    private void buildUniqueStyle(CTabFolder folder) {
        
        uniqueStyle = new CTabItem(folder, SWT.NONE);
        uniqueStyle.setText(Messages.getString("StyleEditorView.UniqueStyleLabel"));
        
        uniqueBuilder = new UniqueStyleEditorBuilder();

        if (layer != null) { uniqueBuilder.setLayer(layer); }
        Composite holder = uniqueBuilder.build(folder);
        uniqueStyle.setControl(holder);
    }
    
    /**
     * Builds the raster style.
     * @param folder the folder
     */
    private void buildRasterStyle(CTabFolder folder) {
        
        rasterStyle = new CTabItem(folder, SWT.NONE);
        rasterStyle.setText(Messages.getString("StyleEditorView.RasterStyleLabel"));
        
        rasterBuilder = new RasterStyleEditorBuilder();

        // currentStyle is null until a layer has been set, which is why it is passed only together
        // with a layer.
        if (layer != null) { rasterBuilder.setLayer(layer, currentStyle); }
        Composite holder = rasterBuilder.build(folder);
        rasterStyle.setControl(holder);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
    	
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        
        logger.debug("Disposing style editor");
        // The selection listener is removed whether or not the view was linked.
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(selectionListener);
        super.dispose();
        
        // Remove the listeners
        if (layer != null) {
            // Layer and dataset listeners are detached, so later layer changes no longer call
            // refresh on this disposed view.
            layer.removeChangedListener(myChangeListener);
            removeDataChangeListener(layer);
        }
        
        // Dispose children
        if (simpleBuilder != null) { simpleBuilder.dispose(); }
        if (rangedBuilder != null) { rangedBuilder.dispose(); }
        if (uniqueBuilder != null) { uniqueBuilder.dispose(); }
        if (rasterBuilder != null) { rasterBuilder.dispose(); }
    }

    /**
     * Update map.
     */
    public void updateMap() {
        
        // Only the builder of the selected tab pushes its style to the map; the other tabs are
        // left untouched.
        String whichStyle = getStyleType();
        if (whichStyle.equals("simple")) {
            simpleBuilder.updateMap();
        }
        if (whichStyle.equals("ranged")) {
            rangedBuilder.updateMap();
        }
        if (whichStyle.equals("unique")) {
            uniqueBuilder.updateMap();
        }
        if (whichStyle.equals("raster")) {
            rasterBuilder.updateMap();
        }
    }
    
    /**
     * Gets the style.
     * @return the style
     */
    public Style getStyle() {
        
        // This local shadows the field: the returned style is the one the selected tab's builder
        // produces, not the clone taken in setLayer.
        Style currentStyle = null;
        String whichStyle = getStyleType();
        logger.debug("Style type is: " + whichStyle);
        if (whichStyle.equals("simple")) {
            currentStyle = simpleBuilder.getStyle();
        } else if (whichStyle.equals("ranged")) {
            currentStyle = rangedBuilder.getStyle();
        } else if (whichStyle.equals("unique")) {
            currentStyle = uniqueBuilder.getStyle();
        } else if (whichStyle.equals("raster")) {
            currentStyle = rasterBuilder.getStyle();
        }

        return currentStyle;
    }
    
    /**
     * Refreshes the view when the current layer changes.
     */
    private class MyChangeListener implements MemberChangedListener {

        /* (non-Javadoc)
         * @see ncsa.gis.listeners.MemberChangedListener#changed(ncsa.gis.Member)
         */
        @Override
        public void changed(Member member) {

            logger.debug("Layer changed...");
        	// Any change reported by the current layer refreshes each built builder and then the
        	// map.
        	refresh();
        }

    }
    
}
