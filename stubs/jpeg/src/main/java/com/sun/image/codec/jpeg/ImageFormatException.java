// Stand-in for com.sun.image.codec.jpeg.ImageFormatException of the old JDK JPEG codec, which Java
// 17 no longer has: an image the encoder cannot write as JPEG.
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ImageFormatException(String message) {
		super(message);
	}
}
