// Stand-in for VTK's vtkBMPWriter, which writes an image as a BMP file. Part of the VTK stand-in (VTK is a
// renderer no registry serves).
package vtk;

public class vtkBMPWriter extends vtkImageWriter {
	String format() {
		return "bmp";
	}
}
