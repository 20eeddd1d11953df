// Stand-in for VTK's vtkPNGWriter, which writes an image as a PNG file. Part of the VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkPNGWriter extends vtkImageWriter {
	String format() {
		return "png";
	}
}
