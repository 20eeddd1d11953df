/* Stand-in for GeoTools 2.4's org.geotools.renderer.GTRenderer, written from this program's callers. */
package org.geotools.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContext;

/**
 * Draws the layers of a map context.
 */
public interface GTRenderer {

	MapContext getContext();

	void setContext(MapContext context);

	RenderingHints getJava2DHints();

	void setJava2DHints(RenderingHints hints);

	/**
	 * Draws the part of the map inside mapArea so that it fills paintArea of graphics.
	 */
	void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea);
}
