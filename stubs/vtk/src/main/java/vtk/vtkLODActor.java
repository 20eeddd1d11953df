// Stand-in for VTK's vtkLODActor, an actor that VTK draws at a lower level of detail while the view
// moves. Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkLODActor extends vtkActor {
}
