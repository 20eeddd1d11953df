// Stand-in for VTK's vtkImageData: a regular grid given by origin, spacing and extent. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkImageData extends vtkDataObject {
	private double[] origin = { 0, 0, 0 };
	private double[] spacing = { 1, 1, 1 };
	private int[] extent = { 0, -1, 0, -1, 0, -1 };
	private String scalarType = "double";

	public void SetOrigin(double[] origin) {
		this.origin = origin.clone();
	}

	public void SetSpacing(double x, double y, double z) {
		spacing = new double[] { x, y, z };
	}

	public void SetExtent(int x0, int x1, int y0, int y1, int z0, int z1) {
		extent = new int[] { x0, x1, y0, y1, z0, z1 };
	}

	public void SetDimensions(int nx, int ny, int nz) {
		SetExtent(0, nx - 1, 0, ny - 1, 0, nz - 1);
	}

	int[] dimensions() {
		return new int[] { extent[1] - extent[0] + 1, extent[3] - extent[2] + 1, extent[5] - extent[4] + 1 };
	}

	public void SetScalarTypeToDouble() {
		scalarType = "double";
	}

	public void SetScalarTypeToFloat() {
		scalarType = "float";
	}

	public int GetNumberOfPoints() {
		int[] d = dimensions();
		return d[0] * d[1] * d[2];
	}

	/** The grid's corners; a negative spacing runs the axis downward from the origin. */
	public double[] GetBounds() {
		double[] b = new double[6];
		for (int i = 0; i < 3; i++) {
			double a = origin[i] + extent[2 * i] * spacing[i];
			double c = origin[i] + extent[2 * i + 1] * spacing[i];
			b[2 * i] = Math.min(a, c);
			b[2 * i + 1] = Math.max(a, c);
		}
		return b;
	}

	public String toString() {
		return scalarType + " image " + dimensions()[0] + "x" + dimensions()[1] + "x" + dimensions()[2];
	}
}
