// Stand-in for VTK's vtkPolyDataMapper, which maps poly data and its scalars through a lookup table
// to colours. Part of the plain VTK stand-in (VTK is a renderer no registry serves): it holds its
// input and settings, and maps nothing.
package vtk;

public class vtkPolyDataMapper extends vtkAlgorithm {
	private int scalarVisibility = 1;
	private String scalarMode = "default";
	private String colorMode = "default";
	private double[] scalarRange = { 0, 1 };
	private vtkLookupTable lookupTable;
	private boolean polygonOffset;

	public void SetScalarVisibility(int visibility) {
		scalarVisibility = visibility;
	}

	public void ScalarVisibilityOn() {
		scalarVisibility = 1;
	}

	public void ScalarVisibilityOff() {
		scalarVisibility = 0;
	}

	public void SetScalarModeToUseCellData() {
		scalarMode = "cell data";
	}

	public void SetScalarModeToUsePointData() {
		scalarMode = "point data";
	}

	public void SetColorModeToMapScalars() {
		colorMode = "map scalars";
	}

	public void SetScalarRange(double min, double max) {
		scalarRange = new double[] { min, max };
	}

	public void SetScalarRange(double[] range) {
		SetScalarRange(range[0], range[1]);
	}

	/** A copy of the range; {0, 1} until one is set. */
	public double[] GetScalarRange() {
		return scalarRange.clone();
	}

	public void SetLookupTable(vtkLookupTable lookupTable) {
		this.lookupTable = lookupTable;
	}

	public void SetResolveCoincidentTopologyToPolygonOffset() {
		polygonOffset = true;
	}

	public String toString() {
		return "scalar visibility " + scalarVisibility + ", scalar mode " + scalarMode + ", color mode " + colorMode
				+ ", scalar range " + scalarRange[0] + ".." + scalarRange[1] + ", polygon offset " + polygonOffset;
	}
}
