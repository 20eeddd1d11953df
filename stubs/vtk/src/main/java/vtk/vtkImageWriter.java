// Stand-in for VTK's vtkImageWriter, the base of the image file writers. Part of the VTK stand-in
// (VTK is a renderer no registry serves): it writes an image whose point scalars are packed RGB
// values, rows from the bottom up as VTK keeps them, through javax.imageio.
package vtk;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public abstract class vtkImageWriter extends vtkObject {
	private static final Logger logger = Logger.getLogger(vtkImageWriter.class);

	private vtkImageData input;
	private String fileName;

	public void SetInput(vtkImageData input) {
		this.input = input;
	}

	public void SetFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The javax.imageio format name. */
	abstract String format();

	/** Writes the file; like VTK, a failure is reported and not thrown. */
	public void Write() {
		int[] d = input.dimensions();
		BufferedImage image = new BufferedImage(d[0], d[1], BufferedImage.TYPE_INT_RGB);
		double[] rgb = input.GetPointData().GetScalars().values;
		for (int y = 0; y < d[1]; y++)
			for (int x = 0; x < d[0]; x++)
				image.setRGB(x, d[1] - 1 - y, (int) rgb[y * d[0] + x]);
		try {
			if (!ImageIO.write(image, format(), new File(fileName)))
				logger.error("No " + format() + " writer for " + fileName);
		} catch (IOException e) {
			logger.error("Could not write " + fileName, e);
		}
	}
}
