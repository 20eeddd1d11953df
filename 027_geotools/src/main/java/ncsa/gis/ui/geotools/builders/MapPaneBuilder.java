/*
 * Embeds a GeoTools-based AWT map pane inside an SWT composite and adapts it to the
 * RendererBuilder contract. build creates the MapPaneRenderer and wires it to the
 * rendererContext's map, the scenario and the selection provider. It also lays out a 25-pixel
 * status strip whose labels show the pointer position in WGS84 and the current map width. Nearly
 * every other public method delegates straight to that renderer, so build must run before them.
 * Map bounds can be saved and restored as a RendererState keyed by EXT_ID, and the visible pane
 * can be exported to an image file by screen capture.
 */
package ncsa.gis.ui.geotools.builders;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.types.RendererState;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.geotools.internal.MapPaneRenderer;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapBoundsEvent;
import org.geotools.map.event.MapBoundsListener;
import org.opengis.referencing.operation.TransformException;

/**
 * wraps a geotools map pane operation into form editor controller
 */
public class MapPaneBuilder extends RendererBuilder {
   
    /**
     * Used by setRendererState and exportRenderWindowToImage to log failures instead of throwing
     * them to the caller.
     */
    private final Logger logger                                                     =   Logger.getLogger(getClass());

    //supported file types
    private static String[] SUPPORTED_IMAGE_FORMAT                                  =   {"bmp", "jpg", "png", "gif"};
    
    //map pane operation modes
    public static final int CLICK_MODE_STANDARD                                     =   0;      //default - map pane decides
    public static final int CLICK_MODE_SELECT_LOCATION                              =   1;      //location selection
        
    //location listener
    public interface IClickLocationCallback {
        /**
         * Implemented by callers of setMouseClickMode and handed, together with the mode, to
         * MapPaneRenderer.setClickMode in build; it receives an x and a y value.
         */
        public void clicked(double x, double y);  
    }
    
    //current map pane state
    private static final String MAX_Y                                                =   "maxY";
    //current state 
    private static final String MAX_X                                                =   "maxX";
    //current state 
    private static final String MIN_Y                                                =   "minY";
    //current state 
    private static final String MIN_X                                                =   "minX";    
    //state ID
    private static final String EXT_ID                                              =   "ncsa.gis.ui.geotools.builders.MapPaneBuilder";        
    
    //map pane 
    private MapPaneRenderer renderer;
    
    //renderer name
    public static final String RENDERER_NAME                                        =   "2D";
    
    //click operation
    private int clickMode                                                           =   CLICK_MODE_STANDARD;
    //location click callback
    private IClickLocationCallback clickCallback                                    =   null;
    
    //coordinate label
    private Label lblCoord;
    //scale label
    private Label lblScale;
    //listen to map coordinates
    private MapBoundsListener myMapBoundsListener                                   =   new MyMapBoundsListener();
    
    /**
     * initialize
     */
    public MapPaneBuilder() {
        // Set here so that type and rendererName hold before build runs; build assigns the same
        // values again.
        type                                =   RENDERER_NAME; 
        this.rendererName                   =   RENDERER_NAME;   
    }

    
    public Composite build(Composite composite, Layout layout) {
        return null;
    }
    
    
    
