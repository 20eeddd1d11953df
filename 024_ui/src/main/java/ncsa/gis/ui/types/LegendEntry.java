package ncsa.gis.ui.types;

import org.eclipse.swt.graphics.Image;

/**
 * One line of a map layer's legend: a label and the symbol image drawn beside it. Header lines
 * have no image.
 */
public class LegendEntry {

	private String label;
	private Image symImage;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Image getSymImage() {
		return symImage;
	}

	public void setSymImage(Image symImage) {
		this.symImage = symImage;
	}

	public String toString() {
		return label;
	}
}
