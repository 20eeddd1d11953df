// Stand-in for VTK's vtkInteractorStyle, which turns mouse and key events into camera moves. Part
// of the plain VTK stand-in (VTK is a renderer no registry serves): vtkCanvas does the moves itself.
package vtk;

public class vtkInteractorStyle extends vtkObject {
}
