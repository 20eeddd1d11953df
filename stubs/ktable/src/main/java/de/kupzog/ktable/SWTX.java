/*
 * Stands in for KTable's de.kupzog.ktable.SWTX, which no registry serves: loads the images this
 * bundle ships (the table cursors under /icons). Written from this program's callers.
 */
package de.kupzog.ktable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTX {

	/** Loaded once per display and name; they live as long as the display. */
	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * The image at the given path of this bundle, or null if there is none.
	 */
	public static synchronized Image loadImageResource(Display display, String name) {
		String key = display.hashCode() + name;
		Image image = images.get(key);
		if (image != null && !image.isDisposed())
			return image;
		InputStream in = SWTX.class.getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			image = new Image(display, in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		images.put(key, image);
		return image;
	}
}
