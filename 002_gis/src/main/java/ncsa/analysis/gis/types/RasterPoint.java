package ncsa.analysis.gis.types;

/**
 * The column (x) and row (y) of a cell of a raster. In scripts it is the value element
 * &lt;raster-point x="${x}" y="${y}"/&gt;.
 */
public class RasterPoint {

	public int x;

	public int y;

	public RasterPoint() {
	}

	public RasterPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
