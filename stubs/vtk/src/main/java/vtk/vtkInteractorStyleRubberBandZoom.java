// Stand-in for VTK's vtkInteractorStyleRubberBandZoom, the style that zooms to a dragged rectangle.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkInteractorStyleRubberBandZoom extends vtkInteractorStyle {
}
