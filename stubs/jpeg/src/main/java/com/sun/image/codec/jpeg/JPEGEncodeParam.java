// Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, the old JDK JPEG codec's encoding
// settings, which Java 17 no longer has: the quality to write at.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	/** 0 (smallest file) to 1 (best image); 0.75 unless set. */
	float quality = 0.75f;
	boolean forceBaseline;

	JPEGEncodeParam() {
	}

	/** forceBaseline is held with the quality; javax.imageio picks the tables from the quality alone. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
		this.forceBaseline = forceBaseline;
	}
}
