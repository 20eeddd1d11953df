// Stand-in for VTK's vtkGlyphSource2D, the source of a 2D marker shape. Part of the plain VTK
// stand-in (VTK is a renderer no registry serves): it keeps the chosen shape and makes no geometry.
package vtk;

public class vtkGlyphSource2D extends vtkAlgorithm {
	private String glyphType = "vertex";
	private int filled = 1;

	public void SetGlyphTypeToArrow() {
		glyphType = "arrow";
	}

	public void SetGlyphTypeToCircle() {
		glyphType = "circle";
	}

	public void SetGlyphTypeToCross() {
		glyphType = "cross";
	}

	public void SetGlyphTypeToSquare() {
		glyphType = "square";
	}

	public void SetGlyphTypeToTriangle() {
		glyphType = "triangle";
	}

	public void SetFilled(int filled) {
		this.filled = filled;
	}

	public String toString() {
		return glyphType + (filled == 1 ? ", filled" : "");
	}
}
