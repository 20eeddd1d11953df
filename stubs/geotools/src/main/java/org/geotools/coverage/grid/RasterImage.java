/* Part of the stand-in for GeoTools 2.4's grid coverages (the image a coverage shows), written from this program's callers. */
package org.geotools.coverage.grid;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * A rendered image of one tile holding a raster of any data type and number of bands.
 */
class RasterImage implements RenderedImage {

	private final Raster raster;

	RasterImage(Raster raster) {
		this.raster = raster;
	}

	public Vector<RenderedImage> getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return java.awt.Image.UndefinedProperty;
	}

	public String[] getPropertyNames() {
		return null;
	}

	public ColorModel getColorModel() {
		return null;
	}

	public SampleModel getSampleModel() {
		return raster.getSampleModel();
	}

	public int getWidth() {
		return raster.getWidth();
	}

	public int getHeight() {
		return raster.getHeight();
	}

	public int getMinX() {
		return raster.getMinX();
	}

	public int getMinY() {
		return raster.getMinY();
	}

	public int getNumXTiles() {
		return 1;
	}

	public int getNumYTiles() {
		return 1;
	}

	public int getMinTileX() {
		return 0;
	}

	public int getMinTileY() {
		return 0;
	}

	public int getTileWidth() {
		return raster.getWidth();
	}

	public int getTileHeight() {
		return raster.getHeight();
	}

	public int getTileGridXOffset() {
		return raster.getMinX();
	}

	public int getTileGridYOffset() {
		return raster.getMinY();
	}

	public Raster getTile(int tileX, int tileY) {
		return raster;
	}

	/** The raster itself; callers read it. */
	public Raster getData() {
		return raster;
	}

	public Raster getData(Rectangle rect) {
		WritableRaster copy = raster.createCompatibleWritableRaster(rect);
		copy.setRect(raster);
		return copy;
	}

	public WritableRaster copyData(WritableRaster dest) {
		if (dest == null) {
			dest = raster.createCompatibleWritableRaster();
		}
		dest.setRect(raster);
		return dest;
	}
}
