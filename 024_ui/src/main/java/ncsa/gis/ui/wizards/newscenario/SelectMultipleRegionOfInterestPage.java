/*
 * Wizard page where the user picks a country in a combo, checks regions in a tree, and sees the
 * chosen regions both listed and drawn on an embedded GeoTools map. Choosing a country sets the
 * location factory and the tree's input. Checking a region realizes it through that factory, adds
 * it to two index-aligned lists, rebuilds the RegionOfInterest, redraws the preview and rechecks
 * page completion. The Remove menu on the list does the reverse. The factory is set only by a
 * country selection, so regions can be realized only after one is chosen.
 */
package ncsa.gis.ui.wizards.newscenario;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.swing.SwingUtilities;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gui.swing.JMapPane;
import org.geotools.map.DefaultMapContext;
import org.geotools.map.MapContext;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

/*******************************************************************************
 * This page allows the user to select one or more regions of interest.
 */
public class SelectMultipleRegionOfInterestPage extends HelpPage {


	private final Logger logger = Logger.getLogger(this.getClass()) ;

	/**
	 * Assigned to KEY in both constructors to identify this page.
	 */
	public static final String   KEY_ROI_PAGE       = "KEY_ROI_PAGE";
	/**
	 * Settings key under which saveSettings stores the chosen country's full name.
	 */
	public static final String   KEY_COUNTRY        = "KEY_COUNTRY";
	/** Place the innermost region's id here **/
	public static final String   KEY_INNERMOST_REGION        = "KEY_INNERMOST_REGION";
	
	private Map<String, ComboViewer> viewerMap = new HashMap<String, ComboViewer>();
	private ComboViewer      countryViewer ;
	private CheckboxTreeViewer      regionViewer ;
	private RegionOfInterest regionOfInterest ;
	/**
	 * Unrealized Location objects as they appear in the tree; index i always pairs with index i of
	 * realizedRegions.
	 */
	private List<Location> regions  ;  // selected regions
	/**
	 * Factory-realized versions of the entries in regions, in the same order; this list is handed
	 * to every RegionOfInterest built here.
	 */
	private List<Location> realizedRegions  ;
	/**
	 * Filled in the constructors, mapping each resolved Country to the descriptor id it came from.
	 */
	private Map<Country, String> countryExptIdMap ;
	/**
	 * Set when a country is chosen; the check listener uses it to realize checked regions.
	 */
	private LocationFactory      factory ;

	private BaseDescriptorContentProvider content      = new BaseDescriptorContentProvider() ;
	private MySelectionChangedListener    changed      = new MySelectionChangedListener()   ;

	/** Viewer of the selected items **/
	protected ListViewer selectedRegionsViewer;
	/** Map to display the GIS community boundary **/
	protected JMapPane   mappane               ;
	public static final String HELP_CONTEXT_ID = "ncsa.gis.ui.select_multiple_regions_of_interest";
	
	/**
	 * Receives the region of interest from the constructors and from dialogModified.
	 */
	private final Scenario scenario ;
	// Image drawn while the AWT panel is drawing
	private BufferedImage waitImg;

	/**
	 * Starts with both lists empty and gives the scenario a RegionOfInterest built on
	 * realizedRegions, so it has one before any region is picked. Each country descriptor under
	 * "ncsa.gis.locationCountries" is resolved to a Country through the factory for its own id.
	 */
	public SelectMultipleRegionOfInterestPage(AbstractUIPlugin plugin, Scenario scenario)
	{
		super(plugin) ;
		this.scenario = scenario ;
		this.KEY = KEY_ROI_PAGE ;
		this.regions = new LinkedList<Location>() ;
		this.regions.clear();
		this.realizedRegions = new LinkedList<Location>() ;
		this.realizedRegions.clear();
		RegionOfInterest roi = new RegionOfInterest() ;
		roi.setRegions(this.realizedRegions);

		regionOfInterest = roi ;
		scenario.setRegionOfInterest(roi) ;
		setTitle(Messages.getString("SelectRegionOfInterestPage.title"));
		setDescription(Messages.getString("SelectRegionOfInterestPage.description"));

		this.countryExptIdMap = new HashMap<Country, String>();

		BaseDescriptor[] countries = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.locationCountries") ;

		for (BaseDescriptor country : countries) {
			Country jcountry = LocationUtils.getLocationFactory(country.getId()).getCountry(country.getId()) ;
			this.countryExptIdMap.put(jcountry, country.getId()) ;
		}


	}
	
