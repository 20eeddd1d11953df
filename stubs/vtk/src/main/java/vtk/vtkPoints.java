// Stand-in for VTK's vtkPoints: a growing list of 3D points. Part of the plain VTK stand-in (VTK
// is a renderer no registry serves).
package vtk;

import java.util.ArrayList;
import java.util.List;

public class vtkPoints extends vtkObject {
	private final List<double[]> points = new ArrayList<double[]>();

	/** Adds a point and returns its id, counting from 0. */
	public int InsertNextPoint(double x, double y, double z) {
		points.add(new double[] { x, y, z });
		return points.size() - 1;
	}

	public int GetNumberOfPoints() {
		return points.size();
	}

	double[] bounds() {
		if (points.isEmpty())
			return null;
		double[] b = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (double[] p : points) {
			for (int i = 0; i < 3; i++) {
				b[2 * i] = Math.min(b[2 * i], p[i]);
				b[2 * i + 1] = Math.max(b[2 * i + 1], p[i]);
			}
		}
		return b;
	}
}
