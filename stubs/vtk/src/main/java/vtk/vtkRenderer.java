// Stand-in for VTK's vtkRenderer: the props of a scene, its camera and background, and the
// conversion between world and display coordinates. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves): it draws nothing, and converts with a plain orthographic view of
// the camera around its focal point.
package vtk;

import java.util.ArrayList;
import java.util.List;

public class vtkRenderer extends vtkObject {
	private final List<vtkProp> props = new ArrayList<vtkProp>();
	private final vtkCamera camera = new vtkCamera();
	private double[] background = { 0, 0, 0 };
	private double[] worldPoint = { 0, 0, 0, 1 };
	private double[] displayPoint = { 0, 0, 0 };
	vtkRenderWindow window;

	public void AddActor(vtkProp prop) {
		if (!props.contains(prop))
			props.add(prop);
	}

	public void RemoveActor(vtkProp prop) {
		props.remove(prop);
	}

	public int VisibleActorCount() {
		int n = 0;
		for (vtkProp p : props)
			if (p.visibility == 1)
				n++;
		return n;
	}

	public vtkCamera GetActiveCamera() {
		return camera;
	}

	public void SetBackground(double r, double g, double b) {
		background = new double[] { r, g, b };
	}

	double[] background() {
		return background;
	}

	/** xmin, xmax, ymin, ymax, zmin, zmax over the visible props; all 1 and -1 when none has bounds. */
	public double[] ComputeVisiblePropBounds() {
		double[] b = null;
		for (vtkProp p : props)
			b = union(b, p.visibility == 1 ? p.bounds() : null);
		return b != null ? b : new double[] { 1, -1, 1, -1, 1, -1 };
	}

	/** Centres the camera on the visible props, keeping its direction, and fits them in view. */
	public void ResetCamera() {
		double[] b = ComputeVisiblePropBounds();
		if (b[0] > b[1])
			return;
		double[] c = { (b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2 };
		double r = Math.sqrt((b[1] - b[0]) * (b[1] - b[0]) + (b[3] - b[2]) * (b[3] - b[2]) + (b[5] - b[4]) * (b[5] - b[4])) / 2;
		if (r == 0)
			r = 0.5;
		double d = r / Math.sin(Math.toRadians(camera.GetViewAngle()) / 2);
		double[] n = vtkCamera.unit(vtkCamera.sub(camera.GetPosition(), camera.GetFocalPoint()));
		camera.SetFocalPoint(c);
		camera.SetPosition(c[0] + n[0] * d, c[1] + n[1] * d, c[2] + n[2] * d);
		camera.SetParallelScale(r);
		ResetCameraClippingRange();
	}

	/** Sets the clipping range to hold the visible props, seen from the camera. */
	void ResetCameraClippingRange() {
		double[] b = ComputeVisiblePropBounds();
		if (b[0] > b[1])
			return;
		double[] c = { (b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2 };
		double r = Math.sqrt((b[1] - b[0]) * (b[1] - b[0]) + (b[3] - b[2]) * (b[3] - b[2]) + (b[5] - b[4]) * (b[5] - b[4])) / 2;
		double d = Math.sqrt(vtkCamera.dot(vtkCamera.sub(camera.GetPosition(), c), vtkCamera.sub(camera.GetPosition(), c)));
		camera.SetClippingRange(new double[] { Math.max(d - r, 0.001 * (d + r)), d + r });
	}

	public void SetWorldPoint(double x, double y, double z, double w) {
		worldPoint = new double[] { x, y, z, w };
	}

	public double[] GetWorldPoint() {
		return worldPoint.clone();
	}

	public void SetDisplayPoint(double[] p) {
		displayPoint = p.clone();
	}

	public double[] GetDisplayPoint() {
		return displayPoint.clone();
	}

	/** Display x and y are pixels from the lower left; z is the distance along the view from the focal point. */
	public void WorldToDisplay() {
		double[][] f = frame();
		double[] p = { worldPoint[0] / worldPoint[3], worldPoint[1] / worldPoint[3], worldPoint[2] / worldPoint[3] };
		double[] v = vtkCamera.sub(p, camera.GetFocalPoint());
		int[] size = window.GetSize();
		displayPoint = new double[] { size[0] / 2.0 + vtkCamera.dot(v, f[0]) * f[3][0], size[1] / 2.0 + vtkCamera.dot(v, f[1]) * f[3][0],
				vtkCamera.dot(v, f[2]) };
	}

	public void DisplayToWorld() {
		double[][] f = frame();
		int[] size = window.GetSize();
		double x = (displayPoint[0] - size[0] / 2.0) / f[3][0];
		double y = (displayPoint[1] - size[1] / 2.0) / f[3][0];
		double[] fp = camera.GetFocalPoint();
		worldPoint = new double[4];
		for (int i = 0; i < 3; i++)
			worldPoint[i] = fp[i] + f[0][i] * x + f[1][i] * y + f[2][i] * displayPoint[2];
		worldPoint[3] = 1;
	}

	/** The camera's right, up and backward unit vectors, and the pixels per world unit. */
	private double[][] frame() {
		double[] back = vtkCamera.unit(vtkCamera.sub(camera.GetPosition(), camera.GetFocalPoint()));
		double[] right = vtkCamera.unit(vtkCamera.cross(camera.GetViewUp(), back));
		double[] up = vtkCamera.cross(back, right);
		double distance = Math.sqrt(vtkCamera.dot(vtkCamera.sub(camera.GetPosition(), camera.GetFocalPoint()),
				vtkCamera.sub(camera.GetPosition(), camera.GetFocalPoint())));
		double halfHeight = camera.GetParallelProjection() == 1 ? camera.GetParallelScale()
				: distance * Math.tan(Math.toRadians(camera.GetViewAngle()) / 2);
		return new double[][] { right, up, back, { window.GetSize()[1] / (2 * halfHeight) } };
	}

	static double[] union(double[] a, double[] b) {
		if (a == null)
			return b == null ? null : b.clone();
		if (b != null) {
			for (int i = 0; i < 6; i += 2) {
				a[i] = Math.min(a[i], b[i]);
				a[i + 1] = Math.max(a[i + 1], b[i + 1]);
			}
		}
		return a;
	}
}
