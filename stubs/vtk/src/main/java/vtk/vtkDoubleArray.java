// Stand-in for VTK's vtkDoubleArray. Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkDoubleArray extends vtkDataArray {
	public void SetJavaArray(double[] data) {
		values = data.clone();
	}
}
