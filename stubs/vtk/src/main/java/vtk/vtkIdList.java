// Stand-in for VTK's vtkIdList: the point ids of one cell. Part of the plain VTK stand-in (VTK is
// a renderer no registry serves).
package vtk;

public class vtkIdList extends vtkObject {
	int[] ids = new int[0];

	public void SetNumberOfIds(int n) {
		ids = new int[n];
	}

	public void SetId(int i, int id) {
		ids[i] = id;
	}
}
