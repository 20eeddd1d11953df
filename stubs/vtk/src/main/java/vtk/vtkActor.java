// Stand-in for VTK's vtkActor: a mapper's data placed in the scene, with its look. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkActor extends vtkProp {
	private final vtkProperty property = new vtkProperty();
	private vtkPolyDataMapper mapper;
	private double[] position = { 0, 0, 0 };

	public vtkProperty GetProperty() {
		return property;
	}

	public void SetMapper(vtkPolyDataMapper mapper) {
		this.mapper = mapper;
	}

	public vtkPolyDataMapper GetMapper() {
		return mapper;
	}

	/** A copy of the position. */
	public double[] GetPosition() {
		return position.clone();
	}

	public void SetPosition(double[] position) {
		SetPosition(position[0], position[1], position[2]);
	}

	public void SetPosition(double x, double y, double z) {
		position = new double[] { x, y, z };
	}

	/** The mapper's data bounds moved by the position. */
	double[] bounds() {
		double[] b = mapper != null ? mapper.bounds() : null;
		if (b == null)
			return null;
		b = b.clone();
		for (int i = 0; i < 6; i++)
			b[i] += position[i / 2];
		return b;
	}
}
