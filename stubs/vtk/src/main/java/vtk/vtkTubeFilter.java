// Stand-in for VTK's vtkTubeFilter, which wraps lines in tubes. Part of the plain VTK stand-in (VTK
// is a renderer no registry serves): it keeps its input and settings, computes nothing.
package vtk;

public class vtkTubeFilter extends vtkAlgorithm {
	private double radius = 0.5;
	private int sides = 3;
	private int capping;
	private boolean sidesShareVertices;
	private boolean radiusByScalar;

	public void SetRadius(double radius) {
		this.radius = radius;
	}

	public void SetNumberOfSides(int sides) {
		this.sides = sides;
	}

	public void SetCapping(int capping) {
		this.capping = capping;
	}

	public void CappingOn() {
		capping = 1;
	}

	public void SidesShareVerticesOn() {
		sidesShareVertices = true;
	}

	public void SetVaryRadiusToVaryRadiusByScalar() {
		radiusByScalar = true;
	}

	public String toString() {
		return "radius " + radius + ", sides " + sides + ", capping " + capping + ", sides share vertices "
				+ sidesShareVertices + ", radius by scalar " + radiusByScalar;
	}
}
