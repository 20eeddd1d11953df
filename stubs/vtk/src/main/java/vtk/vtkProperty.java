// Stand-in for VTK's vtkProperty: an actor's colour, opacity, line width and lighting. Part of the
// plain VTK stand-in (VTK is a renderer no registry serves): it holds them, nothing draws them.
package vtk;

public class vtkProperty extends vtkObject {
	private double[] color = { 1, 1, 1 };
	private double opacity = 1;
	private double lineWidth = 1;
	private double ambient;
	private double diffuse = 1;
	private double specular;
	private boolean backfaceCulling;

	public void SetColor(double r, double g, double b) {
		color = new double[] { r, g, b };
	}

	public void SetColor(double[] rgb) {
		SetColor(rgb[0], rgb[1], rgb[2]);
	}

	public void SetOpacity(double opacity) {
		this.opacity = opacity;
	}

	public void SetLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void SetAmbient(double ambient) {
		this.ambient = ambient;
	}

	public void SetDiffuse(double diffuse) {
		this.diffuse = diffuse;
	}

	public void SetSpecular(double specular) {
		this.specular = specular;
	}

	public void BackfaceCullingOn() {
		backfaceCulling = true;
	}

	public String toString() {
		return "color " + color[0] + " " + color[1] + " " + color[2] + ", opacity " + opacity + ", line width " + lineWidth
				+ ", ambient " + ambient + ", diffuse " + diffuse + ", specular " + specular + ", backface culling " + backfaceCulling;
	}
}
