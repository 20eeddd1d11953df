// Stand-in for VTK's vtkGenericRenderWindowInteractor, which passes a Java component's events to
// its interactor style. Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkGenericRenderWindowInteractor extends vtkObject {
	private int[] size = { 0, 0 };
	private vtkInteractorStyle style;

	public void SetSize(int width, int height) {
		size = new int[] { width, height };
	}

	/** Tells the interactor the window was resized; it only holds the size. */
	public void ConfigureEvent() {
	}

	void SetInteractorStyle(vtkInteractorStyle style) {
		this.style = style;
	}

	public String toString() {
		return size[0] + "x" + size[1] + ", style " + (style != null ? style.GetClassName() : null);
	}
}
