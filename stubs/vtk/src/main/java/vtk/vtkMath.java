// Stand-in for VTK's vtkMath, as far as colour conversion goes: RGB and HSV, each component in
// 0..1. Part of the VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkMath extends vtkObject {
	public void RGBToHSV(double[] rgb, double[] hsv) {
		double r = rgb[0], g = rgb[1], b = rgb[2];
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double d = max - min;
		double h = 0;
		if (d > 0) {
			if (max == r)
				h = (g - b) / d;
			else if (max == g)
				h = 2 + (b - r) / d;
			else
				h = 4 + (r - g) / d;
			h /= 6;
			if (h < 0)
				h += 1;
		}
		hsv[0] = h;
		hsv[1] = max > 0 ? d / max : 0;
		hsv[2] = max;
	}

	public void HSVToRGB(double[] hsv, double[] rgb) {
		double h = (hsv[0] - Math.floor(hsv[0])) * 6, s = hsv[1], v = hsv[2];
		int sector = (int) Math.floor(h) % 6;
		double f = h - Math.floor(h);
		double p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
		double[][] bySector = { { v, t, p }, { q, v, p }, { p, v, t }, { p, q, v }, { t, p, v }, { v, p, q } };
		System.arraycopy(bySector[sector], 0, rgb, 0, 3);
	}
}
