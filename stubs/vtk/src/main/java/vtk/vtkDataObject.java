// Stand-in for VTK's data sets (vtkDataObject/vtkDataSet): points, cells' point data and cell data.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkDataObject extends vtkObject {
	/** The stage whose output this is, or null for data made by the caller. */
	vtkAlgorithm producer;
	private vtkPoints points;
	private final vtkDataSetAttributes pointData = new vtkDataSetAttributes();
	private final vtkDataSetAttributes cellData = new vtkDataSetAttributes();

	public void SetPoints(vtkPoints points) {
		this.points = points;
	}

	public int GetNumberOfPoints() {
		return points != null ? points.GetNumberOfPoints() : 0;
	}

	public vtkDataSetAttributes GetPointData() {
		return pointData;
	}

	public vtkDataSetAttributes GetCellData() {
		return cellData;
	}

	/** Brings the data up to date with its producer; there is nothing to compute here. */
	public void Update() {
	}

	/** xmin, xmax, ymin, ymax, zmin, zmax of the points; a filter's output has its input's bounds. */
	public double[] GetBounds() {
		if (points != null)
			return points.bounds();
		return producer != null ? producer.bounds() : null;
	}
}
