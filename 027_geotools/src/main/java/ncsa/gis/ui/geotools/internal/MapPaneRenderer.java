package ncsa.gis.ui.geotools.internal;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.JAI;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.types.SelectedFeatures;
import ncsa.gis.ui.geotools.builders.MapPaneBuilder;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.filter.IllegalFilterException;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gui.swing.JMapPane;
import org.geotools.map.DefaultMapContext;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;
import org.geotools.map.event.MapBoundsEvent;
import org.geotools.map.event.MapBoundsListener;
import org.geotools.map.event.MapLayerListEvent;
import org.geotools.map.event.MapLayerListListener;
import org.geotools.referencing.CRS;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.lite.StreamingRenderer;
import org.geotools.styling.Style;
import org.opengis.filter.And;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.osgi.framework.Bundle;

/**
 * Swing map pane that draws the map of a RendererContext's MapContext, overlays the current
 * feature selection, and turns clicks, drags and popup commands into changes of the context's area
 * of interest.
 */
public class MapPaneRenderer extends JMapPane implements MouseMotionListener, ActionListener {
	private static final long serialVersionUID = 2880228296608282394L;

	private final Logger logger = Logger.getLogger(this.getClass());

	// Active project and its renderer context
	private Scenario scenario;
	private RendererContext rendererContext;

	// The panning increment (how much to pan with the pan buttons)
	double panIncr = 10;

	/**
	 * -1 makes selectFeatures search every layer and skip the selection provider;
	 * setSelectionLayer sets it through indexOf, which also yields -1 for a layer not in the
	 * context.
	 */
	private int selectionLayer = -1;

	// Filter factory for feature querying
	private FilterFactory2 ff = CommonFactoryFinder
			.getFilterFactory2(GeoTools.getDefaultHints());

	// Right click popup menu labels

	private static String POPUP_ZOOMIN = "Zoom in";
	private static String POPUP_ZOOMOUT = "Zoom out";
	private static String POPUP_CENTER = "Center map here";
	private static String POPUP_FULLEXTENT = "Zoom to full extent";

	// Map navigation pad button state
	private static int ZOOM_IN = 1;
	private static int ZOOM_OUT = 1;
	private static int PAN_LEFT = 1;
	private static int PAN_RIGHT = 1;
	private static int PAN_UP = 1;
	private static int PAN_DOWN = 1;
	private static int TILT_UP = 0;
	private static int TILT_DOWN = 0;

	private ISelectionProvider selectionProvider;

	// Project context listeners
	private MapLayerListListener mapContextListener;
	private MapBoundsListener mapContextBoundsListener;

	private enum State {
		IDLE, DRAGGING;
	}

	private SelectedFeatures selectedFeatures;
	private boolean autoRefresh = true;
	private State state = State.IDLE;
	private Point boxStart = null;
	private Point boxEnd = null;

	private BufferedImage waitImg = null;
	private boolean firstTime = true;

	/**
	 * Create MapPaneRenderer instance.
	 * 
	 * @param shell
	 * @param width
	 *            the initial width
	 * @param height
	 *            the initial height
	 */
	public MapPaneRenderer(Composite shell, int width, int height) {
		// The popup field's initializer runs right after super() returns, so popup is already
		// non-null when the items are added below.
		super();

		// Create and add items to popup context menu
		JMenuItem item = new JMenuItem(POPUP_ZOOMIN);
		item.addActionListener(this);
		this.popup.add(item);
		item = new JMenuItem(POPUP_ZOOMOUT);
		item.addActionListener(this);
		this.popup.add(item);
		item = new JMenuItem(POPUP_CENTER);
		item.addActionListener(this);
		this.popup.add(item);
		item = new JMenuItem(POPUP_FULLEXTENT);
		item.addActionListener(this);
		this.popup.add(item);

		final GTRenderer renderer = new StreamingRenderer();

		// Bicubic interpolation with 8 subsample bits for raster layers; the hints that follow
		// trade quality for speed (no antialiasing, speed rendering).
		final RenderingHints renderingHints = new RenderingHints(
				JAI.KEY_INTERPOLATION, new InterpolationBicubic(8));

		renderingHints.add(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF));

