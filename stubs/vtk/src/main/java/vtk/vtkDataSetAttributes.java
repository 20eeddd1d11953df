// Stand-in for VTK's vtkDataSetAttributes: the arrays attached to a data set's points or cells.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkDataSetAttributes extends vtkObject {
	private vtkDataArray scalars;

	public void SetScalars(vtkDataArray scalars) {
		this.scalars = scalars;
	}

	public vtkDataArray GetScalars() {
		return scalars;
	}
}
