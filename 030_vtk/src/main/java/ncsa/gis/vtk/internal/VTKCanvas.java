/*
 * Draws the layers of a GeoTools map context in 3D with VTK, turning each layer into a visualizer
 * whose actor is added to the renderer and stored by layer title in layerMap. Layer-list events
 * from the map context reach the inner listener, which schedules Eclipse jobs that run the
 * matching draw method on the Swing event thread. Selected features are kept in a SelectedFeatures
 * object; drawSelection rebuilds the affected layer actors and overlays cyan markers for point
 * selections. The camera is fitted once, tilted and snapshotted by saveCamera, restored with the
 * 'm' key, and can be exported to or imported from a RendererState. setScenario must run before
 * any draw method, because mapContext stays null until then.
 */
package ncsa.gis.vtk.internal;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import ncsa.gis.exceptions.DrawException;
import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.exceptions.StyleApplicationException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.RendererState;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.SelectedFeatures;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.geometry.LineGeometry;
import ncsa.gis.vtk.geometry.PointGeometry;
import ncsa.gis.vtk.geometry.PolygonGeometry;
import ncsa.gis.vtk.geometry.Stacked3DBarChart;
import ncsa.gis.vtk.geometry.VTKContour;
import ncsa.gis.vtk.geometry.VTKGridCoverage;
import ncsa.gis.vtk.interactors.InteractorFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.FilterFactory;
import org.geotools.filter.FilterFactoryFinder;
import org.geotools.filter.GeometryFilter;
import org.geotools.filter.IllegalFilterException;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;
import org.geotools.map.event.MapLayerListEvent;
import org.geotools.map.event.MapLayerListListener;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryFinder;
import org.opengis.coverage.grid.GridCoverage;

import vtk.vtkActor;
import vtk.vtkBMPWriter;
import vtk.vtkCamera;
import vtk.vtkCanvas;
import vtk.vtkCellPicker;
import vtk.vtkImageWriter;
import vtk.vtkJPEGWriter;
import vtk.vtkLODActor;
import vtk.vtkPNGWriter;
import vtk.vtkPointPicker;
import vtk.vtkProp;
import vtk.vtkPropAssembly;
import vtk.vtkPropCollection;
import vtk.vtkPropPicker;
import vtk.vtkWindowToImageFilter;

/**
 * Extends the VTK canvas and relies on its inherited renderer (ren), render window (rw),
 * interactor (iren), camera (cam), light (lgt), lock and last mouse position fields; the methods
 * below read and change these shared objects directly.
 */
public class VTKCanvas extends vtkCanvas implements MouseMotionListener {
	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Assigned only in setScenario; every draw, selection, pick-by-filter and dispose path
	 * dereferences it, so calling them earlier throws NullPointerException.
	 */
	private MapContext mapContext;

	/**
	 * Toggled by the 'b' key in keyPressed; in this class it only switches the cursor between
	 * crosshair and default.
	 */
	boolean brushing = false;
	
	/**
	 * Stays false until saveCamera has filled the snapshot fields, so resetCamaraToDefault does
	 * nothing before the first save.
	 */
	private boolean cameraSaved = false;
	
	/**
	 * Start at the centre of the canvas in the constructor; pan later overwrites lastPanx with the
	 * focal point's display x.
	 */
	private double lastPanx = 0;
	private double lastPany = 0;
	
	/**
	 * Display-space offset, in pixels, used by pan; the focal point then moves by half of the
	 * world distance this offset covers.
	 */
	private double panIncr = 10.0;
	
	/**
	 * Each canZoomIn, canPanLeft and similar query returns false only when its matching value here
	 * is 0.
	 */
	private static int ZOOM_IN = 1; 
	private static int ZOOM_OUT = 1;
	private static int PAN_LEFT = 1;
	private static int PAN_RIGHT = 1;
	private static int PAN_UP = 1;
	private static int PAN_DOWN = 1;
	private static int TILT_UP = 1;
	private static int TILT_DOWN = 1;
	
	/**
	 * Degrees of camera elevation applied by each tilt step; tilt negates it for direction 1.
	 */
	private int tilt_speed = 5;
	
	/**
	 * Holds two kinds of keys: a layer title for the layer's own visualizer, and "selection" plus
	 * the layer index (for example "selection3") for a point-selection overlay. Two layers with
	 * the same title share one entry, and drawLayerAdded skips a title that is already present.
	 */
	private HashMap<String, VTKVisualizationGeometry> layerMap = 
		new HashMap<String, VTKVisualizationGeometry>();

	/**
	 * Registered on the map context in setScenario and removed in dispose.
	 */
	private MapLayerListListener mapContextListener = new MyMapContextListener();

	/**
	 * Set from the layer's index in setSelectionLayer; in this class it is only logged.
	 */
	private int selectionLayer = -1;
	private ISelectionProvider selectionProvider;

	/**
	 * When non-null and non-empty, createVisualizer passes each layer's subset to PointGeometry,
	 * and drawSelection draws overlays from it; drawLayerMoved empties it.
	 */
	private SelectedFeatures selectedFeatures;

	/**
	 * World-space z step per layer index; for example, layer 3 is lifted to 3 * 0.00083333333,
	 * about 0.0025.
	 */
	private final double Z_INC = 0.00083333333;

	/**
	 * campos through parallelscale form the camera snapshot written by saveCamera and replayed by
	 * resetCamaraToDefault.
	 */
	private double[] campos;

	private double[] focalpoint;

	private double[] viewup;

	private double[] clippingrange;

	double viewangle;

	double parallelscale;
	
	/**
	 * Ensures setupCamera fits the view only once, on the first draw() or first single-layer add,
	 * so later redraws keep the user's view.
	 */
	boolean cameraSet = false;	
	/**
	 * While false, the overridden repaint() does nothing; refresh() still paints.
	 */
	private boolean autoRefresh = true;
	
	/**
	 * Sizes the AWT component, the VTK render window and the interactor to the same width and
	 * height, then sends ConfigureEvent so the interactor takes up the new size before the
	 * interactor style is installed.
	 */
	public VTKCanvas(int width, int height) {
		super();
		this.setSize(width, height);
		rw.SetSize(width, height);
		iren.SetSize(width, height);
		iren.ConfigureEvent();
		
		// Make background color light gray - easier to see
		GetRenderer().SetBackground(0.9333333333333333, 0.9333333333333333, 0.9333333333333333);
		
		setInteractorStyle(InteractorFactory.getInteractor());
		lastPanx = (double) width/2.0;
		lastPany = (double) height/2.0;
	}
	
	/**
	 * Set scenario to the renderer and assigns this renderer to the 
	 * listener interested in it. 
	 * 
	 * @param scenario Scenario for this renderer 
	 * @param renderer Renderer context of the scenario
	 */
	public void setScenario(Scenario scenario, RendererContext renderer) {
		// Only the renderer context is read; from here on, layer add, change, move and remove
		// events on this map context reach MyMapContextListener.
		mapContext = renderer.getMapContext();
		mapContext.addMapLayerListListener(mapContextListener);
	}
	
