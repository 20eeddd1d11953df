/*
 * Implements Renderer with draw and setScenario doing nothing and getScenario returning null, so
 * it keeps no scenario state.
 */
package ncsa.gis.vtk.actions;

import ncsa.gis.Renderer;
import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.types.Scenario;

public class VTKRenderer implements Renderer {

	@Override
	public void draw() throws RenderingException {

	}

	@Override
	public void setScenario(Scenario scenario) {

	}

	@Override
	public Scenario getScenario() {
		return null;
	}

}
