// Stand-in for VTK's vtkProp, anything a renderer shows. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves): it holds its settings and draws nothing.
package vtk;

public class vtkProp extends vtkObject {
	int visibility = 1;
	private int pickable = 1;

	public void SetVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void SetPickable(int pickable) {
		this.pickable = pickable;
	}

	/** The bounds of what the prop shows, or null when it shows nothing with a place. */
	double[] bounds() {
		return null;
	}

	public String toString() {
		return "visibility " + visibility + ", pickable " + pickable;
	}
}
