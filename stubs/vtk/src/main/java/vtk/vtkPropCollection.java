// Stand-in for VTK's vtkPropCollection: a list of props walked with InitTraversal and GetNextProp.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

import java.util.ArrayList;
import java.util.List;

public class vtkPropCollection extends vtkObject {
	final List<vtkProp> items = new ArrayList<vtkProp>();
	private int next;

	public int GetNumberOfItems() {
		return items.size();
	}

	public void InitTraversal() {
		next = 0;
	}

	/** The next prop of the traversal, or null past the end. */
	public vtkProp GetNextProp() {
		return next < items.size() ? items.get(next++) : null;
	}
}
