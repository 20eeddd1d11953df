// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of the old JDK JPEG codec, which Java 17
// no longer has: writes a BufferedImage as JPEG to the stream it was made for, through
// javax.imageio, at the quality of its JPEGEncodeParam.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
	private final OutputStream out;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/** Default settings for the image: quality 0.75. */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	/**
	 * Writes the image and flushes the stream, which stays open (closing the ImageIO stream leaves it
	 * open). Throws ImageFormatException for an
	 * image no JPEG writer takes, such as one with alpha.
	 */
	public void encode(BufferedImage image) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(image), "jpeg");
		if (!writers.hasNext())
			throw new ImageFormatException("No JPEG writer takes images of type " + image.getType());
		ImageWriter writer = writers.next();
		JPEGImageWriteParam p = new JPEGImageWriteParam(null);
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(param.quality);
		p.setOptimizeHuffmanTables(false);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), p);
		} finally {
			writer.dispose();
			ios.close();
		}
		out.flush();
	}
}
