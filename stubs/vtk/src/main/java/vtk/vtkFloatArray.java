// Stand-in for VTK's vtkFloatArray. Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkFloatArray extends vtkDataArray {
	public void SetJavaArray(float[] data) {
		values = new double[data.length];
		for (int i = 0; i < data.length; i++)
			values[i] = data[i];
	}
}
