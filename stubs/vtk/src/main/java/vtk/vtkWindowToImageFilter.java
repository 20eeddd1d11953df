// Stand-in for VTK's vtkWindowToImageFilter, which copies a render window's pixels into an image.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves): the window draws nothing
// but its background, so the image is the window's size in the renderer's background colour.
package vtk;

public class vtkWindowToImageFilter extends vtkObject {
	private vtkRenderWindow window;
	private final vtkImageData output = new vtkImageData();

	public void SetInput(vtkRenderWindow window) {
		this.window = window;
	}

	public void Update() {
		int[] size = window.GetSize();
		double[] bg = window.renderer != null ? window.renderer.background() : new double[3];
		int rgb = (int) Math.round(bg[0] * 255) << 16 | (int) Math.round(bg[1] * 255) << 8 | (int) Math.round(bg[2] * 255);
		int[] pixels = new int[size[0] * size[1]];
		java.util.Arrays.fill(pixels, rgb);
		vtkIntArray scalars = new vtkIntArray();
		scalars.SetName("rgb");
		scalars.SetJavaArray(pixels);
		output.SetDimensions(size[0], size[1], 1);
		output.GetPointData().SetScalars(scalars);
	}

	public vtkImageData GetOutput() {
		return output;
	}
}
