// Stand-in for VTK's vtkLookupTable: a table of RGBA colours, either set entry by entry or built
// from hue, saturation and value ranges. Part of the plain VTK stand-in (VTK is a renderer no
// registry serves).
package vtk;

public class vtkLookupTable extends vtkObject {
	private double[][] table = new double[256][];
	private double[] hueRange = { 0, 0.66667 };
	private double[] saturationRange = { 1, 1 };
	private double[] valueRange = { 1, 1 };
	private double[] tableRange = { 0, 1 };
	private String ramp = "s-curve";

	public void SetNumberOfColors(int n) {
		SetNumberOfTableValues(n);
	}

	/** Resizes the table, keeping the entries that still fit. */
	public void SetNumberOfTableValues(int n) {
		double[][] t = new double[n][];
		System.arraycopy(table, 0, t, 0, Math.min(n, table.length));
		table = t;
	}

	public void SetTableValue(int i, double r, double g, double b, double a) {
		table[i] = new double[] { r, g, b, a };
	}

	public void SetHueRange(double min, double max) {
		hueRange = new double[] { min, max };
	}

	public void SetSaturationRange(double min, double max) {
		saturationRange = new double[] { min, max };
	}

	public void SetValueRange(double min, double max) {
		valueRange = new double[] { min, max };
	}

	public void SetTableRange(double min, double max) {
		tableRange = new double[] { min, max };
	}

	public void SetRampToLinear() {
		ramp = "linear";
	}

	/** Fills every entry not set yet by stepping linearly through the HSV ranges, with alpha 1. */
	public void Build() {
		int n = table.length;
		for (int i = 0; i < n; i++) {
			if (table[i] != null)
				continue;
			double f = n > 1 ? (double) i / (n - 1) : 0;
			double[] hsv = { step(hueRange, f), step(saturationRange, f), step(valueRange, f) };
			double[] rgb = new double[3];
			new vtkMath().HSVToRGB(hsv, rgb);
			table[i] = new double[] { rgb[0], rgb[1], rgb[2], 1 };
		}
	}

	private static double step(double[] range, double f) {
		return range[0] + (range[1] - range[0]) * f;
	}

	public String toString() {
		return table.length + " colours, range " + tableRange[0] + ".." + tableRange[1] + ", ramp " + ramp;
	}
}
