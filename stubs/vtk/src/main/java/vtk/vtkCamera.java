// Stand-in for VTK's vtkCamera: position, focal point, view up, view angle, clipping range and
// parallel scale, with the moves the program makes (dolly, elevation). Part of the plain VTK
// stand-in (VTK is a renderer no registry serves): nothing is drawn through it.
package vtk;

public class vtkCamera extends vtkObject {
	private double[] position = { 0, 0, 1 };
	private double[] focalPoint = { 0, 0, 0 };
	private double[] viewUp = { 0, 1, 0 };
	private double viewAngle = 30;
	private double[] clippingRange = { 0.01, 1000.01 };
	private double parallelScale = 1;
	private int parallelProjection;
	private boolean horizontalViewAngle;

	public double[] GetPosition() {
		return position.clone();
	}

	public void SetPosition(double[] p) {
		SetPosition(p[0], p[1], p[2]);
	}

	public void SetPosition(double x, double y, double z) {
		position = new double[] { x, y, z };
	}

	public double[] GetFocalPoint() {
		return focalPoint.clone();
	}

	public void SetFocalPoint(double[] p) {
		SetFocalPoint(p[0], p[1], p[2]);
	}

	public void SetFocalPoint(double x, double y, double z) {
		focalPoint = new double[] { x, y, z };
	}

	public double[] GetViewUp() {
		return viewUp.clone();
	}

	public void SetViewUp(double[] up) {
		viewUp = up.clone();
	}

	public double GetViewAngle() {
		return viewAngle;
	}

	public void SetViewAngle(double angle) {
		viewAngle = angle;
	}

	public double[] GetClippingRange() {
		return clippingRange.clone();
	}

	public void SetClippingRange(double[] range) {
		clippingRange = range.clone();
	}

	public double GetParallelScale() {
		return parallelScale;
	}

	public void SetParallelScale(double scale) {
		parallelScale = scale;
	}

	public int GetParallelProjection() {
		return parallelProjection;
	}

	public void UseHorizontalViewAngleOn() {
		horizontalViewAngle = true;
	}

	/** The view plane normal follows from position and focal point here, so there is nothing to store. */
	public void ComputeViewPlaneNormal() {
	}

	/** Moves the camera toward the focal point (factor above 1) or away from it (below 1). */
	public void Dolly(double factor) {
		for (int i = 0; i < 3; i++)
			position[i] = focalPoint[i] + (position[i] - focalPoint[i]) / factor;
	}

	/** Rotates the camera about the focal point, up (positive degrees) or down, around its right axis. */
	public void Elevation(double degrees) {
		double[] d = sub(position, focalPoint);
		double[] axis = unit(cross(d, viewUp));
		double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
		double[] kxd = cross(axis, d);
		double kd = dot(axis, d);
		for (int i = 0; i < 3; i++)
			position[i] = focalPoint[i] + d[i] * c + kxd[i] * s + axis[i] * kd * (1 - c);
	}

	/** Makes the view up perpendicular to the direction of view. */
	public void OrthogonalizeViewUp() {
		double[] n = unit(sub(focalPoint, position));
		double k = dot(viewUp, n);
		viewUp = unit(new double[] { viewUp[0] - k * n[0], viewUp[1] - k * n[1], viewUp[2] - k * n[2] });
	}

	public String toString() {
		return "position " + position[0] + " " + position[1] + " " + position[2] + ", focal point " + focalPoint[0] + " "
				+ focalPoint[1] + " " + focalPoint[2] + ", horizontal view angle " + horizontalViewAngle;
	}

	static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	static double[] unit(double[] a) {
		double n = Math.sqrt(dot(a, a));
		return n == 0 ? a : new double[] { a[0] / n, a[1] / n, a[2] / n };
	}
}
