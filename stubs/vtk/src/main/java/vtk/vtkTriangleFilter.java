// Stand-in for VTK's vtkTriangleFilter, which splits polygons into triangles. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves): it keeps its input and computes nothing.
package vtk;

public class vtkTriangleFilter extends vtkAlgorithm {
}
