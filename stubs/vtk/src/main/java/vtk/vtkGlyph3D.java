// Stand-in for VTK's vtkGlyph3D, which puts a copy of a source shape at every input point. Part of
// the plain VTK stand-in (VTK is a renderer no registry serves): it keeps its input, source and
// scale, and copies nothing.
package vtk;

public class vtkGlyph3D extends vtkAlgorithm {
	private vtkPolyData source;
	private double scaleFactor = 1;
	private boolean dataScaling = true;
	private boolean orient = true;

	public void SetSource(vtkPolyData source) {
		this.source = source;
	}

	public void SetScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public double GetScaleFactor() {
		return scaleFactor;
	}

	public void SetScaleModeToDataScalingOff() {
		dataScaling = false;
	}

	public void OrientOff() {
		orient = false;
	}

	public String toString() {
		return "source " + (source != null && source.producer != null ? source.producer : null) + ", scale factor " + scaleFactor
				+ ", data scaling " + dataScaling + ", orient " + orient;
	}
}
