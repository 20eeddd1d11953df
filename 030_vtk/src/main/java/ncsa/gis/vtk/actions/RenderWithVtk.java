/*
 * Render action that builds a VTKCanvasBuilder and sets its own renderer name to the builder's
 * constant, so the action and the builder report the same renderer.
 */
package ncsa.gis.vtk.actions;

import ncsa.gis.ui.actions.AbstractRenderAction;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.vtk.builders.VTKCanvasBuilder;

public class RenderWithVtk extends AbstractRenderAction {
	// Class constants
	public static final String EXT_ID = RenderWithVtk.class.getName();

	public RenderWithVtk() {
		super();
		this.rendererName = VTKCanvasBuilder.RENDERER_NAME;
	}

	protected RendererBuilder createBuilder() {
		return new VTKCanvasBuilder();
	}

}
