// Stand-in for VTK's vtkGeometryFilter, which turns a data set into poly data. Part of the plain
// VTK stand-in (VTK is a renderer no registry serves): it keeps its input and computes nothing.
package vtk;

public class vtkGeometryFilter extends vtkAlgorithm {
}
