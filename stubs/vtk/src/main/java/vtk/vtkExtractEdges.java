// Stand-in for VTK's vtkExtractEdges, which turns cells into their edge lines. Part of the plain
// VTK stand-in (VTK is a renderer no registry serves): it keeps its input and computes nothing.
package vtk;

public class vtkExtractEdges extends vtkAlgorithm {
}
