package ncsa.gis.report.types;

/**
 * Position and size of a report element on the page, in points. y and height are measured from
 * the top of the page, as the elements hold them.
 */
public class Dimensions {
	public float x;
	public float y;
	public float width;
	public float height;

	public Dimensions(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
