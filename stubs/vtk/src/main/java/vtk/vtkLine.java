// Stand-in for VTK's vtkLine, which names the line cell type. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkLine extends vtkObject {
	public int GetCellType() {
		return 3;
	}
}
