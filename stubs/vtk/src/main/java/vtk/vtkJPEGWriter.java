// Stand-in for VTK's vtkJPEGWriter, which writes an image as a JPEG file. Part of the VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkJPEGWriter extends vtkImageWriter {
	String format() {
		return "jpeg";
	}
}