	/**
	 * Does the same setup as the other constructor, but passes a page name to the superclass.
	 */
	public SelectMultipleRegionOfInterestPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName);
		this.scenario = scenario ;
		this.KEY = KEY_ROI_PAGE ;

		this.regions = new LinkedList<Location>() ;
		this.regions.clear();
		this.realizedRegions = new LinkedList<Location>() ;
		this.realizedRegions.clear();
		
		RegionOfInterest roi = new RegionOfInterest() ;
		roi.setRegions(this.realizedRegions);
		regionOfInterest = roi ;
		scenario.setRegionOfInterest(roi) ;
		this.setTitle(Messages.getString("SelectRegionOfInterestPage.title"));
		this.setDescription(Messages.getString("SelectRegionOfInterestPage.description"));

		this.countryExptIdMap = new HashMap<Country, String>();

		BaseDescriptor[] countries = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.locationCountries") ;

		for (BaseDescriptor country : countries) {
			Country jcountry = LocationUtils.getLocationFactory(country.getId()).getCountry(country.getId()) ;
			this.countryExptIdMap.put(jcountry, country.getId()) ;
		}

	}

	/**
	 * Adds no behaviour of its own; the next page is whatever the superclass returns.
	 */
	@Override
	public IWizardPage getNextPage() {

		return super.getNextPage();
	}

	/**
	 * The selected-regions list must exist before createRemoveAction, which attaches its menu to
	 * that list's control. The closing dialogModified runs with regions empty, so the page starts
	 * incomplete and shows the error message.
	 */
	public void createControl(Composite parent) {

		Composite compRoot = EclipseUtils.createFormishContainer(parent, 2) ;
		Group grpCountry = EclipseUtils.createFillingGroup(compRoot, "Region Selector", 2, 1, true) ;
		grpCountry.setLayoutData(createGridData()) ;
		((GridData)grpCountry.getLayoutData()).verticalSpan = 2 ;
		this.createCountryCombo(grpCountry) ;
		this.createRegionTree(grpCountry) ;

		Group selected = EclipseUtils.createFillingGroup(compRoot, "Regions Selected", 1, 1, true) ;
		selected.setLayoutData(createGridData()) ;
		this.createSelectedRegions(selected) ;
		this.createRemoveAction() ;

		Group map = EclipseUtils.createFillingGroup(compRoot, "Region Preview", 1, 1, true) ;
		this.createPreview(map) ;
		
		setControl(compRoot) ;

		dialogModified() ;

	}

	/**
	 * Builds a GeoTools JMapPane with rendering hints chosen for speed: nearest-neighbour
	 * interpolation, no antialiasing and no dithering. It embeds the pane in SWT through an AWT
	 * frame.
	 */
	private void createPreview(Group group) {
		
		mappane = new JMapPane();
        GTRenderer renderer = new StreamingRenderer();
        RenderingHints hints = new RenderingHints(JAI.KEY_INTERPOLATION, new InterpolationNearest());
        hints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
        hints.add(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED));
        hints.add(new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED));
        hints.add(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE));
        renderer.setJava2DHints(hints);
        
        mappane.setRenderer(renderer);
        mappane.setBackground(Color.white) ;
        mappane.setSize(390, 170) ;

        // Removes the pane from its own mouse listeners so that clicks are handled only by
        // MyMouseListener.
        mappane.removeMouseListener(mappane);
        mappane.addMouseListener(new MyMouseListener());
        
        // SWT.EMBEDDED is needed for SWT_AWT.new_Frame to host the AWT pane inside this composite.
        Composite mapComp = new Composite(group, SWT.EMBEDDED | SWT.BORDER) ;
        mapComp.setLayoutData(new GridData(GridData.FILL_BOTH)) ;
        

        // When the group loses focus, the map is refitted to its layer bounds. Before any preview
        // exists the context is null, so only a repaint happens.
        group.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				logger.debug("Resized:" + event) ;
				MapContext context = mappane.getContext() ;
				try {
					if (context != null) {
						ReferencedEnvelope e = context.getLayerBounds()  ;
						mappane.setMapArea(e) ;
					}
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
				mappane.repaint();
			}
        });

        java.awt.Frame frame = SWT_AWT.new_Frame(mapComp) ;
        
        frame.add(mappane) ;

	}

	/**
	 * Adds a context menu to the selected-regions list whose Remove item drops the highlighted
	 * regions and refreshes the preview.
	 */
	private void createRemoveAction() {
		Menu menu = new Menu(this.selectedRegionsViewer.getControl()) ;
		MenuItem remove  = new MenuItem(menu, SWT.NONE) ;
		remove.setText("Remove") ;
		remove.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {} 
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = 
					(IStructuredSelection)selectedRegionsViewer.getSelection() ;

				for (Object object : selection) {
					// The index is read before removal so that the matching realized entry can be
					// removed at the same position, keeping both lists aligned.
					int index = regions.indexOf(object) ;
					regions.remove(object);
					realizedRegions.remove(index) ;
					// Unchecks the tree item so the tree matches the list after removal.
					regionViewer.setChecked(object, false); // Uncheck it.
					regionViewer.refresh();
				}
				// A new RegionOfInterest is built from the reduced list; dialogModified passes it
				// to the scenario only if regions remain.
				RegionOfInterest roi = new RegionOfInterest() ;
				roi.setRegions(realizedRegions);
				selectedRegionsViewer.refresh();
				regionOfInterest = roi ;
				displayPreview(roi.getFeatureDataset()) ;
				mappane.repaint() ;
				dialogModified() ;
			}

		}) ;
		this.selectedRegionsViewer.getControl().setMenu(menu) ;
	}

	private void createSelectedRegions(Group group) {
		// The viewer's input is the regions list itself, so refresh() is enough to show additions
		// and removals.
		this.selectedRegionsViewer = new ListViewer(group) ;
		this.selectedRegionsViewer.setContentProvider(new SelectedRegionsContentProvider());
		this.selectedRegionsViewer.setLabelProvider(new SelectedRegionsLabelProvider());
		this.selectedRegionsViewer.setInput(this.regions) ;
		GridData gd = createGridData() ;
		this.selectedRegionsViewer.getList().setLayoutData(gd) ;
	}

	/**
	 * Returns a new GridData on each call, because SWT controls must not share one layout-data
	 * object.
	 */
	private GridData createGridData() {
		GridData gd = new GridData() ;
		gd.horizontalAlignment = GridData.FILL ;
		gd.verticalAlignment   = GridData.FILL ;
		gd.grabExcessHorizontalSpace = true ;
		gd.grabExcessVerticalSpace = true ;
		return gd ;
	}


	private void createRegionTree(Group grpCountry) {
		this.regionViewer = new CheckboxTreeViewer(grpCountry) ;
		this.regionViewer.setContentProvider(new RegionTreeContentProvider());
		this.regionViewer.setLabelProvider(new RegionTreeLabelProvider());

		this.regionViewer.addCheckStateListener(new RegionTreeCheckStateListener());

		GridData gd = createGridData() ;
		// Spanning both columns of the two-column group puts the tree across the group's full
		// width.
		gd.horizontalSpan = 2 ;
		this.regionViewer.getTree().setLayoutData(gd) ;
	}


	private void createCountryCombo(Group grpCountry) {
		Combo combo = EclipseUtils.createReadOnlyItemCombo(grpCountry, Messages.getString("SelectRegionOfInterestPage.countrylabel"), null);
		this.countryViewer = new ComboViewer(combo) ;
		this.countryViewer.setContentProvider(this.content) ;
		this.countryViewer.setLabelProvider(new BaseDescriptorLabelProvider()) ;
		this.countryViewer.addSelectionChangedListener(changed) ;
		// The input is the country extension id, which the content provider receives in place of a
		// ready-made list.
		this.countryViewer.setInput("ncsa.gis.locationCountries") ;
	}

	/** Zooms in on left double click, out on right click, resets on middle click. **/
	private class MyMouseListener implements MouseListener{

		/**
		 * Turns the click into map coordinates and builds a new envelope around it. For example,
		 * with a pane 390 wide, a map 39 units wide and minX -90, a click at x=195 gives centre
		 * 195*39/390-90 = -70.5. With zoom factor 2 the half width 19.5 becomes 9.75, so the view
		 * spans -80.25 to -60.75.
		 */
		public void mouseClicked(MouseEvent theEv) {
            Rectangle area = mappane.getBounds();

            ReferencedEnvelope displayArea = mappane.getMapArea();
            double dwClickX        = theEv.getX();
            double dwClickY        = theEv.getY();

            // The map area is null until a context has been set, so clicks before the first
            // preview do nothing.
            if (displayArea == null) {
                return;
            }

            double mapWidth        = displayArea.getWidth();
            double mapHeight       = displayArea.getHeight();
            double halfWidth       = displayArea.getWidth() / 2d;
            double halfHeight      = displayArea.getHeight() / 2d;

            double newCenterX = (dwClickX * mapWidth / area.width)
                    + displayArea.getMinX();
            // Screen y grows downward while map y grows upward, so the click's distance from the
            // bottom edge is what gets scaled.
            double newCenterY = ((area.getHeight() - dwClickY) * mapHeight / area.height)
                    + displayArea.getMinY();
            
            
            boolean recenter = false;
    		double zoomFactor = 1.;
            if (SwingUtilities.isLeftMouseButton(theEv) ) {
            	// A single left click keeps zoomFactor at 1, so it only recentres the map on the
            	// click point; a double click zooms in.
            	if (theEv.getClickCount() == 2) {
            		zoomFactor = mappane.getZoomFactor() ;
            	} 
            } else if (SwingUtilities.isRightMouseButton(theEv)) {
            	// The reciprocal of the pane's zoom factor widens the envelope, which zooms out.
            	zoomFactor = 1./mappane.getZoomFactor() ;
            } else if (SwingUtilities.isMiddleMouseButton(theEv)) {
            	recenter = true ;
            }
          
            
            if (!recenter) {
                Coordinate ll = new Coordinate(newCenterX - halfWidth / zoomFactor,
                		newCenterY - halfHeight / zoomFactor);
                Coordinate ur = new Coordinate(newCenterX + halfWidth / zoomFactor,
                		newCenterY + halfHeight / zoomFactor);
                Envelope env = new Envelope(ll, ur);
				mappane.setMapArea(new ReferencedEnvelope(env, 
						displayArea.getCoordinateReferenceSystem())) ;
            } else {
        		// A middle click asks the pane to reset its view instead of building a new
        		// envelope.
        		mappane.setReset(true) ;
            }
            mappane.repaint() ;
		}

		public void mouseEntered(MouseEvent e) {} 
		public void mouseExited(MouseEvent e) {} 
		public void mousePressed(MouseEvent e) {} 
		public void mouseReleased(MouseEvent e) {} 
		
	}
	
	
	/**
	 * Reacts to a country choice: it updates page state, takes the location factory for that
	 * country and gives the region tree that country's id as input. Regions that were already
	 * selected stay in the lists.
	 */
	private class MySelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			dialogModified() ;
			IStructuredSelection selection = (IStructuredSelection)event.getSelection() ;
			BaseDescriptor descriptor = (BaseDescriptor)selection.getFirstElement() ;
			factory = LocationUtils.getLocationFactory(descriptor.getId()) ;
			regionViewer.setInput(descriptor.getId()) ;
		}

	}

	private class RegionTreeCheckStateListener implements ICheckStateListener {

		/**
		 * Does its work in a UIJob scheduled on the UI thread. The wait image is painted straight
		 * onto the map's AWT graphics before realizing the location, which may take a while.
		 */
		public void checkStateChanged(final CheckStateChangedEvent event) {
			

			new UIJob("Getting gemetries") {
				
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					Graphics g = mappane.getGraphics();
					showDrawingWait(g);
					if (g != null)
						g.dispose();
					Location location = (Location)event.getElement() ;
					
					// Only checked regions are realized; an unchecked one is needed only to find
					// its index.
					Location realizedLocation = event.getChecked() ? factory.realizeLocation(location) : location ;
					
					// When realization fails, the message is shown and both lists stay unchanged.
					if(realizedLocation == null) {
						MessageDialog.openInformation(getShell(), 
								"Region of Interest Information", 
								"Warning:  We could not locate the selected region of interest on the "+
								"Region of Interest server nor in the local region of interest shapefile.  Please note that " +
								"MAEviz only contains region of interest data for Tennessee and South Carolina " +
								" in the location plugin.  All other regions of interest need to be obtained from the ROI server.");
						return Status.OK_STATUS;
					}

					if (event.getChecked()) {
						// Skipping duplicates keeps regions and realizedRegions the same length
						// and aligned.
						if (!regions.contains(location)) {
							regions.add(location) ;
							realizedRegions.add(realizedLocation) ;
						}

						RegionOfInterest roi = new RegionOfInterest() ;
						roi.setRegions(realizedRegions);
						selectedRegionsViewer.refresh();
						regionOfInterest = roi ;
						displayPreview(roi.getFeatureDataset()) ;
						dialogModified() ;
					} else {
						// The index is -1 when the location was never added, for example after a
						// failed realization, so the realized list is then left unchanged.
						int index = regions.indexOf(location) ;
						regions.remove(location);
						if (index >= 0)
							realizedRegions.remove(index) ;
						RegionOfInterest roi = new RegionOfInterest() ;
						roi.setRegions(realizedRegions);
						selectedRegionsViewer.refresh();
						regionOfInterest = roi ;
						displayPreview(roi.getFeatureDataset()) ;
						dialogModified() ;
					}
					
					return Status.OK_STATUS;
				}
				
			}.schedule();

		}

	}

	/**
	 * Replaces the map context with one in the default CRS, holding at most one layer styled with
	 * white fill and a red outline 2 wide. A null dataset leaves the map empty. The view is reset
	 * and fitted to the new layer bounds; an IOException is only logged.
	 */
	private void displayPreview(FeatureDataset featureDataset) {

		try {
			MapContext context = new DefaultMapContext(DatasetUtils.getMaevizDefaultCRS()) ;

			StyleBuilder builder = new StyleBuilder() ;
			Style s = builder.createStyle(
				builder.createPolygonSymbolizer(
					Color.WHITE, Color.RED, 2.0)) ;	
			if (featureDataset != null) {
				GISMapLayer layer = new GISMapLayer(featureDataset.getFeatures(), s) ;
				layer.setDataset(featureDataset);
				context.addLayer(layer) ;
			}
			
			this.mappane.setReset(true);
			this.mappane.setContext(context)  ;
			this.mappane.setMapArea(context.getLayerBounds());
			this.mappane.repaint() ;

		} catch (IOException e) {
			this.logger.error(e) ;
		}
	}

	/**
	 * The page counts as complete only when at least one region is selected, and only then is the
	 * current region of interest passed to the scenario. With none selected, the scenario keeps
	 * whatever region of interest it last received.
	 */
	protected void dialogModified() {
		if (regions.size() > 0) {
			this.setPageComplete(true) ;
			this.scenario.setRegionOfInterest(regionOfInterest) ;
			setErrorMessage(null) ;
		} else {
			setErrorMessage("You need to select at least one region or check not to use region of interest") ;
			setPageComplete(false) ;
		}


	}
	
	/**
	 * Returns null when no country is selected; otherwise it resolves the Country through the
	 * factory for the selected descriptor's id.
	 */
	public Country getCountry() {
		ISelection selection = this.countryViewer.getSelection() ;
		IStructuredSelection stselection = (IStructuredSelection)selection ;
		if (stselection.isEmpty())
			return null ;
		BaseDescriptor descriptor = (BaseDescriptor)stselection.getFirstElement() ;
		return LocationUtils.getLocationFactory(descriptor.getId()).getCountry(descriptor.getId()) ;
	}

	/**
	 * Needs a country to be selected, since it calls getFullName on getCountry's result directly.
	 */
	@Override
	public void saveSettings() {
		settings.put(KEY_COUNTRY, this.getCountry().getFullName());
	}

	public RegionOfInterest getRegionOfInterest() {
		return this.regionOfInterest ;
	}
	

	/**
	 * Paints the wait image at the top-left corner; a null Graphics, as when the pane is not yet
	 * displayable, draws nothing.
	 */
	protected void showDrawingWait(Graphics g) {
		if ( g != null)
			g.drawImage(getDrawingWaitImg(), 0, 0, null);
	}
	/**
	 * Loads the icon from the ncsa.gis.ui bundle on first use. If reading fails, a 1x1 image takes
	 * its place, so later calls neither retry the read nor get null.
	 */
	private BufferedImage getDrawingWaitImg() {
		if (waitImg==null){
			URL url =  Platform.getBundle("ncsa.gis.ui").getEntry("icons/drawingImgSmall.png");
			try {
				waitImg = ImageIO.read(url);
			} catch (IOException e) {
				logger.error(e);
				waitImg = new BufferedImage(1,1,BufferedImage.TYPE_BYTE_BINARY);
			}
			return waitImg;
		} return waitImg;
	}

	/**
	 * Gives the help system the context id declared in HELP_CONTEXT_ID.
	 */
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}
}
