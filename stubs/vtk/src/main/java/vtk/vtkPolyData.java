// Stand-in for VTK's vtkPolyData: points with their data. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkPolyData extends vtkDataObject {
}
