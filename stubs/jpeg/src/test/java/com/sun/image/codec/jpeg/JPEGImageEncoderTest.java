/*
 * Encodes a half-red, half-blue image at quality 1 into a buffered stream left open, and checks
 * that ImageIO reads back its size and colours.
 */
package com.sun.image.codec.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JPEGImageEncoderTest {

	/** The report's map image: encoded at quality 1 into a buffered stream it never closes. */
	@Test
	public void writesJpegThatImageIOReadsBack() throws Exception {
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 30, 40);
		g.setColor(Color.BLUE);
		g.fillRect(30, 0, 30, 40);
		g.dispose();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(new BufferedOutputStream(bytes));
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
		param.setQuality(1.0f, false);
		encoder.setJPEGEncodeParam(param);
		encoder.encode(image);

		BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(60, read.getWidth());
		assertEquals(40, read.getHeight());
		Color left = new Color(read.getRGB(10, 20));
		Color right = new Color(read.getRGB(50, 20));
		assertTrue(left.toString(), left.getRed() > 240 && left.getBlue() < 15);
		assertTrue(right.toString(), right.getBlue() > 240 && right.getRed() < 15);
	}
}