	/**
	 * Returns the mapContext.
	 * 
	 * @return MapContext
	 */
	private MapContext getMapContext() {
		return mapContext;
	}	
	
	/**
	 * Calls the superclass paint request directly, so it paints even while autoRefresh is false.
	 */
	public void refresh(){
		super.repaint();
	}
	
	/**
	 * Overrides repaint so that every internal repaint in this class, including those from draw,
	 * zoom, pan and the camera methods, is skipped while autoRefresh is false.
	 */
	public void repaint() {
		if(autoRefresh) {
			logger.debug("Repainting...");
			super.repaint();
			logger.debug("Repainting done...");
		}
	}

	/**
	 * Draws the added layer.
	 * @param layer the added layer 
	 * @throws RenderingException 
	 */
	public synchronized void drawLayerAdded(MapLayer layer) throws RenderingException {
		// Invisible layers return at once, so no actor or layerMap entry is created for them;
		// drawLayerChanged later treats such a layer as new and calls this method again.
		logger.debug("Draw Layer Added Title: " + layer.getTitle());
		if (!layer.isVisible())
			return;
		// The loop finds the layer's index, because the index sets the z offset and selects the
		// layer's selection subset; a layer not in the context draws nothing but still reaches
		// drawLayerMoved below.
		for (int i = 0; i < mapContext.getLayerCount(); i++) {
			if (mapContext.getLayer(i) == layer) {
				// A title already present in layerMap is not redrawn, so a repeated add does not
				// create a second actor.
				if (!layerMap.containsKey(layer.getTitle())) {

					// The cast requires every layer in the context to be a GISMapLayer.
					String geometryType = ((GISMapLayer) layer).getDataset().getFeatureGeometryType();
					FeatureCollection fc = null;
					try {
						fc = layer.getFeatureSource().getFeatures(layer.getQuery());
					} catch (IOException e) {
						throw new RenderingException("Failed to retrieve features", e);
					}
					Style style = layer.getStyle();

					try {
						VTKVisualizationGeometry visualizer = createVisualizer(geometryType, fc, style, i);
						visualizer.draw();
						//Turn off style if it's a Raster
						if(visualizer instanceof VTKContour || visualizer instanceof VTKGridCoverage){
							//Do nothing...don't apply a style
						}
						else{
							// Raster visualizers (VTKContour and VTKGridCoverage) receive the
							// style through their constructors in createVisualizer, so only vector
							// visualizers have it applied here.
							visualizer.getStyleApplicator().applyStyle(style, fc);
						}
						// The z offset is set before the actor is added to the renderer, so the
						// actor first appears at its layer's height.
						adjustZ(visualizer, i);
						GetRenderer().AddActor(visualizer.getActor());
						layerMap.put(layer.getTitle(), visualizer);
					} catch (DrawException e) {
						throw new RenderingException("Failed to draw for geometry type: " + geometryType, e);
					} catch (StyleApplicationException e) {
						throw new RenderingException("Failed to apply style for geometry type: " + geometryType, e);
					}

				}
			}
		}
		// Clears any selection and re-applies z offsets to every layer, since adding a layer can
		// shift the indices of the others.
		drawLayerMoved();

		// Only when this is the sole layer: the camera is fitted once and then tilted and
		// snapshotted by saveCamera.
		if (mapContext.getLayerCount() == 1) {
			if (cameraSet == false) {
				cameraSet = true;
				setupCamera();
			}
			saveCamera();
		}
	}

	/**
	 * Draws the removed layer.
	 * @param layer the removed layer 
	 * @throws RenderingException 
	 */
	public synchronized void drawLayerRemoved(MapLayer layer) throws RenderingException {
		// Removes only the actor stored under the layer's title; entries under "selection" keys
		// are left for drawSelection to handle.
		logger.debug("Removing layer: " + layer.getTitle());
		if (layerMap.containsKey(layer.getTitle())) {
			removeActor(layerMap.get(layer.getTitle()).getActor());
			layerMap.remove(layer.getTitle());
		}
	}

