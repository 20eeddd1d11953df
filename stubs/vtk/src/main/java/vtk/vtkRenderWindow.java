// Stand-in for VTK's vtkRenderWindow: the window's size, its renderer and the off-screen flag. Part
// of the plain VTK stand-in (VTK is a renderer no registry serves): it renders nothing.
package vtk;

public class vtkRenderWindow extends vtkObject {
	private int[] size = { 300, 300 };
	private boolean offScreen;
	vtkRenderer renderer;

	public void SetSize(int width, int height) {
		size = new int[] { width, height };
	}

	public int[] GetSize() {
		return size.clone();
	}

	void AddRenderer(vtkRenderer renderer) {
		this.renderer = renderer;
		renderer.window = this;
	}

	public void OffScreenRenderingOn() {
		offScreen = true;
	}

	public void OffScreenRenderingOff() {
		offScreen = false;
	}

	public String toString() {
		return size[0] + "x" + size[1] + (offScreen ? ", off screen" : "");
	}
}
