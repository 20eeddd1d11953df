// Stand-in for VTK's vtkObject, the base of the stand-in's VTK types. VTK is a 3D renderer that no
// registry serves; this plain stand-in holds what it is given and draws nothing.
package vtk;

public class vtkObject {
	private boolean warnings = true;

	public String GetClassName() {
		return getClass().getSimpleName();
	}

	/** A text description of the object: its class and the state it holds. */
	public String Print() {
		return GetClassName() + " " + toString() + (warnings ? "" : " (warnings off)") + "\n";
	}

	public void GlobalWarningDisplayOff() {
		warnings = false;
	}
}
