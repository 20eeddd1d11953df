// Stand-in for VTK's vtkPropPicker, which finds the prop drawn under a display point. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves): nothing is drawn, so nothing is ever
// under the point and Pick finds no prop.
package vtk;

public class vtkPropPicker extends vtkObject {
	private vtkProp prop;

	/** Returns 1 when a prop was picked, else 0. */
	public int Pick(double x, double y, double z, vtkRenderer renderer) {
		prop = null;
		return 0;
	}

	public vtkProp GetProp() {
		return prop;
	}
}
