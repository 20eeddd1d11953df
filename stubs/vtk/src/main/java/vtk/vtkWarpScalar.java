// Stand-in for VTK's vtkWarpScalar, which moves points along a normal by their scalar. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves): it keeps its input and settings,
// moves nothing.
package vtk;

public class vtkWarpScalar extends vtkAlgorithm {
	private double scaleFactor = 1;
	private double[] normal = { 0, 0, 1 };
	private boolean useNormal;

	public void SetScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void SetNormal(double x, double y, double z) {
		normal = new double[] { x, y, z };
	}

	public void UseNormalOn() {
		useNormal = true;
	}

	public vtkPolyData GetPolyDataOutput() {
		return GetOutput();
	}

	public String toString() {
		return "scale factor " + scaleFactor + ", normal " + normal[0] + " " + normal[1] + " " + normal[2] + ", use normal " + useNormal;
	}
}
