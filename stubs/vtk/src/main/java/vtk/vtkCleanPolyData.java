// Stand-in for VTK's vtkCleanPolyData, which merges duplicate points. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves): it keeps its input and settings, computes nothing.
package vtk;

public class vtkCleanPolyData extends vtkAlgorithm {
	private double tolerance;
	private boolean pointMerging = true;

	public void SetTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public void PointMergingOff() {
		pointMerging = false;
	}

	public String toString() {
		return "tolerance " + tolerance + ", point merging " + pointMerging;
	}
}
