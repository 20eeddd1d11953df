/*
 * Plugs the 2D map pane into the generic render action: the constructor sets rendererName to
 * MapPaneBuilder.RENDERER_NAME, and createBuilder supplies the matching builder.
 */
package ncsa.gis.ui.geotools.actions;

import ncsa.gis.ui.actions.AbstractRenderAction;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.geotools.builders.MapPaneBuilder;

/**
 * manages the creation of a renderer
 *
 */
public class RenderWithMapPane extends AbstractRenderAction {

    public static final String EXT_ID         =   "ncsa.gis.ui.geotools.actions.RenderWithMapPane";
    
	
	public RenderWithMapPane() {
	    rendererName                            =   MapPaneBuilder.RENDERER_NAME;
	}

    /**
     * Each call returns a new builder, so builders share no state.
     */
    protected RendererBuilder createBuilder() {
        return new MapPaneBuilder();
    }

	
	
}
