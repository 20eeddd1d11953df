// Stand-in for VTK's vtkBandedPolyDataContourFilter, which cuts poly data into bands between
// contour values. Part of the plain VTK stand-in (VTK is a renderer no registry serves): it keeps
// its input and the contour values, and cuts nothing.
package vtk;

public class vtkBandedPolyDataContourFilter extends vtkAlgorithm {
	private double[] values = new double[0];
	private boolean scalarModeValue;
	private boolean contourEdges;
	private vtkPolyData edges;

	/** Sets n contour values evenly spaced from range[0] to range[1]. */
	public void GenerateValues(int n, double[] range) {
		values = new double[n];
		for (int i = 0; i < n; i++)
			values[i] = n == 1 ? range[0] : range[0] + (range[1] - range[0]) * i / (n - 1);
	}

	public void SetScalarModeToValue() {
		scalarModeValue = true;
	}

	public void GenerateContourEdgesOn() {
		contourEdges = true;
	}

	/** The second output, the lines between the bands. */
	public vtkPolyData GetContourEdgesOutput() {
		if (edges == null) {
			edges = new vtkPolyData();
			edges.producer = this;
		}
		return edges;
	}

	public String toString() {
		return values.length + " contour values, scalar mode value " + scalarModeValue + ", contour edges " + contourEdges;
	}
}
