/*
 * Builds the VTK 3D renderer. build(Composite) creates a VTKCanvas sized to the parent's client
 * area, hands it the scenario, renderer context and selection provider inherited from
 * RendererBuilder, embeds it through an SWT-AWT bridge frame, and draws it once. Nearly every
 * other method forwards to that canvas, so build(Composite) must run before any draw, navigation,
 * state or export call. Renderer state returned by getRendererState is stamped with this class's
 * ID, and restoreScenarioRendererState checks that ID before it applies a stored state.
 */
package ncsa.gis.vtk.builders;

import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.types.RendererState;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.vtk.internal.VTKCanvas;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class VTKCanvasBuilder extends RendererBuilder {
	// Class constants
	public static final String EXT_ID = VTKCanvasBuilder.class.getName();

	// Logger
	private final Logger logger = Logger.getLogger(getClass());

	// VTK canvas
	private VTKCanvas canvas;

	/**
	 * Image formats reported by getSupportedFormatNames for use with exportRenderWindowToImage.
	 */
	private static String[] SUPPORTED_IMAGE_FORMAT = { "bmp", "jpg", "png" };
	
	public static final String RENDERER_NAME = "VTK";
	
	public VTKCanvasBuilder() {
		this.type = "3D";
		this.rendererName = RENDERER_NAME;
	}
	
	@Override
	public Composite build(Composite parent, Layout parentLayout) {
		return null;
	}
	
	@Override
	public Composite build(Composite parent) {
		this.type = "3D";
		this.rendererName = RENDERER_NAME;
		// The canvas and the composite take the parent's client area size at build time, so a
		// parent with zero size gives a canvas with zero size.
		int width = parent.getClientArea().width;
		int height = parent.getClientArea().height;

		// Create a VTK canvas
		this.canvas = new VTKCanvas(width, height);
		this.canvas.setScenario(this.scenario, this.rendererContext);
		this.canvas.setSelectionProvider(this.selectionProvider);

		// Create a composite
		Composite composite = new Composite(parent, SWT.EMBEDDED);
		composite.setBounds(0, 0, width, height);
		composite.setLayout(new RowLayout());
		java.awt.Frame frame = SWT_AWT.new_Frame(composite);
		frame.add(this.canvas);

		// A rendering failure is logged with the scenario name and not rethrown, so the composite
		// is still returned.
		try {
			this.canvas.draw();
		} catch (RenderingException e) {
			logger.error("Failed to render project: " + this.scenario.getName(),
					e);
		}

		return composite;
	}

	public void buildControlsForm(IManagedForm managedForm) {
		managedForm.getForm().setText("3D Renderer Controls");

		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		toolkit.getHyperlinkGroup().setHyperlinkUnderlineMode(
				HyperlinkGroup.UNDERLINE_HOVER);
		TableWrapLayout layout = new TableWrapLayout();
		layout.leftMargin = 10;
		layout.rightMargin = 10;
		form.getBody().setLayout(layout);

		createLabel(form, toolkit, "Left-click and drag - Rotate view");
		createLabel(form, toolkit, "Shift-Left-click and drag - Pan view");
		createLabel(form, toolkit, "Control-Left-click and drag - Rotate single axis");
		createLabel(form, toolkit,  "Right-click and drag - Zoom view");
		createLabel(form, toolkit, "Middle-click and drag - Pan view");
		
		managedForm.getForm().setBackgroundImage(null);
		managedForm.getToolkit().decorateFormHeading(
				managedForm.getForm().getForm());
		managedForm.getForm().setImage(
				PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJ_ELEMENT));
	}

	public void draw() throws RenderingException {
		logger.debug("Draw()");
		this.canvas.draw();
	}

	public void dispose() {
		this.canvas.dispose();
	}

	/**
	 * Zoom, pan and tilt each pass a fixed integer code to the canvas, which interprets it; the
	 * code sent is the only thing that differs between these methods.
	 */
	public void zoomIn() {
		this.canvas.zoom(0);
	}

	public void zoomOut() {
		this.canvas.zoom(1);
	}

	public void panDown() {
		this.canvas.pan(3);
	}

	public void panLeft() {
		this.canvas.pan(0);
	}

	public void panRight() {
		this.canvas.pan(1);
	}

	public void panUp() {
		this.canvas.pan(2);
	}

	public void tiltUp() {
		this.canvas.tilt(0);
	}

	public void tiltDown() {
		this.canvas.tilt(1);
	}

	/**
	 * Each can* query returns the canvas's answer for the matching navigation call unchanged.
	 */
	public boolean canZoomIn() {
		return this.canvas.canZoomIn();
	}

	public boolean canZoomOut() {
		return this.canvas.canZoomOut();
	}

	public boolean canPanDown() {
		return this.canvas.canPanDown();
	}

	public boolean canPanLeft() {
		return this.canvas.canPanLeft();
	}

	public boolean canPanRight() {
		return this.canvas.canPanRight();
	}

	public boolean canPanUp() {
		return this.canvas.canPanUp();
	}

	public boolean canTiltDown() {
		return this.canvas.canTiltDown();
	}

	public boolean canTiltUp() {
		return this.canvas.canTiltUp();
	}

	/**
	 * Pushes the inherited layer field to the canvas as its selection layer.
	 */
	protected void handleSelectionLayerChanged() {
		this.canvas.setSelectionLayer(this.layer);
	}

	/**
	 * Pushes the inherited selectedFeatures collection to the canvas.
	 */
	protected void handleSelectedFeaturesChanged() {
		this.canvas.setSelectedFeatures(this.selectedFeatures);
	}

	public void defaultView() {
		this.canvas.resetCamaraToDefault();
	}

	/**
	 * The state built by the canvas is stamped with EXT_ID so that restoreScenarioRendererState
	 * will later accept it.
	 */
	public RendererState getRendererState() {
		RendererState state = this.canvas.getRendererState();
		state.setRendererId(EXT_ID);
		return state;
	}

	public void setRendererState(RendererState state) {
		this.canvas.setRendererState(state);
	}

	/**
	 * A stored state is applied only when it exists and carries this builder's EXT_ID; a null ID
	 * or a different ID leaves the canvas view unchanged.
	 */
	public void restoreScenarioRendererState() {
		RendererState state = this.scenario.getRendererState(EXT_ID);
		if (state != null && state.getRendererId() != null
				&& state.getRendererId().equals(EXT_ID)) {
			this.setRendererState(state);
		}
	}

	public void refresh() {
		this.canvas.refresh();
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.canvas.setAutoRefresh(autoRefresh);
	}

	public void exportRenderWindowToImage(String filename, String formatName) {
		this.canvas.exportRenderWindowToImage(filename, formatName);
	}
	
	public String[] getSupportedFormatNames(){
	    return SUPPORTED_IMAGE_FORMAT;
	  }

}
