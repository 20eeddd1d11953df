// Stand-in for VTK's vtkUnstructuredGrid: points and the cells made of them. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves).
package vtk;

import java.util.ArrayList;
import java.util.List;

public class vtkUnstructuredGrid extends vtkDataObject {
	private final List<int[]> cells = new ArrayList<int[]>();
	private final List<Integer> cellTypes = new ArrayList<Integer>();

	/** Only sizes the grid in VTK; here the cell list grows as cells are inserted. */
	public void Allocate(int size, int extend) {
	}

	/** Adds a cell of the given type over the listed point ids and returns its id. */
	public int InsertNextCell(int type, vtkIdList ids) {
		cellTypes.add(Integer.valueOf(type));
		cells.add(ids.ids.clone());
		return cells.size() - 1;
	}

	public int GetNumberOfCells() {
		return cells.size();
	}

	/** Drops the cells, keeping the points. */
	public void Reset() {
		cells.clear();
		cellTypes.clear();
	}
}