		renderingHints.add(new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED));

		renderingHints.add(new RenderingHints(
				RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED));

		renderingHints.add(new RenderingHints(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE));

		renderer.setJava2DHints(renderingHints);

		this.setRenderer(renderer);
		this.setSize(width, height);
		// Each zoom step divides or multiplies the visible width and height by 1.15, e.g. a
		// 1000-unit wide view becomes about 869.6 units when zooming in and 1150 when zooming out.
		this.setZoomFactor(1.15);
		this.addMouseMotionListener(this);
		this.mapContextListener = new MapLayerListListener() {
			public void layerAdded(MapLayerListEvent arg0) {
				logger.debug("Layer added...");
				draw();
				// Only the first layer added fits the view to its extent; adding further layers
				// keeps the current view.
				if (MapPaneRenderer.this.getMapContext().getLayerCount() == 1) {
					MapPaneRenderer.this.resetDefaultView();
				}
			}

			public void layerChanged(MapLayerListEvent arg0) {
				logger.debug("Layer changed...");
				draw();
			}

			public void layerMoved(MapLayerListEvent arg0) {
				logger.debug("Layer moved...");
				draw();
			}

			public void layerRemoved(MapLayerListEvent arg0) {
				logger.debug("Layer removed...");
				draw();
			}

			private void draw() {
				// With autoRefresh off, layer changes are not drawn until a later repaint while it
				// is on, or until forceRepaint.
				if (autoRefresh) {
					showDrawingWait();
					MapPaneRenderer.this.setReset(true);
					MapPaneRenderer.this.repaint();
				}
			}
		};
		this.mapContextBoundsListener = new MapBoundsListener() {
			public void mapBoundsChanged(MapBoundsEvent event) {
				// Zoom, pan and drag handlers only change the context's area of interest; this
				// listener carries that change into the pane and redraws.
				MapPaneRenderer.this.setMapArea(MapPaneRenderer.this
						.getMapContext().getAreaOfInterest());
				MapPaneRenderer.this.repaint();
			}
		};
	}

	@Override
	public void setMapArea(ReferencedEnvelope mapArea) {
		this.showDrawingWait();
		super.setMapArea(mapArea);

	}

	/**
	 * Sets the active project and renderer context.
	 * 
	 * @param scenario
	 * @param dashboardRendererContext
	 */
	public void setScenario(Scenario scenario,
			RendererContext dashboardRendererContext) {
		this.scenario = scenario;
		this.rendererContext = dashboardRendererContext;
		// Order matters: getMapContext reads rendererContext, so it must be set first, and the
		// bounds listener must be registered before setAreaOfInterest so the initial extent
		// reaches the pane.
		this.setContext(this.rendererContext.getMapContext());
		this.getMapContext().addMapLayerListListener(this.mapContextListener);
		this.getMapContext().addMapBoundsListener(this.mapContextBoundsListener);
		try {
			final ReferencedEnvelope bnd = getMapContext().getLayerBounds();
			// With no layer bounds the area of interest is left unset, and paintComponent then
			// draws nothing until one is set.
			if (bnd != null) {
				logger.info("All bounds: " + bnd.getMinX() + ", "
						+ bnd.getMinY() + " : " + bnd.getMaxX() + ", "
						+ bnd.getMaxY());
				this.getMapContext().setAreaOfInterest(bnd);
			}
		} catch (final Exception exc) {
			logger.error(
					"Failed to render project: " + this.scenario.getName(), exc);
		}
	}

	@Deprecated
	public Envelope getLayerBounds() throws IOException {
		Envelope bounds = null;
		MapLayer[] layers = this.getMapContext().getLayers();
		CoordinateReferenceSystem mapContextCRS = this.getMapContext()
				.getCoordinateReferenceSystem();
		for (int i = 0; i < layers.length; i++) {
			FeatureSource featureSource = layers[i].getFeatureSource();
			Envelope lbounds = layers[i].getBounds();
			if (lbounds == null) {
				logger.warn("envelope is null");
			} else {
				MathTransform transform = null;
				try {
					// adjust bounds for feature source each layer possibly
					// represents different dataset with its own CRS
					CoordinateReferenceSystem dataCRS = featureSource
							.getSchema().getDefaultGeometry()
							.getCoordinateSystem();
					if (dataCRS != null) {
						if ((mapContextCRS != null)
								&& (!dataCRS.equals(mapContextCRS))) {
							transform = CRS.findMathTransform(dataCRS,
									mapContextCRS);
							if (transform != null) {
								lbounds = JTS.transform(lbounds, transform);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Data source and map context coordinate system differ, yet it was not possible to get a projected bounds estimate...",
							e);
				}
				// merge bounds of layers
				if (bounds == null) {
					// bounds is copied from first envelope of the layers
					bounds = new Envelope(lbounds.getMinX(), lbounds.getMaxX(),
							lbounds.getMinY(), lbounds.getMaxY());
				} else {
					bounds.expandToInclude(lbounds);
				}
			}
		}
		return bounds;
	}
	
	protected void showDrawingWait() {
		Graphics wg = getGraphics();
		if (wg != null) {
			// Draws straight onto the component outside the paint cycle; getGraphics is null until
			// the pane is displayable, so nothing happens before then.
			try {
				wg.drawImage(getDrawingWaitImg(), 0, 0, null);
			} finally {
				wg.dispose();
			}
		}
	}

	private BufferedImage getDrawingWaitImg() {
		// The image is loaded once from the plugin bundle and then reused.
		if (waitImg != null) {
			return waitImg;
		} else {
			Bundle b = Platform.getBundle("ncsa.gis.ui.geotools");
			URL u = b.getEntry("icons/" + "drawingImg" + ".png");
			try {
				waitImg = ImageIO.read(u);
			} catch (IOException e) {
				logger.error(e);
				waitImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
				return waitImg;
			}
			return waitImg;
		}
	}
	
	/**
	 * Paints the map, the current drag box and the selected features on top.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// The wait image is shown on the very first paint only.
		if (this.firstTime) { 
	         this.firstTime = false; 
	         showDrawingWait();
	        }
		
		// Don't try to paint component if area of interest is null
		if (this.getMapContext().getAreaOfInterest() == null) {
			return;
		}

		// Draw the map itself
		super.paintComponent(g);

		if (this.state == State.DRAGGING) {
			// The drag box is drawn after the map so it stays visible on top.
			this.drawCurrentBox((Graphics2D) g);
		}
		
		// Declare variables
		GTRenderer r = this.getRenderer();
		ReferencedEnvelope re = this.getMapArea();
		MapContext context = null;
		Style selStyle = null;
		if ((r == null) || (re == null)) {
			return;
		}
		GISMapLayer selectedlayer;
		Rectangle rect = this.getBounds();
		Rectangle mappaneSize = new Rectangle(rect.width, rect.height);
		BufferedImage img = null;

		// Do we have anything to select at this point?
		SelectedFeatures slf = this.selectedFeatures;
		if (slf == null) {
			return;
		}
		// the last key of the selection set decides the layer
		int layer = -1;
		// Only the last key the iteration reaches is kept, so the overlay shows one layer's
		// selection even when several layers have hits.
		for (Integer key : (Set<Integer>) (Set) slf.getSelectionSet().keySet()) {
			layer = key.intValue();
		}

		// Should we draw the selection set
		FeatureCollection selectedFeatures = slf.getSelectionSet(layer);
		if ((selectedFeatures == null) || (selectedFeatures.size() <= 0)) {
			return;
		}
		try {
			// An index that no longer matches a layer throws IndexOutOfBoundsException, which is
			// caught below and just skips the overlay; the cast requires the layer to be a
			// GISMapLayer.
			selectedlayer = (GISMapLayer) this.getMapContext().getLayer(layer);
			String type = selectedlayer.getDataset().getFeatureGeometryType();
			// A geometry type other than these five leaves selStyle null.
			if (type.equalsIgnoreCase("Polygon")
					|| type.equalsIgnoreCase("MultiPolygon")) {
				selStyle = this.getPolygonSelectionStyle();
			} else if (type.equalsIgnoreCase("Point")) {
				selStyle = this.getPointSelectionStyle();
			} else if (type.equalsIgnoreCase("LineString")
					|| type.equalsIgnoreCase("MultiLineString")) {
				selStyle = this.getLineSelectionStyle();
			}
			// A separate renderer is pointed at a context holding only the selected features,
			// rendered separately from the base map.
			context = new DefaultMapContext(DatasetUtils.getMaevizDefaultCRS());
			context.addLayer(selectedFeatures, selStyle);
			GTRenderer selRenderer = new StreamingRenderer();
			selRenderer.setJava2DHints(r.getJava2DHints());
			selRenderer.setContext(context);
			// ARGB keeps unpainted pixels transparent so the map drawn above shows through the
			// overlay.
			img = new BufferedImage(mappaneSize.width, mappaneSize.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = img.createGraphics();
			// The same map area as the base map is used so the overlay lines up with it pixel for
			// pixel.
			selRenderer.paint(g2, mappaneSize, re);
			((Graphics2D) g).drawImage(img, 0, 0, this);
		}
		catch(IndexOutOfBoundsException ibe) {
			selectedlayer = null;
		}
	}

	/**
	 * Called whenever the mouse is clicked. The specifics on what happens
	 * depend on what mode we are in, left, middle or right click
	 * 
	 * @param e
	 *            the mouse event itself
	 * @see MouseEvent
	 * @return void
	 * @category mouse event handler
	 */
	public void mouseClicked(MouseEvent e) {
		// keep track of where the mouse click occurred
		// we will need that later if right mouse button
		// was clicked which pops up menu
		this.clickX = e.getX();
		this.clickY = e.getY();

		// if there are no layers to do anything with, don't do anything at all
		if (this.getMapContext().getLayerCount() == 0) {
			return;
		}
		boolean middleClicked = false;
		double factor, mapX, mapY;
		double newWidth;
		double newHeight;
		double newMinX;
		double newMinY;
		double newMaxX;
		double newMaxY;
		ReferencedEnvelope re;
		ReferencedEnvelope newRe;
		Coordinate newMinCoord;
		Coordinate newMaxCoord;

		// The new extent is centred on the clicked map point with its width and height divided by
		// factor, e.g. width 1000 and factor 1.15 give 869.6.
		re = this.getMapArea();
		newWidth = re.getWidth() / 2;
		newHeight = re.getHeight() / 2;
		double[] geoXY = this.getMapXY(e.getX(), e.getY());
		mapX = geoXY[0];
		mapY = geoXY[1];
		factor = 1;

		double zoomFactor = this.getZoomFactor();

		// Click mode 1 only reports the map coordinate to the callback; no zoom, selection or
		// popup happens.
		if (this.clickMode == MapPaneBuilder.CLICK_MODE_SELECT_LOCATION) {
			if (this.callback != null)
				this.callback.clicked(mapX, mapY);
			return;
		}
		// check if we clicked left, center or right mouse buttons
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (e.isShiftDown()) {
				factor = 1 / zoomFactor;
			} else {
				factor = zoomFactor;
			}
			// Ctrl+left-click selects around the point instead of zooming; the factor chosen above
			// is then unused.
			if (e.isControlDown()) {
				this.selectedFeatures = this.selectFeatures(mapX, mapY, selectionLayer);
				this.repaint();
				return;
			}
		} else if (SwingUtilities.isRightMouseButton(e)) {
			this.popup.show(e.getComponent(), e.getX(), e.getY());
			return;
		} else if (SwingUtilities.isMiddleMouseButton(e)) {
			// Middle click refits the view to all layers rather than zooming.
			factor = 1.0;
			middleClicked = true;
		}
		// unless the middle button was clicked, let's pan or zoom
		if (!middleClicked) {
			newMinX = mapX - newWidth / factor;
			newMinY = mapY - newHeight / factor;
			newMaxX = mapX + newWidth / factor;
			newMaxY = mapY + newHeight / factor;
			newMinCoord = new Coordinate(newMinX, newMinY);
			newMaxCoord = new Coordinate(newMaxX, newMaxY);
			newRe = new ReferencedEnvelope(new Envelope(newMinCoord,
					newMaxCoord), this.getMapContext()
					.getCoordinateReferenceSystem());
			this.getMapContext().setAreaOfInterest(newRe);
		} else {
			// reset the map to the full extent
			this.setReset(true);
			this.redraw();
		}
		this.repaint();
	}

	public void mouseMoved(MouseEvent e) {
		// empty
	}

	public void mouseDragged(MouseEvent e) {
		this.state = State.DRAGGING;
		this.boxEnd = e.getPoint();
		this.repaint();
	}

	public void mousePressed(MouseEvent e) {
		this.state = State.DRAGGING;
		this.boxStart = e.getPoint();
		this.boxEnd = this.boxStart;
	}

	public void mouseReleased(MouseEvent e) {
		this.boxEnd = e.getPoint();
		if (this.getMapContext().getLayerCount() == 0) {
			return;
		}
		if (this.state == State.DRAGGING) {
			// A press and release at the same pixel is left to mouseClicked.
			if (this.boxStart.equals(this.boxEnd)) {
				return;
			} else {
				this.state = State.IDLE;
				if (e.isControlDown()) {
					this.selectedFeatures = this.selectFeatures(this
							.getGeoEnv(this.boxStart, this.boxEnd),
							selectionLayer);
				} else {
					this.getMapContext().setAreaOfInterest(this.adjustMapArea());
				}
				this.repaint();
			}
		}
	}

	/**
	 * The JTS Envelope orders the corners itself, so any two opposite screen corners give the same
	 * envelope.
	 */
	public ReferencedEnvelope getGeoEnv(int upLeftX, int upLeftY, int lowRightX,
			int lowRightY) {
		double[] upperLeft = getMapXY(upLeftX, upLeftY);
		double[] lowerRight = getMapXY(lowRightX, lowRightY);

		Coordinate minCoord = new Coordinate(upperLeft[0], upperLeft[1]);
		Coordinate maxCoord = new Coordinate(lowerRight[0], lowerRight[1]);
		ReferencedEnvelope retEnv;
		retEnv = new ReferencedEnvelope(new Envelope(minCoord, maxCoord),
				this.getMapContext().getCoordinateReferenceSystem());

		return retEnv;
	}

	public ReferencedEnvelope getGeoEnv(Point upperLeft, Point lowerRight) {
		return getGeoEnv(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
	}

	/*
	 * Return the max and min coordinates for the corners of the corners of the
	 * box which the user clicks and drags on the map. Called only when not
	 * selecting but zooming in.
	 */
	public ReferencedEnvelope adjustMapArea() {
		// mouse coordinates converted to map coordinates
		double[] geoXY1 = getMapXY(boxStart);
		double[] geoXY2 = getMapXY(boxEnd);
		Coordinate minCoord = new Coordinate(geoXY1[0], geoXY1[1]);
		Coordinate maxCoord = new Coordinate(geoXY2[0], geoXY2[1]);

		ReferencedEnvelope retEnv;
		retEnv = new ReferencedEnvelope(new Envelope(minCoord, maxCoord),
				this.getMapContext().getCoordinateReferenceSystem());

		// minXY is the upper-left corner (minX, maxY) and maxXY the lower-right (maxX, minY),
		// which is why Y is raised on the first and lowered on the second.
		double[] minXY = { retEnv.getMinX(), retEnv.getMaxY() };
		double[] maxXY = { retEnv.getMaxX(), retEnv.getMinY() };
		// get frame dimensions
		Rectangle rect = this.getBounds();
		Rectangle mappaneSize = new Rectangle(rect.width, rect.height);
		// real aspect ratio = width / height
		double aspectRatio = mappaneSize.getWidth() / mappaneSize.getHeight();

		double newHeight, newWidth, absYChange, absXChange;
		// is the ratio of selected box higher than the aspect ratio of the
		// mapPane
		if ((retEnv.getWidth() / retEnv.getHeight()) > aspectRatio) {
			// modify the height so the aspect ratio will match
			// calculate change in Y first as new height minus height
			newHeight = (mappaneSize.getHeight() * retEnv.getWidth()
					/ mappaneSize.getWidth());
			absYChange = (newHeight - retEnv.getHeight()) / 2;
			minXY[1] = minXY[1] + absYChange;
			maxXY[1] = maxXY[1] - absYChange;
		} else {
			// ratio of selected box is lower than frame aspect ratio
			// a change in X will be needed
			newWidth = (mappaneSize.getWidth() * retEnv.getHeight() / mappaneSize
					.getHeight());
			absXChange = (newWidth - retEnv.getWidth()) / 2;
			minXY[0] = minXY[0] - absXChange;
			maxXY[0] = maxXY[0] + absXChange;
		}

		Coordinate minCoord2 = new Coordinate(minXY[0], minXY[1]);
		Coordinate maxCoord2 = new Coordinate(maxXY[0], maxXY[1]);
		Envelope e = new Envelope(minCoord2, maxCoord2);
		retEnv = new ReferencedEnvelope(e, this.getMapContext()
				.getCoordinateReferenceSystem());
		return retEnv;
	}

	public double[] getMapXY(int[] displayXY) {
		return getMapXY(displayXY[0], displayXY[1]);
	}

	public double[] getMapXY(Point coords) {
		return getMapXY(coords.x, coords.y);
	}

	public double[] getMapXY(int displayX, int displayY) {
		return getMapXY((double) displayX, (double) displayY);
	}

	/**
	 * Linear screen-to-map conversion over the current map area; screen y grows downward and map y
	 * upward. E.g. pane 800x600, area x 0..1000, y 0..500: pixel (400,150) maps to (500, 375). A
	 * zero-sized pane gives infinite or NaN values.
	 */
	public double[] getMapXY(double displayX, double displayY) {
		double newMapX, newMapY;
		Rectangle rect = this.getBounds();
		Envelope mapCoord = this.getMapArea();

		// width and height of current map area
		double mapWidth = mapCoord.getWidth();
		double mapHeight = mapCoord.getHeight();

		// this scales the screen coordinate to the map
		// offsetting it by the minx and miny coordinates
		newMapX = displayX * mapWidth / rect.width + mapCoord.getMinX();

		// to translate from screen display y to map y
		// we subtract screen y from the height to invert
		// then scale to the map and add the minimum y.
		newMapY = (rect.getHeight() - displayY) * mapHeight / rect.height
				+ mapCoord.getMinY();

		double[] retXY = new double[2];
		retXY[0] = newMapX;
		retXY[1] = newMapY;
		return retXY;
	}

	private void drawCurrentBox(Graphics2D g2D) {
		g2D.setColor(Color.GRAY);
		// Takes the smaller corner so a drag in any direction draws a positive-sized rectangle.
		int x = (boxStart.x < boxEnd.x) ? boxStart.x : boxEnd.x;
		int y = (boxStart.y < boxEnd.y) ? boxStart.y : boxEnd.y;
		g2D.drawRect(x, y, Math.abs(boxStart.x - boxEnd.x), Math
				.abs(boxEnd.y - boxStart.y));
	}

	/**
	 * Do selection on layer using point and current set of selection rules.
	 * 
	 * @param x
	 *            the x component of the point
	 * @param y
	 *            the y component of the point
	 * @param layerIndex
	 *            the index of the layer to apply the selection on
	 * @return a feature collection containing the selected features
	 */
	public SelectedFeatures selectFeatures(double x, double y, int layerIndex) {
		// Create storage for the selected features
		SelectedFeatures slf = new SelectedFeatures();

		// Create a feature selection BoundingBox, based on point
		double width = 0;
		double height = 0;
		Envelope e = this.getMapArea();
		width = e.getWidth();
		height = e.getHeight();
		// Pick tolerance is 1% of the shorter side of the view, e.g. a 2000x1000 view gives a
		// 20x20 box around the point.
		double tolerance = Math.min(width, height);
		tolerance = tolerance / 100;
		ReferencedEnvelope bbox = new ReferencedEnvelope(new Envelope(
				new Coordinate(x - tolerance, y - tolerance), new Coordinate(x
						+ tolerance, y + tolerance)), this.getMapContext()
				.getCoordinateReferenceSystem());

		// Do we search all layers
		if (layerIndex == -1) {
			// Searching all layers only collects hits; the selection provider is updated only when
			// a single layer is searched, and it must be set before that path runs.
			for (int i = 0; i < this.getContext().getLayers().length; i++) {

				// Find the feature in the current layer
				FeatureCollection coll = this.findFeature(bbox, i);

				// If we have found a feature set it
				if (coll.size() > 0) {
					slf.setSelectionSet(i, coll);
				}
			}

			return slf;
		} else {
			// we just need to search the one layer

			// Find the feature in the current layer
			FeatureCollection coll = this.findFeature(bbox, layerIndex);

			// if there are selected features
			if (coll.size() > 0) {
				slf.setSelectionSet(layerIndex, coll);

				// provide for selection through ISelectionProvider
				SelectedDatasetItems co = new SelectedDatasetItems(this, this
						.getMapContext(), layerIndex, coll);
				// set the selection
				this.selectionProvider.setSelection(new StructuredSelection(co));
			} else {
				// An empty collection is published so selection listeners clear their previous
				// selection.
				this.selectionProvider.setSelection(new StructuredSelection(
						FeatureCollections.newCollection()));
			}

			return slf;
		}
	}

	/**
	 * Do selection on layer using an extent and current set of selection rules.
	 * 
	 * @param bbox
	 *            the spatial extent of the selection
	 * @param layerIndex
	 *            the index of the layer to apply the selection on
	 * @return a feature collection containing the selected features
	 */
	public SelectedFeatures selectFeatures(ReferencedEnvelope bbox, int layerIndex) {
		// Create storage for the selected features
		SelectedFeatures slf = new SelectedFeatures();

		// Do we search all layers
		if (layerIndex == -1) {
			for (int i = 0; i < this.getContext().getLayers().length; i++) {

				// Find the feature in the current layer
				FeatureCollection coll = this.findFeature(bbox, i);

				// If we have found a feature set it
				if (coll.size() > 0) {
					slf.setSelectionSet(i, coll);
				}
			}

			return slf;
		} else {
			// we just need to search the one layer

			// Find the feature in the current layer
			FeatureCollection coll = this.findFeature(bbox, layerIndex);

			// if there are selected features
			if (coll.size() > 0) {
				slf.setSelectionSet(layerIndex, coll);

				// provide for selection through ISelectionProvider
				SelectedDatasetItems co = new SelectedDatasetItems(this, this
						.getMapContext(), layerIndex, coll);
				// set the selection
				this.selectionProvider.setSelection(new StructuredSelection(co));
			} else {
				this.selectionProvider.setSelection(new StructuredSelection(
						FeatureCollections.newCollection()));
			}

			return slf;
		}
	}

	/**
	 * Find the features of a layer within an extent, combined with the
	 * layer's query.
	 * 
	 * @param extent
	 *            the spatial extent of the selection
	 * @param layerIndex
	 *            the index of the layer to apply the extent on
	 * @return a feature collection containing the selected features
	 */
	private FeatureCollection findFeature(ReferencedEnvelope extent, int layerIndex) throws IndexOutOfBoundsException {
		MapLayer layer;
		FeatureCollection result = null;

		// Don't do anything if we don't have anything
		if (this.getContext() == null) {
			return result;
		}

		// Don't do anything if we do not have this many layers
		if (layerIndex >= this.getContext().getLayers().length) {
			return FeatureCollections.newCollection();
		}

		// Get the layer that we want to query
		layer = this.getContext().getLayer(layerIndex);

		// Now do something with this layer
		try {
			// Get the default geometry
			String geometryName = layer.getFeatureSource().getSchema()
					.getDefaultGeometry().getLocalName();
			// An empty geometry name falls back to "the_geom", the usual geometry attribute name
			// of shapefile data.
			if ("".equals(geometryName)) {
				geometryName = "the_geom";
			}

			// Convert the bbox in to a filter
			BBOX bboxFilter = ff.bbox(ff.property(geometryName), extent);

			// Combine with the layers query
			And andFilter = ff.and(bboxFilter, layer.getQuery().getFilter());

			// Use the filter on the feature source
			FeatureCollection features = layer.getFeatureSource()
					.getFeatures(andFilter);

			// Convert to a filter collection, and return the result
			if (result == null) {
				result = features;
			} else {
				result.addAll(features);
			}
		} catch (IOException e) {
			// exception is only logged
			logger.error(e);
			result = FeatureCollections.newCollection();
		} catch (IllegalFilterException e) {
			// exception is only logged
			logger.error(e);
			result = FeatureCollections.newCollection();
		}

		// And finally return
		return result;
	}

	/**
	 * Zoom in, zoom out or center depending on mode (0 will zoom in, 1 will
	 * zoom out, anything else centers)
	 * 
	 * @param mode
	 *            0, 1 or 2 (in, out, center)
	 * @return void
	 */
	public void zoom(int mode, double px, double py) {
		double factor, mapX, mapY;
		double newWidth;
		double newHeight;
		double newMinX;
		double newMinY;
		double newMaxX;
		double newMaxY;
		ReferencedEnvelope re;
		ReferencedEnvelope newRe;
		Coordinate newMinCoord;
		Coordinate newMaxCoord;

		re = this.getMapArea();
		newWidth = re.getWidth() / 2;
		newHeight = re.getHeight() / 2;
		double[] geoXY = this.getMapXY(px, py);
		mapX = geoXY[0];
		mapY = geoXY[1];
		factor = 1;

		double zoomFactor = this.getZoomFactor();

		// Mode 0 zooms in, mode 1 zooms out, any other value keeps factor 1 and only recentres on
		// the point.
		if (mode == 0) {
			factor = zoomFactor;
		} else if (mode == 1) {
			factor = 1 / zoomFactor;
		}

		newMinX = mapX - newWidth / factor;
		newMinY = mapY - newHeight / factor;
		newMaxX = mapX + newWidth / factor;
		newMaxY = mapY + newHeight / factor;
		newMinCoord = new Coordinate(newMinX, newMinY);
		newMaxCoord = new Coordinate(newMaxX, newMaxY);
		newRe = new ReferencedEnvelope(new Envelope(newMinCoord,
				newMaxCoord), this.getMapContext()
				.getCoordinateReferenceSystem());
		this.getMapContext().setAreaOfInterest(newRe);
		this.repaint();
	}

	public void zoom(int mode) {
		if (this.getMapContext().getLayerCount() == 0) {
			return;
		}
		// Zooms about the pane centre so the view stays centred.
		this.zoom(mode, this.getSize().getWidth() / 2, this.getSize()
				.getHeight() / 2);

	}

	public void tiltUp() {
	// not implemented
	}

	public void tiltDown() {
	// not implemented
	}

	// direction: 0 left, 1 right, 2 up, 3 down
	public void pan(int direction) {
		if (this.getMapContext().getLayerCount() == 0) {
			return;
		}

		double newWidth;
		double newHeight;
		double newMinX;
		double newMinY;
		double newMaxX;
		double newMaxY;
		ReferencedEnvelope re;
		ReferencedEnvelope newRe;
		Coordinate newMinCoord;
		Coordinate newMaxCoord;

		re = this.getMapArea();
		// Moves the centre by panIncr pixels, e.g. 10 px on an 800 px pane showing 1000 map units
		// shifts the view by 12.5 units.
		double px = this.getSize().getWidth() / 2;
		double py = this.getSize().getHeight() / 2;
		switch (direction) {
			case 0:
		// going left increase px
				px += this.panIncr;
				break;
			case 1:
		// going right lessen px
				px -= this.panIncr;
				break;
			case 2:
		// going up increase py
				py += this.panIncr;
				break;
			case 3:
		// going down lessen py
				py -= this.panIncr;
			default:
				break;
		}
		newWidth = re.getWidth() / 2;
		newHeight = re.getHeight() / 2;
		double[] geoXY = this.getMapXY(px, py);
		double mapX = geoXY[0];
		double mapY = geoXY[1];
		double factor = 1;
		// factor is always 1 here, so panning keeps the size of the view and only moves its
		// centre.
		if (factor != 0) {
			newMinX = mapX - newWidth / factor;
			newMinY = mapY - newHeight / factor;
			newMaxX = mapX + newWidth / factor;
			newMaxY = mapY + newHeight / factor;
			newMinCoord = new Coordinate(newMinX, newMinY);
			newMaxCoord = new Coordinate(newMaxX, newMaxY);
			newRe = new ReferencedEnvelope(new Envelope(newMinCoord,
					newMaxCoord), this.getMapContext()
					.getCoordinateReferenceSystem());
			this.getMapContext().setAreaOfInterest(newRe);
		}
		this.repaint();
	}



	/**
	 * Redraw the map (when something on the model has changed).
	 * 
	 * @return void
	 */
	private void redraw() {
		MapContext context = this.getMapContext();
		this.setContext(context);
		try {
			// Fits the view to the bounds of all layers in the current context.
			final ReferencedEnvelope bnd = context.getLayerBounds();
			this.getMapContext().setAreaOfInterest(bnd);
		} catch (final Exception exc) {
			logger.error(
					"Failed to render project: " + this.scenario.getName(), exc);
		}
	}

	/**
	 * Requires setScenario to have been called; every handler that reaches the map context goes
	 * through here.
	 */
	private MapContext getMapContext() {
		return this.rendererContext.getMapContext();
	}

	/**
	 * Reset the map to the default view (the bounds of all layers).
	 * 
	 * @return void
	 */
	public void resetDefaultView() {
		this.setReset(true);
		this.redraw();
	}

	/**
	 * Visual indication if we can zoom with factor one (midway scroll) in.
	 * 
	 * @return whether we can zoom in or not
	 */
	public boolean canZoomIn() {
		// The navigation flags are shared by all instances and never changed in this class, so the
		// zoom and pan checks return true and the tilt checks return false.
		if (ZOOM_IN == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can zoom with factor one (midway scroll) out.
	 * 
	 * @return whether we can zoom out or not
	 */
	public boolean canZoomOut() {
		if (ZOOM_OUT == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can pan to left with factor one (midway mouse
	 * scroll pad on hexagon type mice) left.
	 * 
	 * @return whether we can pan left or not
	 */
	public boolean canPanLeft() {
		if (PAN_LEFT == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can pan to right with factor one (midway mouse
	 * scroll pad on hexagon type mice) right.
	 * 
	 * @return whether we can pan right or not
	 */
	public boolean canPanRight() {
		if (PAN_RIGHT == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can pan to top with factor one (midway mouse
	 * scroll pad on hexagon type mice) up.
	 * 
	 * @return whether we can pan up or not
	 */
	public boolean canPanUp() {
		if (PAN_UP == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can pan to bottom with factor one (midway mouse
	 * scroll pad on hexagon type mice) down.
	 * 
	 * @return whether we can pan down or not
	 */
	public boolean canPanDown() {
		if (PAN_DOWN == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can tilt up navigation pad - not supported
	 * 
	 * @return whether we can tilt up or not
	 */
	public boolean canTiltUp() {
		if (TILT_UP == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Visual indication if we can tilt down navigation pad - not supported
	 * 
	 * @return whether we can tilt down or not
	 */
	public boolean canTiltDown() {
		if (TILT_DOWN == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets which layer is currently selected
	 * 
	 * @param layer
	 *            the selected layer
	 * @return void
	 * @category property setter
	 */
	public void setSelectionLayer(GISMapLayer layer) {
		this.selectionLayer = this.getMapContext().indexOf(layer);
		if (this.autoRefresh) {
			this.repaint();
		}
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	/**
	 * Removes the listeners from the context currently held by the renderer context, the one
	 * setScenario registered them on.
	 */
	public void dispose() {
		this.getMapContext()
				.removeMapLayerListListener(this.mapContextListener);
		this.getMapContext().removeMapBoundsListener(
				this.mapContextBoundsListener);
	}

	public void setSelectedFeatures(SelectedFeatures selectedFeatures) {
		this.selectedFeatures = selectedFeatures;
		this.repaint();

	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;

	}

	public boolean getAutoRefresh() {
		return this.autoRefresh;
	}

	private int clickX;
	private int clickY;

	private JPopupMenu popup = new JPopupMenu();

	/**
	 * 0 is normal navigation; 1 sends click locations to the callback instead.
	 */
	private int clickMode = MapPaneBuilder.CLICK_MODE_STANDARD;

	private MapPaneBuilder.IClickLocationCallback callback = null;

	public void setClickMode(int mode, MapPaneBuilder.IClickLocationCallback callback) {
		this.clickMode = mode;
		this.callback = callback;
	}

	public void forceRepaint() {
		// Calls the base repaint directly so the map redraws even when autoRefresh is off.
		super.repaint();
	}

	@Override
	public void repaint() {
		// Every repaint call goes through this check, so turning autoRefresh off suppresses all of
		// them except forceRepaint.
		if (this.autoRefresh) {
			super.repaint();
		}
	}

	public void actionPerformed(ActionEvent event) {

		if (this.getMapContext().getLayerCount() == 0) {
			return;
		}

		// Commands are told apart by their label text, so the popup labels must stay distinct;
		// only the popup items register this listener.
		String command = ((JMenuItem) event.getSource()).getText();

		if (command.equals(POPUP_ZOOMIN)) {
			// clickX and clickY hold the position of the right click that opened the popup.
			this.zoom(0, this.clickX, this.clickY);
		} else if (command.equals(POPUP_ZOOMOUT)) {
			this.zoom(1, this.clickX, this.clickY);
		} else if (command.equals(POPUP_CENTER)) {
			this.zoom(2, this.clickX, this.clickY);
		} else if (command.equals(POPUP_FULLEXTENT)) {
			this.resetDefaultView();
		}
	}
}