    /**
     * Creates the embedded pane and status strip inside parent and returns the embedded composite,
     * not parent. It replaces parent's layout with a FormLayout and ends with a refresh so the
     * first paint happens straight away. It must run on the SWT UI thread because it creates
     * widgets.
     */
    @Override
    public Composite build(Composite parent) {
        
        type                                    =   RENDERER_NAME; 
        this.rendererName                       =   RENDERER_NAME;         
        
        // The size is read before the layout changes, so the pane starts at parent's current
        // client area; for example, an 800x600 area gives an 800x575 pane, which leaves 25 pixels
        // for the control strip.
        int w                                   =   parent.getClientArea().width;
        int h                                   =   parent.getClientArea().height;
        
        parent.setLayout(new FormLayout());

        // SWT.EMBEDDED is required for SWT_AWT.new_Frame below to host the AWT renderer inside
        // this composite.
        Composite internalContainer             =   new Composite(parent, SWT.EMBEDDED);
        internalContainer.setLayout(new RowLayout());
        
        //map pane edit/view
        renderer                                =   new MapPaneRenderer(internalContainer, w, h  - 25);
        // The listener goes on the shared map context and is removed again in dispose; it keeps
        // the scale label in step with the visible extent.
        rendererContext.getMapContext().addMapBoundsListener(myMapBoundsListener);
        renderer.setScenario(scenario, rendererContext);
        renderer.setSelectionProvider(selectionProvider);
        // Click mode and callback are read only here, so setMouseClickMode must be called before
        // build to affect this pane.
        renderer.setClickMode(clickMode, clickCallback);
        // The strip takes the pane's AWT background so it blends with the map. The SWT Color is an
        // OS resource and is freed by the dispose listener below when controls is disposed.
        java.awt.Color awtColor                 =   renderer.getBackground();
        final Color swtColor                    =   new Color(parent.getDisplay(), awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
        Frame awtFrame                          =   SWT_AWT.new_Frame(internalContainer);
        awtFrame.add(renderer);
        
        Composite controls                      =   new Composite(parent, 0);
        controls.setLayout(new FormLayout());       
        controls.setBackground(swtColor);
        controls.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                swtColor.dispose();
            }
        });
        
        //location
        lblCoord                                =   new Label(controls, SWT.LEFT);  
        lblCoord.setBackground(swtColor);
        lblCoord.setText("(WGS84)");
        
        //scale
        lblScale                                =   new Label(controls, SWT.RIGHT);  
        lblScale.setBackground(swtColor);
        lblScale.setText("Map Width:");
                
        // The coordinate label fills the left half of the strip, starting 10 pixels in from the
        // left edge.
        FormData formData                       =   new FormData();
        formData.top                            =   new FormAttachment(0, 5);
        formData.top.alignment                  =   SWT.CENTER;
        formData.bottom                         =   new FormAttachment(100,0);
        formData.left                           =   new FormAttachment(0, 10);
        formData.left.alignment                 =   SWT.LEFT;
        formData.right                          =   new FormAttachment(50, 0);
        
        lblCoord.setLayoutData(formData);      
        
        // The scale label runs from the coordinate label's right edge to 10 pixels short of the
        // strip's right edge.
        formData                                =   new FormData();
        formData.top                            =   new FormAttachment(0, 5);
        formData.bottom                         =   new FormAttachment(100,0);
        formData.left                           =   new FormAttachment(lblCoord, 0);
        formData.right                          =   new FormAttachment(100,-10);
         
        lblScale.setLayoutData(formData);              
        
        // The map fills everything above the control strip, because its bottom is attached to
        // controls.
        formData                                =   new FormData();
        formData.top                            =   new FormAttachment(0, 0);
        formData.left                           =   new FormAttachment(0, 0);
        formData.right                          =   new FormAttachment(100, 0);
        formData.bottom                         =   new FormAttachment(controls, 0);  
       
        internalContainer.setLayoutData(formData);      
                
        // The control strip is pinned to the bottom 25 pixels, which matches the h - 25 height
        // given to the pane.
        formData                                =   new FormData();
        formData.top                            =   new FormAttachment(100, -25);
        formData.left                           =   new FormAttachment(0, 0);
        formData.right                          =   new FormAttachment(100, 0);
        formData.bottom                         =   new FormAttachment(100, 0);            
        controls.setLayoutData(formData);
        // Applies the FormData just set, so the children are sized before the first paint.
        parent.layout();
            
        renderer.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }
            // Runs on the AWT event thread. It converts the pointer position to map coordinates
            // and formats them to four decimals, e.g. "-88.2431, 40.1164 (WGS84)". It then posts
            // the label update to the SWT display with asyncExec, since SWT widgets may only be
            // touched from that thread.
            public void mouseMoved(MouseEvent me) {
                try {
                    //we don't got map yet
                    if(rendererContext.getMapContext().getLayerCount() == 0) return;
                    double wgs84XY[]            =   renderer.getMapXY(me.getX(), me.getY());
                    DecimalFormat df            =   new DecimalFormat("0.0000");
                    //lat lon format output
                    final String coord          =   df.format(wgs84XY[0]) + ", " + df.format(wgs84XY[1]) + " (WGS84)";
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            lblCoord.setText(coord);
                        }
                    });
                 } catch (NullPointerException npe){ 
                 //map not ready yet - ignore
                 }
            }
        });
                
        
        renderer.addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) { }
            public void componentMoved(ComponentEvent e) { }
            public void componentResized(ComponentEvent e) { }
            public void componentShown(ComponentEvent e) { }
        });         
        // Marks the renderer for reset and forces the first paint of the new pane.
        refresh();         
        return internalContainer;
    }

    /**
     * Fills a managed form with static help text on mouse gestures, using a wrapping layout with
     * 10-pixel side margins; it never touches the renderer, so it does not depend on build.
     */
    @Override
    public void buildControlsForm(IManagedForm mform) {
        mform.getForm().setText("2D Renderer Controls");
        ScrolledForm form                   =   mform.getForm();
        FormToolkit toolkit                 =   mform.getToolkit();

        toolkit.getHyperlinkGroup().setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);
        TableWrapLayout layout              =   new TableWrapLayout();
        layout.leftMargin                   =   10;
        layout.rightMargin                  =   10;
        form.getBody().setLayout(layout);


        createLabel(form, toolkit, "Left-click - Center view at point");
        createLabel(form, toolkit, "Left-click and drag - Zoom to selection");
        createLabel(form, toolkit, "Shift-Left-click - Select");
        createLabel(form, toolkit, "Control-Left-click - Select");
        createLabel(form, toolkit, "Right-click - Show options");
        createLabel(form, toolkit, "Middle-click - Restore to default");
        
        mform.getForm().setBackgroundImage(null);     
        mform.getToolkit().decorateFormHeading(mform.getForm().getForm());          
        mform.getForm().setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"));
    }
    
    /**
     * Resets the renderer and repaints at once; draw, by contrast, only requests an AWT repaint
     * without setting the reset flag.
     */
    @Override
    public void refresh() {
        renderer.setReset(true);
        renderer.forceRepaint();
    }

    @Override
    public void draw() throws RenderingException {
      renderer.repaint();  
    }

    /**
     * Detaches the bounds listener from the shared map context before releasing the renderer, so
     * later bounds changes no longer reach this builder's labels.
     */
    @Override
    public void dispose() {
        rendererContext.getMapContext().removeMapBoundsListener(myMapBoundsListener);
        renderer.dispose();    
    }

    /**
     * Zoom and pan calls pass an integer code straight to the renderer, which owns the meaning of
     * each code; like all delegating methods here, they need build to have created the renderer.
     */
    @Override
    public void zoomIn() {
        renderer.zoom(0);    
    }

    @Override
    public void zoomOut() {
        renderer.zoom(1);    
    }

    @Override
    public void panDown() {
        renderer.pan(3);        
    }

    @Override
    public void panLeft() {
        renderer.pan(0);    
    }

    @Override
    public void panRight() {
        renderer.pan(1);    
    }

    @Override
    public void panUp() {
        renderer.pan(2);        
    }

    @Override
    public void tiltUp() {
      renderer.tiltUp();      
    }

    @Override
    public void tiltDown() {
      renderer.tiltDown();      
    }

    /**
     * The can* queries also delegate, so availability of each action is decided entirely by the
     * renderer's current view.
     */
    @Override
    public boolean canZoomIn() {
        return renderer.canZoomIn();
    }

    @Override
    public boolean canZoomOut() {
        return renderer.canZoomOut();
    }

    @Override
    public boolean canPanDown() {
        return renderer.canPanDown();
    }

    @Override
    public boolean canPanLeft() {
        return renderer.canPanLeft();
    }

    @Override
    public boolean canPanRight() {
        return renderer.canPanRight();
    }

    @Override
    public boolean canPanUp() {
        return renderer.canPanUp();
    }

    @Override
    public boolean canTiltDown() {
        return renderer.canTiltDown();
    }

    @Override
    public boolean canTiltUp() {
        return renderer.canTiltUp();
    }

    /**
     * layer and selectedFeatures are not declared in this class; these hooks pass their new values
     * on to the renderer.
     */
    @Override
    protected void handleSelectionLayerChanged() {
        renderer.setSelectionLayer(layer);    
    }

    @Override
    protected void handleSelectedFeaturesChanged() {
        renderer.setSelectedFeatures(selectedFeatures);    
    }
    
    @Override
    public void defaultView() {
        renderer.resetDefaultView();    
    }    
    
    /**
     * Saves the visible extent as four string properties under EXT_ID; for example, a minX of
     * -90.5 is stored as "-90.5". No coordinate reference system is stored. It returns null while
     * the renderer has no map area yet.
     */
    @Override
    public RendererState getRendererState() {
        RendererState rs                    =   new RendererState();
        rs.setRendererId(EXT_ID);
        ReferencedEnvelope mapBoundsEnvelope=   renderer.getMapArea();
        if(mapBoundsEnvelope == null) return null; //we don't have the right state
        rs.setProperty(MIN_X, Double.toString(mapBoundsEnvelope.getMinX()));
        rs.setProperty(MIN_Y, Double.toString(mapBoundsEnvelope.getMinY()));
        rs.setProperty(MAX_X, Double.toString(mapBoundsEnvelope.getMaxX()));
        rs.setProperty(MAX_Y, Double.toString(mapBoundsEnvelope.getMaxY()));        
        return rs;
    }
    
    /**
     * Ignores null states and states saved under another renderer ID. The four bounds are parsed
     * back and wrapped with DatasetUtils.getMaevizDefaultCRS, so the saved numbers are read as
     * being in that system. A missing property or an unparsable number throws inside the try and
     * is logged, which leaves the current view unchanged.
     */
    @Override
    public void setRendererState(RendererState state) {
        if(state == null || state.getRendererId() == null || !state.getRendererId().equals(EXT_ID)) return;
        try {
            double minx                     =   Double.parseDouble(state.getProperty(MIN_X));
            double miny                     =   Double.parseDouble(state.getProperty(MIN_Y));
            double maxx                     =   Double.parseDouble(state.getProperty(MAX_X));
            double maxy                     =   Double.parseDouble(state.getProperty(MAX_Y));
            
            ReferencedEnvelope re           =   new ReferencedEnvelope(
                                                    new Envelope(
                                                        new Coordinate(minx, miny), 
                                                        new Coordinate(maxx, maxy)
                                                    ), 
                                                    DatasetUtils.getMaevizDefaultCRS()
                                                );
            
            renderer.setMapArea(re);
            
        } catch (Throwable t) {
            logger.error("Could not restore 2d renderer state", t);
        }        
    }

    /**
     * Looks up this renderer's saved state in the scenario by EXT_ID; if that lookup yields null,
     * setRendererState returns without doing anything.
     */
    @Override
    public void restoreScenarioRendererState() {
        setRendererState(scenario.getRendererState(EXT_ID));    
    }    
    

    
    /**
     * The renderer holds the auto-refresh flag; this builder keeps no copy of it.
     */
    @Override
    public void setAutoRefresh(boolean value) {
        renderer.setAutoRefresh(value);    
    }    
    

    /**
     * These are the formats offered for exportRenderWindowToImage, and ImageIO's standard writers
     * handle each of them.
     */
    @Override
    public String[] getSupportedFormatNames() {
     return SUPPORTED_IMAGE_FORMAT;   
    }
    
    /**
     * handle map bounds event
     *
     */
    private class MyMapBoundsListener implements MapBoundsListener {

        /**
         * Called by the map context when bounds change. It measures the great-circle distance
         * across the visible extent along its minY edge, since both points share minY. It converts
         * metres to feet and feet to miles, then posts the label text to the SWT thread.
         */
        @Override
        public void mapBoundsChanged(MapBoundsEvent me) {
            //calculate map width
            ReferencedEnvelope mapArea      =   renderer.getMapArea();
            Coordinate topLeft              =   new Coordinate(mapArea.getMinX(), mapArea.getMinY());
            Coordinate topRight             =   new Coordinate(mapArea.getMaxX(), mapArea.getMinY());
            // If the transform fails, distance stays 0 and the label shows 0.0000 miles.
            double distance                 =   0;
            try {
                //in feet
                distance                    =   JTS.orthodromicDistance(topLeft, topRight, mapArea.getCoordinateReferenceSystem()) * 3.2808399;
            } catch (TransformException e) {
                e.printStackTrace();
            }
            //in miles
            double miles                    =   distance/5280;
            
            // For example, 1000 m becomes 3280.8399 feet and 0.6214 miles, which is shown as "Map
            // Width: 0.6214 miles (3,280.8399 feet)".
            DecimalFormat df                =   new DecimalFormat("###,##0.0000");
            final String txt                =   "Map Width: " + df.format(miles) + " miles (" + df.format(distance) + " feet)";
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    lblScale.setText(txt);
                }
            });
              
        }
        
    }

    
    /**
     * What to do with mouse clicks?
     * 
     */
    public void setMouseClickMode(int mode, IClickLocationCallback callback) {
        // Only stores the values; they reach the renderer during build, so calling this afterwards
        // does not change an existing pane.
        clickMode                           =   mode;
        clickCallback                       =   callback;
    }


    /**
     * Captures the renderer's on-screen rectangle with java.awt.Robot, so the image holds whatever
     * pixels are visible there, including any window covering the pane. The pane must be showing
     * for getLocationOnScreen to succeed. For a format with no ImageIO writer, nothing is written.
     * Capture and write failures are logged rather than thrown.
     */
    @Override
    public void exportRenderWindowToImage(String fileName, String fileFormat) {
        Rectangle rect                      =   new Rectangle(renderer.getBounds());
        rect.setLocation(renderer.getLocationOnScreen());       
        try {
            BufferedImage image             =   new Robot().createScreenCapture(rect);
            if(image != null)    
                ImageIO.write(image, fileFormat, new File(fileName)); 
        } catch (AWTException e) {
            logger.error("could not get screenshot", e);
        } catch (IOException ex) {
            logger.error("could not get screenshot", ex);
        }
    }

}
