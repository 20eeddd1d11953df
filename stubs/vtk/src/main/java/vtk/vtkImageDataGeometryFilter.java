// Stand-in for VTK's vtkImageDataGeometryFilter, which turns an image into poly data. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves): it keeps its input and computes nothing.
package vtk;

public class vtkImageDataGeometryFilter extends vtkAlgorithm {
}
