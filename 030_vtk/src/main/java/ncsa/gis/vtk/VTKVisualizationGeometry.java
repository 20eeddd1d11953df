/*
 * Visualization geometry that also exposes the VTK prop which draws it.
 */
package ncsa.gis.vtk;

import ncsa.gis.VisualizationGeometry;

import vtk.vtkProp;

public interface VTKVisualizationGeometry extends VisualizationGeometry {

	public vtkProp getActor();
	
}
