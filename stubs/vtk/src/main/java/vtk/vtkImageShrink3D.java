// Stand-in for VTK's vtkImageShrink3D, which subsamples an image. Part of the plain VTK stand-in
// (VTK is a renderer no registry serves): it keeps its input and settings, computes nothing.
package vtk;

public class vtkImageShrink3D extends vtkAlgorithm {
	private int[] factors = { 1, 1, 1 };
	private boolean averaging;

	public void SetShrinkFactors(int x, int y, int z) {
		factors = new int[] { x, y, z };
	}

	public void AveragingOn() {
		averaging = true;
	}

	public String toString() {
		return "shrink " + factors[0] + " " + factors[1] + " " + factors[2] + ", averaging " + averaging;
	}
}
