package ncsa.gis.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Conversions between AWT images.
 */
public class ImageUtils
{
	/**
	 * @return the image itself when it is a BufferedImage, else a copy of it drawn into a new
	 *         BufferedImage (with transparency) once it has loaded.
	 */
	public static BufferedImage toBufferedImage(Image image)
	{
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		Image loaded = new ImageIcon(image).getImage();
		BufferedImage result = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return result;
	}
}
