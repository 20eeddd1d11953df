/* Plain stand-in for GeoTools 2.4's Swing map pane org.geotools.gui.swing.JMapPane, written from this program's callers. */
package org.geotools.gui.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContext;
import org.geotools.renderer.GTRenderer;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

/**
 * A panel that shows a map context through a renderer. The map is drawn into an image kept until
 * the map area or the panel size changes or a reset is asked for. The map area is widened to the
 * panel's proportions before drawing. The pane listens to its own mouse events and does nothing
 * with them; subclasses give them meaning.
 */
public class JMapPane extends JPanel implements MouseListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(JMapPane.class);

	private GTRenderer renderer;
	private MapContext context;
	private ReferencedEnvelope mapArea;
	private double zoomFactor = 2;
	private boolean reset = true;
	private BufferedImage baseImage;
	private ReferencedEnvelope drawnArea;

	public JMapPane() {
		addMouseListener(this);
	}

	/** Selected polygons: a translucent yellow fill with a yellow outline. */
	public Style getPolygonSelectionStyle() {
		StyleBuilder sb = new StyleBuilder();
		return sb.createStyle(sb.createPolygonSymbolizer(new java.awt.Color(255, 255, 0, 128), java.awt.Color.YELLOW, 2));
	}

	/** Selected points: a yellow circle. */
	public Style getPointSelectionStyle() {
		StyleBuilder sb = new StyleBuilder();
		org.geotools.styling.Graphic graphic = sb.createGraphic();
		graphic.setMarks(new org.geotools.styling.Mark[] { sb.createMark("circle", java.awt.Color.YELLOW) });
		return sb.createStyle(sb.createPointSymbolizer(graphic));
	}

	/** Selected lines: a yellow stroke. */
	public Style getLineSelectionStyle() {
		StyleBuilder sb = new StyleBuilder();
		return sb.createStyle(sb.createLineSymbolizer(java.awt.Color.YELLOW));
	}

	public GTRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(GTRenderer renderer) {
		this.renderer = renderer;
		reset = true;
	}

	public MapContext getContext() {
		return context;
	}

	public void setContext(MapContext context) {
		this.context = context;
		reset = true;
	}

	/** The map area shown, as last drawn; null until one is set or drawn. */
	public ReferencedEnvelope getMapArea() {
		return mapArea;
	}

	public void setMapArea(ReferencedEnvelope mapArea) {
		this.mapArea = mapArea;
	}

	public double getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(double zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	/** When true the map is drawn again at the next paint. */
	public void setReset(boolean reset) {
		this.reset = reset;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (renderer == null || context == null) {
			return;
		}
		Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
		if (bounds.isEmpty()) {
			return;
		}
		if (mapArea == null) {
			mapArea = context.getAreaOfInterest();
			if (mapArea == null) {
				try {
					mapArea = context.getLayerBounds();
				} catch (IOException e) {
					logger.error("Could not read the layer bounds", e);
				}
			}
			if (mapArea == null) {
				return;
			}
		}
		mapArea = fitToPanel(mapArea, bounds);
		if (reset || baseImage == null || baseImage.getWidth() != bounds.width
				|| baseImage.getHeight() != bounds.height || !mapArea.equals(drawnArea)) {
			baseImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig = baseImage.createGraphics();
			renderer.setContext(context);
			renderer.paint(ig, bounds, mapArea);
			ig.dispose();
			drawnArea = mapArea;
			reset = false;
		}
		g.drawImage(baseImage, 0, 0, this);
	}

	/** The area widened about its centre to the proportions of the panel. */
	private static ReferencedEnvelope fitToPanel(ReferencedEnvelope area, Rectangle bounds) {
		double w = area.getWidth();
		double h = area.getHeight();
		if (w <= 0 || h <= 0) {
			return area;
		}
		double panel = bounds.getWidth() / bounds.getHeight();
		if (Math.abs(w / h - panel) <= 1e-9 * panel) {
			return area;
		}
		if (w / h < panel) {
			w = h * panel;
		} else {
			h = w / panel;
		}
		double cx = (area.getMinX() + area.getMaxX()) / 2;
		double cy = (area.getMinY() + area.getMaxY()) / 2;
		return new ReferencedEnvelope(cx - w / 2, cx + w / 2, cy - h / 2, cy + h / 2, area
				.getCoordinateReferenceSystem());
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
