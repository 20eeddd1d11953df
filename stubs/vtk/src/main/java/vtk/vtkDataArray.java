// Stand-in for VTK's vtkDataArray: a named array of values. Part of the plain VTK stand-in (VTK is
// a renderer no registry serves).
package vtk;

public class vtkDataArray extends vtkObject {
	private String name;
	private int components = 1;
	double[] values = new double[0];

	public void SetName(String name) {
		this.name = name;
	}

	public void SetNumberOfComponents(int components) {
		this.components = components;
	}

	/** The smallest and largest value of the first component; {0, 1} for an empty array. */
	public double[] GetRange() {
		if (values.length == 0)
			return new double[] { 0, 1 };
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < values.length; i += components) {
			min = Math.min(min, values[i]);
			max = Math.max(max, values[i]);
		}
		return new double[] { min, max };
	}
}
