// Stand-in for VTK's vtkPolygon, which names the polygon cell type. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkPolygon extends vtkObject {
	public int GetCellType() {
		return 7;
	}
}
