package ncsa.gis;

import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.types.Scenario;

/**
 * <p>Provides a simple interface for objects to render maps, or specifically, manage
 * the state of the renderer and begin redraws.</p>
 * 
 */
public interface Renderer {
	/**
	 * <p>Sets the current scenario which will be rendered by this object.</p>
	 * 
	 * @param scenario Scenario object to be current scenario
	 */
	void setScenario(Scenario scenario);
	/**
	 * <p>Returns the current scenario which is being rendered by this object.</p>
	 * 
	 * @return Scenario object which is currently selected
	 */
	Scenario getScenario();
	/**
	 * <p>Renderers implementing this class should begin any tasks related to generating
	 * what level of image is needed to display on the screen.</p>
	 * 
	 */
	void draw() throws RenderingException;
}
