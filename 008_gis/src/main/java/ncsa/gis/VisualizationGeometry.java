package ncsa.gis;

import ncsa.gis.exceptions.DrawException;
import ncsa.gis.style.StyleApplicator;
import ncsa.tools.common.exceptions.InitializationException;

/**
 * A geometry that is initialised, drawn onto the current map, and styled through the applicator
 * returned by getStyleApplicator.
 */
public interface VisualizationGeometry
{
	/**
	 * Initialize the geometry.
	 */
	public void init() throws InitializationException;
	
	/**
	 * <p>Draws the geometry onto the current map.</p>
	 */
	public void draw()  throws DrawException;
	
	/**
	 * Gets the style applicator currently used by this object.
	 * 
	 * @return
	 */
	public StyleApplicator getStyleApplicator();
}
