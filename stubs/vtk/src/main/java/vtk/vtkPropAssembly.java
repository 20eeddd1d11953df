// Stand-in for VTK's vtkPropAssembly: props shown together as one. Part of the plain VTK stand-in
// (VTK is a renderer no registry serves).
package vtk;

public class vtkPropAssembly extends vtkProp {
	private final vtkPropCollection parts = new vtkPropCollection();

	public void AddPart(vtkProp part) {
		parts.items.add(part);
	}

	public vtkPropCollection GetParts() {
		return parts;
	}

	double[] bounds() {
		double[] b = null;
		for (vtkProp p : parts.items)
			b = vtkRenderer.union(b, p.visibility == 1 ? p.bounds() : null);
		return b;
	}
}