	/**
	 * Draws the changed layer.
	 * @param layer the changed layer 
	 * @throws RenderingException 
	 */
	public synchronized void drawLayerChanged(MapLayer layer) throws RenderingException {
		if (layerMap.containsKey(layer.getTitle())) {
			VTKVisualizationGeometry visualizer = layerMap.get(layer.getTitle());
			// A style switch between contour and grid, or between 3D bars and plain points, needs
			// a different visualizer class, so those cases rebuild the layer by removing and
			// re-adding it. Because drawLayerAdded returns early for invisible layers, a rebuilt
			// layer that is hidden at this point ends up removed rather than hidden.
			logger.debug("Layer Changed: " + layer.getTitle());

			// If this is a raster grid layer, need to check if the contour
			// styling attribute has changed
			if (checkIfRasterTypeChanged(visualizer, layer.getStyle())) {
				this.drawLayerRemoved(layer);
				this.drawLayerAdded(layer);
			} else if (checkIf3DDamageBars(visualizer, layer.getStyle())) {
				this.drawLayerRemoved(layer);
				this.drawLayerAdded(layer);
			} else {
			// Any other change restyles the existing visualizer in place with freshly queried
			// features and then sets the actor's visibility; style or query failures are printed,
			// not thrown, leaving the previous styling on screen.
			try {
				visualizer.getStyleApplicator().applyStyle(layer.getStyle(),
						layer.getFeatureSource().getFeatures(layer.getQuery()));
				if (layer.isVisible() == false) {
					logger.debug("*************turn the layer off: "
							+ visualizer.getActor().toString());
					visualizer.getActor().SetVisibility(0);
				} else {
					visualizer.getActor().SetVisibility(1);
				}
			} catch (StyleApplicationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			// Re-applies the selection overlays after every change that reaches an existing
			// visualizer.
			drawSelection();

		} else {
			// A title that is not in layerMap is handled as a new layer.
			drawLayerAdded(layer);
			logger.debug("Layer that changed does not exist!: " + layer.getTitle());
		}
	}

	/**
	 * Reads only the first feature type style. It returns true only when the current visualizer's
	 * type and the "maeviz-contour:yes" identifier disagree: a VTKGridCoverage with the
	 * identifier, or a VTKContour without it. Any other visualizer class returns false.
	 */
	private boolean checkIfRasterTypeChanged(VTKVisualizationGeometry visualizer, Style style) {
		String[] styleCategories = style.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		boolean rasterContour = false;
		for (String styleCat : styleCategories) {
			if (styleCat.equals("maeviz-contour:yes")) {
				rasterContour = true;
			}
		}
		logger.debug(visualizer.getClass());
		logger.debug("contourband: " + rasterContour);

		if (visualizer instanceof VTKContour && rasterContour == true) {
			return false;
		} else if (visualizer instanceof VTKGridCoverage && rasterContour == true) {
			return true;
		} else if (rasterContour == false && visualizer instanceof VTKContour) {
			return true;
		}
		return false;
	}

	/**
	 * Any identifier that starts with "maeviz-3DBar:" counts, whatever follows the colon. It
	 * returns true for a Stacked3DBarChart whose style lost the identifier, or a PointGeometry
	 * whose style gained it; the bar-chart check comes first, so a bar chart that keeps the
	 * identifier returns false.
	 */
	private boolean checkIf3DDamageBars(VTKVisualizationGeometry visualizer, Style style) {
		String[] styleCategories = style.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		boolean stackedVis = false;

		logger.debug("check if 3d damage bars");
		logger.debug(visualizer instanceof Stacked3DBarChart);
		for (String styleCat : styleCategories) {
			logger.debug(styleCat);
			if (styleCat.startsWith("maeviz-3DBar:")) {
				stackedVis = true;
			}
		}

		if (visualizer instanceof Stacked3DBarChart && stackedVis == true) {
			return false;
		} else if (stackedVis == false && visualizer instanceof Stacked3DBarChart) {
			return true;
		} else if (stackedVis == true && visualizer instanceof PointGeometry) {
			return true;
		}

		return false;
	}

	/**
	 * Redraws after layer moved.
	 * @throws RenderingException 
	 */
	public synchronized void drawLayerMoved() throws RenderingException {
		// Runs only if a selection object exists: it empties the selection and then lets
		// drawSelection remove the overlays and rebuild the layers that had them.
		if (selectedFeatures != null) {
			Map<Integer, FeatureCollection> selectionSet = selectedFeatures.getSelectionSet();
			// Keys are copied into a list first, so the map is not changed while its own key set
			// is being iterated.
			for (Integer key : new ArrayList<Integer>(selectionSet.keySet())) {
				selectionSet.remove(key);
			}
			drawSelection();
		}

		// Re-applies z offsets by each layer's current index; layers without a visualizer, such as
		// those hidden when added, are only logged.
		for (int i = 0; i < mapContext.getLayerCount(); i++) {
			MapLayer layer = mapContext.getLayer(i);
			VTKVisualizationGeometry visualizer = layerMap.get(layer.getTitle());
			if (visualizer == null) {
				logger.debug("visualizer null for: " + layer.getTitle());
			} else {
				adjustZ(visualizer, i);
			}
		}

	}

	/**
	 * Draws all layers of the map context.
	 * @throws RenderingException 
	 */
	public synchronized void draw() throws RenderingException {
		// An empty map context leaves the renderer untouched and skips the camera fit and
		// snapshot.
		if (mapContext.getLayerCount() == 0) {
			return;
		}

		// Builds a fresh visualizer and actor for every layer in index order and stores it under
		// the layer's title in layerMap.
		for (int i = 0; i < mapContext.getLayerCount(); i++) {
			GISMapLayer layer = (GISMapLayer) mapContext.getLayer(i);
			String geometryType = layer.getDataset().getFeatureGeometryType();
			logger.debug("[Layer " + i + "] [" + geometryType + "] title: " + layer.getTitle());

			FeatureCollection fc = null;
			try {
				fc = layer.getFeatureSource().getFeatures(layer.getQuery());
			} catch (IOException e) {
				throw new RenderingException("Failed to retrieve features", e);
			}
			Style style = layer.getStyle();

			try {
				VTKVisualizationGeometry visualizer = createVisualizer(geometryType, fc, style, i);
				visualizer.draw();
				
				//Turn off style if it's a Raster
				if(visualizer instanceof VTKContour || visualizer instanceof VTKGridCoverage){
					logger.debug("don't apply style");
					//Do nothing...don't apply a style
				}
				else{
					visualizer.getStyleApplicator().applyStyle(style, fc);
				}
				// Unlike drawLayerAdded, hidden layers still get an actor here, created invisible,
				// so a later style change can switch them on.
				if (layer.isVisible() == false) {
					// The layer is turned off!
					logger.debug("turn layer off");
					visualizer.getActor().SetVisibility(0);
				}

				// Offset the z-values by layer index so that layers do not
				// compete in the z-buffer and later layers are drawn on top
				adjustZ(visualizer, i);
				GetRenderer().AddActor(visualizer.getActor());
				layerMap.put(layer.getTitle(), visualizer);
			} catch (DrawException e1) {
				throw new RenderingException("Failed to draw for geometry type: " + geometryType, e1);
			} catch (StyleApplicationException e2) {
				throw new RenderingException("Failed to apply style for geometry type: " + geometryType, e2);
			}
		}
		// Selection overlays are drawn after all layers; the camera is fitted only on the first
		// call, then the view is repainted and saveCamera tilts and snapshots it.
		drawSelection();
		if (cameraSet == false) {
			cameraSet = true;
			setupCamera();
		}
		
		this.repaint();
		saveCamera();
	}

	/**
	 * Redraws after the selected features changed.
	 * @throws RenderingException 
	 */
	public synchronized void drawSelection() throws RenderingException {
		// With no selection object at all, existing overlays stay on screen; only an empty
		// selection set removes them.
		if (selectedFeatures == null) {
			logger.debug("selectedFeature is null");
			return;
		}

		Map<Integer, FeatureCollection> selectionSet = selectedFeatures.getSelectionSet();

		// For an empty selection, each "selection" entry is removed and the layer it belongs to is
		// rebuilt; createVisualizer now sees an empty set and gives PointGeometry no highlighted
		// subset.
		if (selectionSet.size() == 0) {
			logger.debug("selectionSet size is zero");
			if(layerMap == null){
				return;
			}
			for (String key : new ArrayList<String>(layerMap.keySet())) {
				if (key.startsWith("selection")) {
					logger.debug("Layer map key: " + key);
					try {
						// The index follows the nine-character "selection" prefix: "selection2"
						// gives 2, which is then used as a position in the current map context.
						logger.debug("layer index: " + key.substring(9));
						int idx = Integer.parseInt(key.substring(9));
						VTKVisualizationGeometry selectionVisual = layerMap.get(key);
						if (selectionVisual != null) {
							removeActor(selectionVisual.getActor());
							layerMap.remove(key);
						}

						GISMapLayer layer = (GISMapLayer) getMapContext().getLayer(idx);
						VTKVisualizationGeometry layerVisual = layerMap.get(layer.getTitle());
						if (layerVisual != null) {
							removeActor(layerVisual.getActor());
							layerMap.remove(layer.getTitle());
						}
						String geometryType = layer.getDataset().getFeatureGeometryType();
						FeatureCollection fc = null;
						try {
							fc = layer.getFeatureSource().getFeatures(layer.getQuery());
						} catch (IOException e) {
							throw new RenderingException("Failed to retrieve features", e);
						}
						VTKVisualizationGeometry visualizer = createVisualizer(geometryType, fc, layer.getStyle(), idx);
						visualizer.draw();
						visualizer.getStyleApplicator().applyStyle(layer.getStyle(), fc);
						if (layer.isVisible() == false) {
							logger.debug("turn layer off");
							visualizer.getActor().SetVisibility(0);
						}
						adjustZ(visualizer, idx);
						GetRenderer().AddActor(visualizer.getActor());
						layerMap.put(layer.getTitle(), visualizer);

					} catch (DrawException e) {
						// Draw and style failures are printed, and the loop goes on with the next
						// key, whereas a feature query failure is rethrown as RenderingException.
						e.printStackTrace();
					} catch (StyleApplicationException e) {
						e.printStackTrace();
					}
				}
			}
			this.repaint();
			return;
		}

		// For each selected layer index, the old overlay and layer actor are removed and the layer
		// is rebuilt; createVisualizer now passes that layer's selected subset to PointGeometry.
		// The first draw or style failure aborts the remaining layers.
		try {
			for (Integer idx : selectionSet.keySet()) {
				logger.debug("draw_selection with layer idx: " + idx);
				FeatureCollection fc = selectionSet.get(idx);
				// The selection's own schema decides whether an overlay is drawn: only a Point
				// default geometry gets one, while line and polygon selections get just the
				// rebuilt layer.
				Class geometryType = fc.getSchema().getDefaultGeometry().getType();

				String selectionKey = new String("selection" + idx);
				VTKVisualizationGeometry selectionVisual = layerMap.get(selectionKey);
				if (selectionVisual != null) {
					removeActor(selectionVisual.getActor());
					layerMap.remove(selectionKey);
				}

				GISMapLayer layer = (GISMapLayer) getMapContext().getLayer(idx);
				VTKVisualizationGeometry layerVisual = layerMap.get(layer.getTitle());
				if (layerVisual != null) {
					removeActor(layerVisual.getActor());
					layerMap.remove(layer.getTitle());
				}

				String layerGeometryType = layer.getDataset().getFeatureGeometryType();
				FeatureCollection layerFc = null;
				try {
					layerFc = layer.getFeatureSource().getFeatures(layer.getQuery());
				} catch (IOException e) {
					throw new RenderingException("Failed to retrieve features", e);
				}
				VTKVisualizationGeometry visualizer = createVisualizer(layerGeometryType, layerFc, layer.getStyle(), idx);
				visualizer.draw();
				visualizer.getStyleApplicator().applyStyle(layer.getStyle(), layerFc);
				if (layer.isVisible() == false) {
					logger.debug("turn layer off");
					visualizer.getActor().SetVisibility(0);
				}
				adjustZ(visualizer, idx);
				GetRenderer().AddActor(visualizer.getActor());
				layerMap.put(layer.getTitle(), visualizer);

				if (geometryType.equals(Point.class)) {
					// Primitive type 1 selects the point symbolizer, so selected points are drawn
					// as cyan square marks.
					Style sStyle = setupStyle(1, Color.cyan);
					visualizer = new PointGeometry(fc);
					visualizer.draw();
					visualizer.getStyleApplicator().applyStyle(sStyle, fc);
					// The overlay takes the same z offset as its layer and is added after it,
					// under the key "selection" plus the index.
					adjustZ(visualizer, idx);
					GetRenderer().AddActor(visualizer.getActor());
					layerMap.put(selectionKey, visualizer);
				}
			}
		} catch (DrawException e) {
			throw new RenderingException("Failed to draw for geometry type", e);
		} catch (StyleApplicationException e) {
			throw new RenderingException("Failed to apply style for geometry type", e);
		}
		this.repaint();

	}

	/**
	 * Changes only the z component of the actor's position and keeps x and y. A vtkLODActor is
	 * moved directly; for a vtkPropAssembly, each vtkLODActor or vtkActor part is moved, and parts
	 * of other types keep their position. Any other kind of actor is left unchanged.
	 */
	private void adjustZ(VTKVisualizationGeometry	visualizer, int idx) {
		// Move the actor to be above the renderer's first layer
		// Adjust all actors up ... 

	    double z = calZ(idx);
	    logger.debug("the new z value = " + z);
	    
	    if (visualizer.getActor() instanceof vtkLODActor) {
	    	double[] pos;
	    	pos = ((vtkLODActor) visualizer.getActor()).GetPosition();
	    	pos[2] = z;
	    	((vtkLODActor) visualizer.getActor()).SetPosition(pos);
	    	logger.debug("Set New Position on Actor");
	    }
	    else if (visualizer.getActor() instanceof vtkPropAssembly){
	    	logger.debug("Set New Position on propAssembly");
	    	vtkPropCollection collection = ((vtkPropAssembly) visualizer.getActor()).GetParts();
	    	// InitTraversal resets the collection's cursor so that GetNextProp starts again from
	    	// the first part.
	    	collection.InitTraversal();
	    	for(int i = 0; i<collection.GetNumberOfItems(); i++){
	    		vtkProp prop = collection.GetNextProp();
	    		if(prop instanceof vtkLODActor){
	    			vtkLODActor actor = (vtkLODActor)prop;
	    			double[] pos;
			    	pos = actor.GetPosition();
			    	pos[2] = z;
			    	actor.SetPosition(pos);
	    		}
	    		else if (prop instanceof vtkActor){
	    			vtkActor actor = (vtkActor)prop;
	    			double[] pos;
			    	pos = actor.GetPosition();
			    	pos[2] = z;
			    	actor.SetPosition(pos);
	    		}
	    	}
	    }
	}
	
	/**
	 * Linear in the index: index 0 stays at z 0 and index 2 gives about 0.00167, so a higher index
	 * sits on top.
	 */
	private double calZ(int idx){
		// Small linear z increment per layer index, kept small because of the
		// limited precision of the z-buffer
	    return Z_INC*idx;
	} 

	/**
	 * Geometry type names map to visualizer classes, and only PointGeometry receives the selected
	 * features. An unrecognised type, such as MultiPoint, throws DrawException. A raster coverage is
	 * read from the "grid" attribute of the first feature only.
	 */
	private VTKVisualizationGeometry createVisualizer(String geometryType, FeatureCollection fc, Style style, int i)
			throws DrawException {

		FeatureCollection _fc = null;
		// The selection is read once into a local; the subset for this layer index is passed on
		// only when some layer has a selection.
		SelectedFeatures currentFeatures = selectedFeatures;
		logger.debug("Selection Layer: "+selectionLayer);
		if (currentFeatures != null) {
			if (currentFeatures.getSelectionSet().size() != 0) {
				logger.debug("Create geometry with selection");
				_fc = currentFeatures.getSelectionSet(i);
			} else {
				_fc = null;
			}
		}
		// Geometry type strings come from the layer's dataset and must match these names exactly,
		// including case.
		if (geometryType.equals("Point")) {
			// Find out if this is a 3D damage visibility style ...
			String[] styleCategories = style.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
			// Any identifier starting with "maeviz-3DBar:" in the first feature type style makes a
			// bar chart, which receives no selection subset.
			boolean stackedVis = false;
			for (String styleCat : styleCategories) {
				if (styleCat.startsWith("maeviz-3DBar:")) {
					stackedVis = true;
				}
			}

			if (stackedVis == true) {
				return new Stacked3DBarChart(fc, style);
			}

			return new PointGeometry(fc, _fc);
		} else if (geometryType.equals("LineString") || geometryType.equals("MultiLineString")) {
			return new LineGeometry(fc);
		} else if (geometryType.equals("Polygon") || geometryType.equals("MultiPolygon")) {
			return new PolygonGeometry(fc);
		} else if (geometryType.equals("Raster")) {
			// Need to get coverage from the FeatureCollection:
			FeatureIterator it = fc.features();
			// The coverage comes from the first feature's "grid" attribute; the iterator is closed
			// through the collection that opened it.
			GridCoverage gc = (GridCoverage)it.next().getAttribute("grid");
			fc.close(it);
			
			// The contour identifier here uses the same test as checkIfRasterTypeChanged, so both
			// methods agree on which raster class a style requires.
			String[] styleCategories = style.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
			boolean rasterContour = false;
			for (String styleCat : styleCategories) {
				logger.debug(styleCat);
				if (styleCat.equals("maeviz-contour:yes")) {
					rasterContour = true;
				}
			}

			if (rasterContour == true) {
				return new VTKContour(gc, style);
			} else {
				return new VTKGridCoverage(gc, style);
			}
		}

		throw new DrawException("No 3D geometry for geometry type: " + geometryType);
	}

	/**
	 * Removes a vtkProp (such as vtkActor) from the renderer.
	 * @param actor
	 */
	private void removeActor(vtkProp actor) {
		// Holds the canvas lock while the actor is removed, so the renderer is not changed in the
		// middle of a render.
		Lock();
		ren.RemoveActor(actor);
		UnLock();
	}

	/**
	 * Mouse selection
	 * @param x
	 * @param y
	 * @return
	 */
	
	private vtkPropPicker pickProp(int x, int y) {
		// AWT y grows downward and VTK display y grows upward, so y is flipped against the window
		// height: in a 600-pixel-high window, AWT y 100 becomes VTK y 500. The picker is returned
		// for the caller to query.
		vtkPropPicker p = new vtkPropPicker();
		Lock();
		p.Pick(x, rw.GetSize()[1] - y, 0, ren);
		UnLock();
		return p;
	}

	
	/**
	 * Mouse selection
	 * @param x
	 * @param y
	 * @return
	 */
	
	private vtkPointPicker pickPoint(int x, int y) {
		// Same y flip and lock as pickProp, using a point picker.
		vtkPointPicker p = new vtkPointPicker();
		Lock();
		p.Pick(x, rw.GetSize()[1] - y, 0, ren);
		UnLock();
		return p;
	}

	
	/**
	 * Mouse selection
	 * @param x
	 * @param y
	 * @return
	 */
	
	private vtkCellPicker pickCell(int x, int y) {
		// Same y flip and lock as pickProp, using a cell picker.
		vtkCellPicker p = new vtkCellPicker();
		Lock();
		p.Pick(x, rw.GetSize()[1] - y, 0, ren);
		UnLock();
		return p;
	}
	
	/**
	 * Picks at the last mouse position recorded by the base canvas and only logs the picked prop's
	 * class and description.
	 */
	private void pickVTKActor(){
		vtkPropPicker p = pickProp(lastX, lastY);
		if(p.GetProp() != null){
			logger.debug("pickProp not null: "+p.GetProp().GetClassName());
			logger.debug(p.GetProp().Print());
		}
		else{
			logger.debug("pickProp was null");
		}
	}

	/**
	 * Mouse interaction
	 */
	
	public void mousePressed(MouseEvent evt) {
		// Modifiers are compared for exact equality after the base handler runs: middle button
		// alone, or left button plus Shift, translates; right button alone zooms; every other
		// combination, such as left plus Ctrl, rotates.
		super.mousePressed(evt);

		if ((evt.getModifiers() == InputEvent.BUTTON2_MASK) || evt.getModifiers() == (InputEvent.BUTTON1_MASK + InputEvent.SHIFT_MASK)) {
			InteractionModeTranslate();
		} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			InteractionModeZoom();
		} else {
			InteractionModeRotate();
		}
	}

	/**
	 * Builds a text report of every attribute of every selected feature, grouped by layer index,
	 * and prints it to standard output; selectedFeatures must be set beforehand. Each iterator is
	 * closed in the finally block even if reading fails.
	 */
	public void openAttributeDialog() {
		String stats = "";
		Map<Integer, FeatureCollection> selectionSet = selectedFeatures.getSelectionSet();
		for (Integer idx : selectionSet.keySet()) {
			FeatureCollection fc = selectionSet.get(idx);
			FeatureIterator features = fc.features();

			stats += "-------------------\n";
			stats += "Layer " + idx + ": " + fc.size() + " feature(s) selected\n";
			stats += "-------------------\n";

			int count = 1;
			try {

				while (features.hasNext()) {
					Feature feature = features.next();
					AttributeType[] atts = feature.getFeatureType().getAttributeTypes();

					stats += "-- Selection " + count + "\n";

					for (int i = 0; i < atts.length; i++) {
						stats += atts[i].getName() + ": " + feature.getAttribute(i).toString() + "\n";
					}
					stats += "-------------------\n";
					count++;
				}
			} finally {
				fc.close(features);
			}
		}

		System.out.println(stats);
	}

	/**
	 * Selects features whose geometry intersects a square around the given map coordinates. With
	 * layerIdx -1, every layer is queried and only the returned object holds the result; with a
	 * specific index, the hit set is also published to selectionProvider, which must be set.
	 */
	public SelectedFeatures doSelection2(double mouseX, double mouseY, int layerIdx) {

		GeometryFilter gf = null;
		SelectedFeatures newFeatures = new SelectedFeatures();
		GeometryFactory factory = new GeometryFactory();
		FilterFactory filterFactory = FilterFactoryFinder.createFilterFactory();

		double[] bounds = ren.ComputeVisiblePropBounds();
		double xWidth = bounds[1] - bounds[0];
		double yWidth = bounds[3] - bounds[2];

		logger.debug("width: " + xWidth);
		logger.debug("height: " + yWidth);

		// radius = the mouse click "delta" ...
		double radius = Math.min(mapContext.getAreaOfInterest().getWidth()/10, mapContext.getAreaOfInterest().getHeight()) / 10; 
		logger.debug("seleciton bufer:" + radius);
		logger.debug("x: " + mouseX + " y: " + mouseY);
		// The half-width comes from the area of interest: for a 100-by-50 area, min(100/10, 50)/10
		// = 1, so the query box spans from mouseX - 1 to mouseX + 1.
		Coordinate outerCoord = new Coordinate(mouseX - radius, mouseY - radius);
		Coordinate outerCoord2 = new Coordinate(mouseX + radius, mouseY + radius);
		Envelope e = new Envelope(outerCoord, outerCoord2);

		logger.debug(e.getMinX() + " " + e.getMaxX() + " " + e.getMinY() + " " + e.getMaxY());
		Geometry geom = factory.toGeometry(e);
		logger.debug(geom.getGeometryType() + geom.getArea());
		try {
			// The box is the filter's right-hand operand; findFeature supplies the left-hand
			// geometry attribute for each layer.
			gf = filterFactory.createGeometryFilter(GeometryFilter.GEOMETRY_INTERSECTS);
			gf.addRightGeometry(filterFactory.createLiteralExpression(geom));
		} catch (IllegalFilterException e1) {
			e1.printStackTrace();
		}

		// Layers with no hits are left out of the result, so its selection set holds only indices
		// that have features.
		if (layerIdx == -1) {
			for (int i = 0; i < this.mapContext.getLayers().length; i++) {
				FeatureCollection fc = findFeature(gf, i);
				if (fc != null && fc.size() > 0) {
					newFeatures.setSelectionSet(i, fc);
				}
			}
			return newFeatures;
		}

		FeatureCollection fc = findFeature(gf, layerIdx);
		if (fc != null && fc.size() > 0) {
			newFeatures.setSelectionSet(layerIdx, fc);
			selectionProvider.setSelection(new StructuredSelection(fc));
		}
		
		return newFeatures;
	}

	/**
	 * Completes the filter with the layer's default geometry attribute and queries the layer. It
	 * returns null when layerIdx exceeds the layer count or when the schema or query fails, in
	 * which case the error is printed.
	 */
	private FeatureCollection findFeature(GeometryFilter gf, int layerIdx) throws IndexOutOfBoundsException {
		FilterFactory ff = FilterFactoryFinder.createFilterFactory();
		FeatureCollection fsCollection = null;
		if (mapContext != null && layerIdx > mapContext.getLayers().length) {
			return fsCollection;
		}

		MapLayer layer = mapContext.getLayer(layerIdx);
		String attributeName = null;
		try {
			attributeName = layer.getFeatureSource().getSchema().getDefaultGeometry().getLocalName();
			// An empty local name falls back to the attribute name "the_geom".
			if ("".equals(attributeName))
				attributeName = "the_geom";
			gf.addLeftGeometry(ff.createAttributeExpression(attributeName));
			FeatureCollection fc = layer.getFeatureSource().getFeatures(gf);
			logger.debug("fc size: " + fc.size());
			fc.size();
			if (fsCollection == null) {
				fsCollection = fc;
			} else {
				fsCollection.addAll(fc);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (IllegalFilterException e1) {
			e1.printStackTrace();
		}

		return fsCollection;
	}

	/**
	 * Delegates the event to the default behaviour.
	 */
	public void mouseClicked(MouseEvent evt) {
		super.mouseClicked(evt);
	}

	/**
	 * A mouse movement has occurred without dragging any buttons.
	 */
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
	}

	public void keyPressed(KeyEvent e) {

		// Keys are ignored while no actor is visible.
		if (ren.VisibleActorCount() == 0) {
			return;
		}
		
		char keyChar=e.getKeyChar();

		// getKeyChar is case-sensitive, so only lowercase 'b' and 'm' act.
		if('b' == keyChar){
			brushing = !brushing;
			if (brushing)
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		if('m' == keyChar){
			resetCamaraToDefault();
		}
		
	}

	/**
	 * shiftValue 1 zooms out and any other value zooms in.
	 */
	public void zoom(int shiftValue) {
		double zoom=2.0;

		// negative is "greater" than the other side
		if(shiftValue==1)
			zoom=-2.0;
		
		// The factor is 1.02^2 = 1.0404 for zooming in and 1.02^-2, about 0.961, for zooming out.
		double factor = Math.pow(1.02, zoom);
		
		// In parallel projection the view scale is divided by the factor (scale 10 becomes about
		// 9.61 when zooming in); in perspective the camera dollies toward the focal point by the
		// factor instead.
		if (cam.GetParallelProjection() == 1) {
			double ps = cam.GetParallelScale();
			cam.SetParallelScale(ps / factor);
		} else {
			cam.Dolly(factor);
			
			// After dollying, the clipping range is recomputed so that nearby geometry is not
			// clipped away.
			resetCameraClippingRange();

		}
		
		repaint();
	}

	/**
	 * Moves camera and focal point together, so the view direction does not change. The focal
	 * point is projected to display space, shifted by panIncr pixels (0: -x, 1: +x, 2: +y, 3: -y),
	 * and projected back to world space; any other direction leaves the point unshifted, so
	 * nothing moves.
	 */
	public void pan(int direction) {
		double dpoint[] = new double[3];
		double fp[] = cam.GetFocalPoint();
		double campos[]=cam.GetPosition();

		// Calculate the focal depth since we'll be using it a lot
		ren.SetWorldPoint(fp[0], fp[1], fp[2], 1.0);
		ren.WorldToDisplay();
		double originX = ren.GetDisplayPoint()[0];
		double originY = ren.GetDisplayPoint()[1];
		double originZ = ren.GetDisplayPoint()[2];

		dpoint[0]=originX;
		dpoint[1]=originY;
		dpoint[2]=originZ;
		
		if(direction==0){
			dpoint[0]=dpoint[0]-panIncr;
		}else if(direction==1){
			dpoint[0]=dpoint[0]+panIncr;
		} else if(direction==2){
			dpoint[1]=dpoint[1]+panIncr;
		} else if(direction==3){
			dpoint[1]=dpoint[1]-panIncr;			
		}
			
		// Have to do this so that the new dpoint value passes to the computation
		ren.SetDisplayPoint(dpoint);
		// DisplayToWorld yields homogeneous coordinates; dividing by the fourth component below
		// gives the real world point, and a zero there skips the division.
		ren.DisplayToWorld();
		double worldPoint[] = ren.GetWorldPoint();

		// perspective divide ...
		if(worldPoint[3]!=0.0){
			worldPoint[0]=worldPoint[0]/worldPoint[3];
			worldPoint[1]=worldPoint[1]/worldPoint[3];
			worldPoint[2]=worldPoint[2]/worldPoint[3];
		}
		
		// Both points move by half of (focal point minus shifted point): if the shifted point lies
		// 4 world units to the right, the camera and the focal point move 2 units left.
		cam.SetFocalPoint((fp[0]-worldPoint[0])/2.0+fp[0],
				(fp[1]-worldPoint[1])/2.0+fp[1],
				(fp[2]-worldPoint[2])/2.0+fp[2]);
		
		cam.SetPosition((fp[0]-worldPoint[0])/2.0+campos[0],
				(fp[1]-worldPoint[1])/2.0+campos[1],
				(fp[2]-worldPoint[2])/2.0+campos[2]);
		
		resetCameraClippingRange();
		lastPanx = originX;

		repaint();
	}
	
	public void tilt(int direction) {
		double speed = (double)tilt_speed;
		// Direction 1 tilts by -5 degrees and any other value by +5.
		if (direction == 1) {
			speed *= -1.0;
		}
		
		cam.Elevation(speed);
		// After Elevation the view-up vector is re-orthogonalized so that it stays perpendicular
		// to the view direction.
		cam.OrthogonalizeViewUp();
		resetCameraClippingRange();
		// When the light follows the camera, it is moved to the new camera position and focal
		// point.
		if (LightFollowCamera == 1) {
			lgt.SetPosition(cam.GetPosition());
			lgt.SetFocalPoint(cam.GetFocalPoint());
		}

		repaint();
	}
		
	/**
	 * Each can* method returns false only when its static flag is 0.
	 */
	public boolean canZoomIn() {
		if(ZOOM_IN == 0) return false;
		return true;
	}
	
	public boolean canZoomOut() {
		if(ZOOM_OUT == 0) return false;
		return true;
	}

	public boolean canPanLeft(){
		if(PAN_LEFT == 0) return false;
		return true;
	}
	
	public boolean canPanRight(){
		if(PAN_RIGHT == 0) return false;
		return true;
	}

	public boolean canPanUp(){
		if(PAN_UP == 0) return false;
		return true;
	}
	
	public boolean canPanDown(){
		if(PAN_DOWN == 0) return false;
		return true;
	}

	public boolean canTiltUp(){
		if(TILT_UP == 0) return false;
		return true;
	}
	
	public boolean canTiltDown(){
		if(TILT_DOWN == 0) return false;
		return true;
	}

	
	
	/**
	 * Needs a prior setScenario call, since mapContext is dereferenced directly.
	 */
	public void dispose() {
		mapContext.removeMapLayerListListener(mapContextListener);
	}

	
	public void setSelectionLayer(GISMapLayer layer) {
		// The index is taken from the layer's position in the map context at the time of this
		// call.
		selectionLayer = getMapContext().indexOf(layer);
		logger.debug("Selection layer is set to " + selectionLayer);
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	/**
	 * Stores the selection and redraws overlays at once; rendering failures are logged, not
	 * thrown. Passing null leaves existing overlays on screen, because drawSelection returns early
	 * on null.
	 */
	public void setSelectedFeatures(SelectedFeatures selectedFeatures) {
		this.selectedFeatures = selectedFeatures;
		try {
			drawSelection();
		} catch (RenderingException e) {
			logger.error(e);
		}
	}

	/**
	 * Replays the snapshot taken by saveCamera, points the light along the restored view and
	 * repaints; it does nothing until a snapshot exists.
	 */
	public void resetCamaraToDefault(){
		if(!cameraSaved){
			return;
		}
		logger.debug("reset camera to default");

		cam.SetPosition(campos);
		cam.SetFocalPoint(focalpoint);
		cam.SetViewAngle(viewangle);
		cam.SetViewUp(viewup);
		cam.SetClippingRange(clippingrange);
		cam.SetParallelScale(parallelscale);

		// Called after position and focal point are set, so the view-plane normal matches the
		// restored view direction.
		cam.ComputeViewPlaneNormal();
		
		lgt.SetPosition(campos);
		lgt.SetFocalPoint(focalpoint);

		this.repaint();
	}
	
	/**
	 * Resets the scale of each layer whose visualizer is a PointGeometry; layers of other kinds,
	 * and titles without a visualizer, are skipped.
	 */
	protected void restoreLayerZoom(){
		
		for (int i = 0; i < mapContext.getLayerCount(); i++) {
			MapLayer layer = mapContext.getLayer(i);
			VTKVisualizationGeometry visualizer = layerMap.get(layer.getTitle());
			
			if(visualizer instanceof PointGeometry){
				((PointGeometry) visualizer).resetScale();
			}
		}
	}

	
	private void saveCamera(){

		// Each call tilts the active camera by -65 degrees and recomputes clipping before the
		// snapshot is taken, so the stored default view is this tilted one.
		ren.GetActiveCamera().UseHorizontalViewAngleOn();
		ren.GetActiveCamera().Elevation(-65);
		ren.GetActiveCamera().OrthogonalizeViewUp();
		resetCameraClippingRange();
		
		this.repaint();
		
		// The camera is read again after the repaint, and its current values become the default
		// used by the 'm' key.
		vtkCamera cam = ren.GetActiveCamera();
		campos   = cam.GetPosition();
		focalpoint   = cam.GetFocalPoint();
		viewangle = cam.GetViewAngle();
		viewup = cam.GetViewUp(); 
		clippingrange = cam.GetClippingRange();
		parallelscale = cam.GetParallelScale();
		
		cameraSaved = true;
	}

	/**
	 * Flattens the camera into string properties: campos0 to campos2, focalpoint0 to focalpoint2,
	 * viewup0 to viewup2, clippingrange0 and clippingrange1, viewangle and parallelscale.
	 * setRendererState reads back exactly these keys.
	 */
	public RendererState getRendererState() {
		RendererState state=new RendererState();
		
		// Save Renderer State into Properties
		vtkCamera cam = ren.GetActiveCamera();
		double[] campos   = cam.GetPosition();
		double[] focalpoint   = cam.GetFocalPoint();
		double viewangle = cam.GetViewAngle();
		double[] viewup = cam.GetViewUp();
		double[] clippingrange = cam.GetClippingRange();
		double parallelscale = cam.GetParallelScale();
		
		int i=0;
		for(double d:campos){
			state.setProperty("campos"+i, Double.toString(d));
			i++;
		}
		i=0;
		for(double d:focalpoint){
			state.setProperty("focalpoint"+i, Double.toString(d));
			i++;
		}
		i=0;
		for(double d:viewup){
			state.setProperty("viewup"+i, Double.toString(d));
			i++;
		}
		i=0;
		for(double d:clippingrange){
			state.setProperty("clippingrange"+i, Double.toString(d));
			i++;
		}

		state.setProperty("viewangle", Double.toString(viewangle));
		state.setProperty("parallelscale", Double.toString(parallelscale));

		return state;
	}
	
	/**
	 * Every value is parsed before the camera is touched, so a missing or malformed property
	 * leaves the camera as it was; the catch only logs a warning.
	 */
	public void setRendererState(RendererState state) {
		try{
			double[] campos;
			double[] focalpoint;
			double[] viewup;
			double[] clippingrange;
			campos   = new double[3];
			viewup   = new double[3];
			focalpoint = new double[3];
			clippingrange = new double[2];
			
			for (int i = 0; i < 3; i++) {
				campos[i] = Double.parseDouble( state.getProperty("campos" + i) );
				viewup[i] = Double.parseDouble( state.getProperty("viewup" + i) );
				focalpoint[i] = Double.parseDouble( state.getProperty("focalpoint" + i) );
			}
			for (int i = 0; i < 2; i++) {
				clippingrange[i] = Double.parseDouble( state.getProperty("clippingrange" + i) );
			}

			double viewangle = Double.parseDouble( state.getProperty("viewangle") );
			double parallelscale = Double.parseDouble( state.getProperty("parallelscale") );

			// The same order as resetCamaraToDefault: camera values first, then the view-plane
			// normal, then the light.
			cam.SetPosition(campos);
			cam.SetFocalPoint(focalpoint);
			cam.SetViewAngle(viewangle);
			cam.SetViewUp(viewup);
			cam.SetClippingRange(clippingrange);
			cam.SetParallelScale(parallelscale);

			cam.ComputeViewPlaneNormal();
			
			lgt.SetPosition(campos);
			lgt.SetFocalPoint(focalpoint);

			this.repaint();
		} catch (Throwable e) {
			logger.warn("could not restore renderer state (maybe there is no state?)");
		}
	}
	
	/**
	 * Holds the lock and renders off screen while the window is captured and written; only exactly
	 * "png", "jpg" or "bmp" are accepted, case-sensitive. Any other format logs an error, turns
	 * off-screen rendering back off and releases the lock without writing a file.
	 */
	public synchronized void exportRenderWindowToImage(String fileName, String fileFormat) {

		Lock(); 
		GetRenderWindow().OffScreenRenderingOn();
		vtkWindowToImageFilter windowToImageFilter = new vtkWindowToImageFilter();
		windowToImageFilter.SetInput(GetRenderWindow());
		windowToImageFilter.Update();

		vtkImageWriter writer = null;
		
		if(fileFormat.equals("png")){
			writer = new vtkPNGWriter();
		} else if (fileFormat.equals("jpg")) {
			writer = new vtkJPEGWriter();
		} else if (fileFormat.equals("bmp")) {
			writer = new vtkBMPWriter();
		} else {
			logger.error(fileFormat+" is not supported in VTK");
			GetRenderWindow().OffScreenRenderingOff();
			UnLock();
			return;
		}
		
		writer.SetInput(windowToImageFilter.GetOutput());
		writer.SetFileName(fileName);
		writer.Write();

		// Off-screen rendering is switched off and the lock released only after Write has
		// finished.
		GetRenderWindow().OffScreenRenderingOff();
		UnLock();

		logger.debug("took screenshot: " + fileName);
	}

	
	/**
	 * ResetCamera fits the active camera to the bounds of the visible props.
	 */
	private void setupCamera(){
		ren.ResetCamera();
	}

	/**
	 * Builds polygon, line and point symbolizers in the given colour, then keeps one: 0 for
	 * polygon, 1 for a square point mark, 2 for line. Any other value returns the empty style
	 * titled "selection".
	 */
	private Style setupStyle( int geometricPrimitiveType, Color color) {
	
		FilterFactory filterFactory = FilterFactoryFinder.createFilterFactory();
		StyleFactory styleFactory = StyleFactoryFinder.createStyleFactory();
		StyleBuilder styleBuilder = new StyleBuilder(styleFactory, filterFactory);
		
		Style style = styleFactory.createStyle();
		style.setTitle("selection");
	
		
		PolygonSymbolizer polySym = styleBuilder.createPolygonSymbolizer(color);
		polySym.setStroke( styleBuilder.createStroke( color ) );
		
		LineSymbolizer lineSym = styleBuilder.createLineSymbolizer(color);
		Graphic mark = styleBuilder.createGraphic();
		mark.setMarks(new Mark[] { styleBuilder.createMark( "square", color) });
		PointSymbolizer pointSym = styleBuilder.createPointSymbolizer(mark);
		
		switch( geometricPrimitiveType ) {
			case 0:
				style = styleBuilder.createStyle(polySym);
				break;
			case 1:
				style = styleBuilder.createStyle(pointSym);
				break;
			case 2:
				style = styleBuilder.createStyle(lineSym);
				break;
		}
		
		return style;
	}

	/**
	 * While false, every repaint() in this class does nothing; refresh() still paints.
	 */
	public void setAutoRefresh(boolean refresh) {
		autoRefresh = refresh;
	}

	
	/**
	 * Delegate the event for the default behaviour.
	 */
	public void mouseDragged(MouseEvent evt) {
		// Delegates to the base canvas, which carries out the rotate, pan or zoom chosen in
		// mousePressed.
		super.mouseDragged(evt);
		evt.getY();
	}

	
	/**
	 * MapContextListener is responsible to update the canvas when the map
	 * layer list changed.
	 */
	private class MyMapContextListener implements MapLayerListListener {

		/**
		 * Each event schedules a Job that blocks in invokeAndWait, so drawing runs on the Swing
		 * event thread while the job thread waits; the job returns OK even when drawing failed,
		 * with errors only printed. Inside these Runnables, an unqualified draw() resolves to this
		 * listener's own draw(), which only repaints, not to the canvas's draw() that rebuilds
		 * every layer.
		 */
		public void layerAdded(final MapLayerListEvent event) {
			logger.debug("Layer added...: " + event.getLayer().getTitle());
			Job job = new Job("Adding Layer") {
				protected IStatus run(IProgressMonitor arg0) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									drawLayerAdded(event.getLayer());
									draw();
								} catch (RenderingException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (InterruptedException e) {
							e.printStackTrace();
					} catch (InvocationTargetException e) {
							e.printStackTrace();
					}			
					return Status.OK_STATUS;
				}				
			};
			TaskManager.getInstance().scheduleJob(job);
		}

		/**
		 * Runs drawLayerChanged and then the listener's repaint-only draw on the Swing thread.
		 */
		public void layerChanged(final MapLayerListEvent event) {
			logger.debug("Layer changed...");
			Job job = new Job("Updating Layer") {
				protected IStatus run(IProgressMonitor arg0) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									drawLayerChanged(event.getLayer());
									draw();
								} catch (RenderingException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}			
					return Status.OK_STATUS;
				}				
			};
			TaskManager.getInstance().scheduleJob(job);
		}

		/**
		 * Runs drawLayerMoved, which clears the selection and re-applies z offsets, then the
		 * listener's repaint-only draw.
		 */
		public void layerMoved(final MapLayerListEvent event) {
			logger.debug("Layer moved...");
			Job job = new Job("Moving Layer") {
				protected IStatus run(IProgressMonitor arg0) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									drawLayerMoved();
									draw();
								} catch (RenderingException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}			
					return Status.OK_STATUS;
				}				
			};
			TaskManager.getInstance().scheduleJob(job);
		}

		/**
		 * Removes the layer's actor and then repaints through the listener's draw.
		 */
		public void layerRemoved(final MapLayerListEvent event) {
			logger.debug("Layer removed...");
			Job job = new Job("Removing Layer") {
				protected IStatus run(IProgressMonitor arg0) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									drawLayerRemoved(event.getLayer());
									draw();
								} catch (RenderingException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}			
					return Status.OK_STATUS;
				}				
			};
			TaskManager.getInstance().scheduleJob(job);
		}
		
		/**
		 * Repaints only when at least one visualizer exists; the canvas's autoRefresh flag still
		 * applies to this repaint.
		 */
		public synchronized void draw() {
			if (layerMap.size() > 0) {
				repaint();
			}
		}
	}
}
