package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.geotools.styling.Style;

/**
 * Hosts one RasterStyleEditor inside a scrolled container. A missing layer, a missing style or a
 * FeatureDataset layer gets a message label instead of an editor.
 */
public class RasterStyleEditorBuilder implements ControlBuilder {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	protected List<AbstractStyleEditor> editors = new LinkedList<AbstractStyleEditor>();
	
	protected Composite main, container;
	protected ListenerList listeners = new ListenerList();
	protected GISMapLayer layer;
	protected Style currentStyle;
	private RasterStyleEditor rasterEditorBuilder;
	protected ScrolledComposite scroller;
	
	/**
	 * This method gets called from outside the Style Editor
	 * 
	 * @param gml layer whose style is being edited
	 * @param style current style of the layer
	 */
	public void setLayer(GISMapLayer gml, Style style){
		// Rebuilds at once through update. Before build has run, main is null and update returns
		// early, leaving build to create the editor.
		this.layer = gml;
		this.currentStyle = style;
		update();
	}
	
	public Composite build(Composite parent, Layout layout) {
		// This overload creates nothing; build(Composite) is the one that builds controls.
		return null;
	}

	/**
	 * Creates a new {@link ScrolledComposite} with the style editor container as its content
	 */
	public Composite build(Composite composite) {
		
		scroller = new ScrolledComposite(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		
		main = EclipseUtils.createFormishContainer(scroller);

		//if the style is null, we create an empty container. otherwise, we update
		if (layer == null || layer.getStyle() == null){
			createEmptyContainer(main);
			refreshScroller();
		}else{
			update();
		}
		
		return scroller;
	}
	
	/*
	 * This method creates an empty composite
	 */
	private void createEmptyContainer(Composite parent){
		
		container = new Composite(parent, SWT.NONE);
		Label label = new Label(container, SWT.CENTER);
		if (layer == null){
			label.setText(Messages.getString("RasterStyleEditorBuilder.NoLayerSelectedText")); //$NON-NLS-1$
		}else if ( layer.getDataset() instanceof RasterDataset) {//if it is a raster
			label.setText(Messages.getString("RasterStyleEditorBuilder.StyleErrorMessage1")); //$NON-NLS-1$
		}else{ //if it is a vector layer
			label.setText(Messages.getString("RasterStyleEditorBuilder.StyleErrorMessage2")); //$NON-NLS-1$
		}
		container.setLayout(new RowLayout());

	}

	/*
	 * Lays out main and sets it as the scroller content with a matching minimum size
	 */
	private void refreshScroller(){
		main.layout();
		scroller.setContent(main);
		scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/*
	 * Disposes the container
	 */
	public void dispose() {
		logger.debug("Disposing...");
		if (container != null){
			container.dispose();
		}
	}

	/*
	 * This is where the style editor is created 
	 */
	protected void update() {
		logger.debug("Updating...");
		// The old container is disposed first so repeated updates do not stack editors inside
		// main.
		if (container != null){
			container.dispose();
		}
		if (main == null){
			logger.debug("Parent is null...returning");
			return;
		}
		if (layer == null || layer.getStyle() == null){
			logger.debug("Style is null.");
			createEmptyContainer(main);
			refreshScroller();
			return;
		}
		// Only FeatureDataset is rejected. Any other dataset type goes on to the raster editor.
		if(layer.getDataset() instanceof FeatureDataset){
			logger.debug("Layer is vector");
			createEmptyContainer(main);
			refreshScroller();
			return;			
		}
		rasterEditorBuilder = new RasterStyleEditor();
		rasterEditorBuilder.setLayer(layer);
		// initialize must precede build because build reads the colors, count and opacity that
		// initialize loads.
		rasterEditorBuilder.initialize(null);
		container = rasterEditorBuilder.build(main);
		rasterEditorBuilder.handleStyleUpdate();

		main.layout();
		scroller.setContent(main);
		// The minimum size is recomputed so the scrollbars match the new content.
		scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT)); 	
	}

	public void addChangeListener(Listener pcl) {
		listeners.add(pcl);
	}
	
	/**
	 * Refresh the map, so it can show the preview of the current style.
	 */
	 public void updateMap(){
		 // Valid only after update has built a raster editor. Otherwise rasterEditorBuilder is
		 // null.
		 rasterEditorBuilder.updateMap();
	 }
	 

	/**
	 * Returns the current style.
	 * 
	 * @return current style selected
	 */
	 public Style getStyle(){
		 return rasterEditorBuilder.getStyle();
	 }

}
