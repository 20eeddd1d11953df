// Stand-in for VTK's vtkPolyDataNormals, which computes surface normals. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves): it keeps its input and settings, computes nothing.
package vtk;

public class vtkPolyDataNormals extends vtkAlgorithm {
	private double featureAngle = 30;
	private boolean consistency = true;
	private boolean splitting = true;

	public void SetFeatureAngle(double featureAngle) {
		this.featureAngle = featureAngle;
	}

	public void ConsistencyOff() {
		consistency = false;
	}

	public void SplittingOff() {
		splitting = false;
	}

	public String toString() {
		return "feature angle " + featureAngle + ", consistency " + consistency + ", splitting " + splitting;
	}
}
