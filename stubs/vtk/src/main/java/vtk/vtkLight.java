// Stand-in for VTK's vtkLight: where the light stands and what it points at. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkLight extends vtkObject {
	private double[] position = { 0, 0, 1 };
	private double[] focalPoint = { 0, 0, 0 };

	public void SetPosition(double[] p) {
		position = p.clone();
	}

	public void SetFocalPoint(double[] p) {
		focalPoint = p.clone();
	}

	public String toString() {
		return "position " + position[0] + " " + position[1] + " " + position[2] + ", focal point " + focalPoint[0] + " "
				+ focalPoint[1] + " " + focalPoint[2];
	}
}
