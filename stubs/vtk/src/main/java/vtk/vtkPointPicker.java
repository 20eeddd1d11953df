// Stand-in for VTK's vtkPointPicker, which finds the data point drawn under a display point. Part
// of the plain VTK stand-in (VTK is a renderer no registry serves): nothing is drawn, so it finds none.
package vtk;

public class vtkPointPicker extends vtkPropPicker {
}
