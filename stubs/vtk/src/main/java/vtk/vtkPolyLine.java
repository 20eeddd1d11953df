// Stand-in for VTK's vtkPolyLine, which names the poly-line cell type. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkPolyLine extends vtkObject {
	public int GetCellType() {
		return 4;
	}
}
