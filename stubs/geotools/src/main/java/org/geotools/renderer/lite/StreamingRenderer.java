/* Plain stand-in for GeoTools 2.4's renderer org.geotools.renderer.lite.StreamingRenderer, written from this program's callers. */
package org.geotools.renderer.lite;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.geotools.coverage.GridSampleDimension;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;
import org.geotools.renderer.GTRenderer;
import org.geotools.styling.ColorMap;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.Fill;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.Symbolizer;
import org.geotools.styling.TextSymbolizer;
import org.opengis.filter.expression.Expression;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * A plain renderer. For each visible layer and each rule of its style, it paints every feature the
 * rule's filter accepts: polygons filled and outlined, lines stroked, a mark at each point, a label
 * at the centre, and a grid coverage held by the feature coloured by the raster symbolizer's colour
 * map. The map area is stretched onto the paint area.
 */
public class StreamingRenderer implements GTRenderer {

	private static final Logger logger = Logger.getLogger(StreamingRenderer.class);

	private MapContext context;
	private RenderingHints hints;

	public MapContext getContext() {
		return context;
	}

	public void setContext(MapContext context) {
		this.context = context;
	}

	public RenderingHints getJava2DHints() {
		return hints;
	}

	public void setJava2DHints(RenderingHints hints) {
		this.hints = hints;
	}

	/**
	 * Coordinates are drawn as they are, with no reprojection from each layer's system to the map
	 * area's system, unlike GeoTools, whose renderer reprojects features to the map's system
	 * before drawing.
	 */
	public void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea) {
		if (context == null || mapArea == null || mapArea.isNull() || mapArea.getWidth() <= 0
				|| mapArea.getHeight() <= 0) {
			return;
		}
		if (hints != null) {
			graphics.addRenderingHints(hints);
		}
		AffineTransform worldToScreen = new AffineTransform(paintArea.getWidth() / mapArea.getWidth(), 0, 0,
				-paintArea.getHeight() / mapArea.getHeight(), paintArea.getX() - mapArea.getMinX()
						* paintArea.getWidth() / mapArea.getWidth(), paintArea.getY() + mapArea.getMaxY()
						* paintArea.getHeight() / mapArea.getHeight());
		for (MapLayer layer : context.getLayers()) {
			if (layer.isVisible() && layer.getStyle() != null) {
				try {
					paint(graphics, layer, worldToScreen, mapArea);
				} catch (IOException e) {
					// A failed read is only logged here, whereas the GeoTools renderer reports the
					// error to its render listeners.
					logger.error("Could not read the features of layer " + layer.getTitle(), e);
				}
			}
		}
	}

	private void paint(Graphics2D g, MapLayer layer, AffineTransform w2s, ReferencedEnvelope mapArea)
			throws IOException {
		// The layer's query is used unchanged, and features outside the map area are skipped
		// afterwards by envelope; GeoTools instead adds a bounding-box filter for the map area to
		// the query.
		FeatureCollection features = layer.getFeatureSource().getFeatures(layer.getQuery());
		for (FeatureTypeStyle fts : layer.getStyle().getFeatureTypeStyles()) {
			FeatureIterator it = features.features();
			try {
				while (it.hasNext()) {
					Feature f = it.next();
					Geometry geom = f.getDefaultGeometry();
					if (geom == null || !mapArea.intersects(geom.getEnvelopeInternal())) {
						continue;
					}
					// Rules apply at every scale here, with no check of their minimum and maximum
					// scale denominators as GeoTools makes.
					for (Rule rule : fts.getRules()) {
						if (rule.getFilter() == null || rule.getFilter().evaluate(f)) {
							for (Symbolizer s : rule.getSymbolizers()) {
								paint(g, f, s, w2s);
							}
						}
					}
				}
			} finally {
				features.close(it);
			}
		}
	}

	private void paint(Graphics2D g, Feature f, Symbolizer s, AffineTransform w2s) {
		Geometry geom = s.getGeometryPropertyName() != null
				&& f.getAttribute(s.getGeometryPropertyName()) instanceof Geometry ? (Geometry) f.getAttribute(s
				.getGeometryPropertyName()) : f.getDefaultGeometry();
		if (s instanceof PolygonSymbolizer) {
			Shape shape = toShape(geom, w2s);
			fill(g, shape, ((PolygonSymbolizer) s).getFill(), f);
			draw(g, shape, ((PolygonSymbolizer) s).getStroke(), f);
		} else if (s instanceof LineSymbolizer) {
			draw(g, toShape(geom, w2s), ((LineSymbolizer) s).getStroke(), f);
		} else if (s instanceof PointSymbolizer) {
			// Only the graphic's size and marks are used here: its opacity is not applied, unlike
			// GeoTools, which draws the graphic with it.
			Graphic graphic = ((PointSymbolizer) s).getGraphic();
			if (graphic != null) {
				for (int i = 0; i < geom.getNumGeometries(); i++) {
					mark(g, graphic, w2s.transform(centre(geom.getGeometryN(i)), null), f);
				}
			}
		} else if (s instanceof TextSymbolizer) {
			// The label is drawn at once at the centre, without the label cache that GeoTools uses
			// to place labels after all layers and to drop overlapping ones.
			Object label = value(((TextSymbolizer) s).getLabel(), f);
			if (label != null) {
				Point2D p = w2s.transform(centre(geom), null);
				g.setColor(color(((TextSymbolizer) s).getFill() == null ? null : ((TextSymbolizer) s).getFill()
						.getColor(), f, Color.BLACK));
				g.drawString(label.toString(), (float) p.getX(), (float) p.getY());
			}
		} else if (s instanceof RasterSymbolizer) {
			for (int i = 0; i < f.getNumberOfAttributes(); i++) {
				if (f.getAttribute(i) instanceof GridCoverage2D) {
					raster(g, (GridCoverage2D) f.getAttribute(i), (RasterSymbolizer) s, w2s, f);
				}
			}
		}
	}

	private static Point2D centre(Geometry geom) {
		Point c = geom instanceof Point ? (Point) geom : geom.getInteriorPoint();
		return new Point2D.Double(c.getX(), c.getY());
	}

	private void fill(Graphics2D g, Shape shape, Fill fill, Feature f) {
		if (fill != null) {
			Composite old = g.getComposite();
			g.setComposite(alpha(fill.getOpacity(), f));
			g.setColor(color(fill.getColor(), f, Color.GRAY));
			g.fill(shape);
			g.setComposite(old);
		}
	}

	private void draw(Graphics2D g, Shape shape, Stroke stroke, Feature f) {
		if (stroke != null) {
			Composite old = g.getComposite();
			g.setComposite(alpha(stroke.getOpacity(), f));
			g.setColor(color(stroke.getColor(), f, Color.BLACK));
			g.setStroke(new BasicStroke((float) number(stroke.getWidth(), f, 1)));
			g.draw(shape);
			g.setComposite(old);
		}
	}

	private void mark(Graphics2D g, Graphic graphic, Point2D at, Feature f) {
		double size = number(graphic.getSize(), f, 6);
		for (Mark mark : graphic.getMarks()) {
			Object name = value(mark.getWellKnownName(), f);
			Shape shape = AffineTransform.getTranslateInstance(at.getX(), at.getY()).createTransformedShape(
					AffineTransform.getScaleInstance(size, size).createTransformedShape(
							markShape(name == null ? "square" : name.toString())));
			fill(g, shape, mark.getFill(), f);
			draw(g, shape, mark.getStroke(), f);
		}
	}

	/** The named shape, one unit across, centred on the origin. */
	private static Shape markShape(String name) {
		if (name.equalsIgnoreCase("circle")) {
			return new Ellipse2D.Double(-0.5, -0.5, 1, 1);
		}
		GeneralPath p = new GeneralPath();
		if (name.equalsIgnoreCase("triangle")) {
			p.moveTo(0, -0.5f);
			p.lineTo(0.5f, 0.5f);
			p.lineTo(-0.5f, 0.5f);
		} else if (name.equalsIgnoreCase("star")) {
			for (int i = 0; i < 10; i++) {
				double r = i % 2 == 0 ? 0.5 : 0.2;
				double a = Math.PI * i / 5 - Math.PI / 2;
				if (i == 0) {
					p.moveTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
				} else {
					p.lineTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
				}
			}
		} else if (name.equalsIgnoreCase("cross") || name.equalsIgnoreCase("x")) {
			float w = 0.15f;
			float[][] arm = { { -w, -0.5f }, { w, -0.5f }, { w, -w }, { 0.5f, -w }, { 0.5f, w }, { w, w }, { w, 0.5f },
					{ -w, 0.5f }, { -w, w }, { -0.5f, w }, { -0.5f, -w }, { -w, -w } };
			p.moveTo(arm[0][0], arm[0][1]);
			for (int i = 1; i < arm.length; i++) {
				p.lineTo(arm[i][0], arm[i][1]);
			}
			if (name.equalsIgnoreCase("x")) {
				p.closePath();
				return AffineTransform.getRotateInstance(Math.PI / 4).createTransformedShape(p);
			}
		} else {
			return new Rectangle2D.Double(-0.5, -0.5, 1, 1);
		}
		p.closePath();
		return p;
	}

	/** The geometry in screen coordinates. */
	private static Shape toShape(Geometry geom, AffineTransform w2s) {
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		append(path, geom);
		return path.createTransformedShape(w2s);
	}

	private static void append(Path2D.Double path, Geometry geom) {
		if (geom instanceof Polygon) {
			Polygon p = (Polygon) geom;
			append(path, p.getExteriorRing().getCoordinates(), true);
			for (int i = 0; i < p.getNumInteriorRing(); i++) {
				append(path, p.getInteriorRingN(i).getCoordinates(), true);
			}
		} else if (geom instanceof LineString) {
			append(path, geom.getCoordinates(), false);
		} else if (!(geom instanceof Point)) {
			for (int i = 0; i < geom.getNumGeometries(); i++) {
				append(path, geom.getGeometryN(i));
			}
		}
	}

	private static void append(Path2D.Double path, Coordinate[] coords, boolean closed) {
		if (coords.length == 0) {
			return;
		}
		path.moveTo(coords[0].x, coords[0].y);
		for (int i = 1; i < coords.length; i++) {
			path.lineTo(coords[i].x, coords[i].y);
		}
		if (closed) {
			path.closePath();
		}
	}

	/**
	 * Paints the coverage's first band, each cell coloured by the colour map, or else along the
	 * coverage's own colour ramp (grey when it has none) from the lowest value to the highest. NaN
	 * cells stay clear.
	 */
	private void raster(Graphics2D g, GridCoverage2D coverage, RasterSymbolizer rs, AffineTransform w2s, Feature f) {
		// Only the first band is drawn, and the coverage is not resampled to the map's system as
		// GeoTools's coverage renderer does.
		Raster data = coverage.getRenderedImage().getData();
		int w = data.getWidth();
		int h = data.getHeight();
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		double[] values = data.getSamples(data.getMinX(), data.getMinY(), w, h, 0, (double[]) null);
		for (double v : values) {
			if (!Double.isNaN(v)) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		GridSampleDimension[] bands = coverage.getSampleDimensions();
		Color[] ramp = bands != null && bands.length > 0 && bands[0].getColors() != null ? bands[0].getColors()
				: new Color[] { Color.BLACK, Color.WHITE };
		ColorMap map = rs.getColorMap();
		ColorMapEntry[] entries = map == null ? new ColorMapEntry[0] : map.getColorMapEntries();
		double[] quantities = new double[entries.length];
		Color[] colors = new Color[entries.length];
		for (int i = 0; i < entries.length; i++) {
			quantities[i] = number(entries[i].getQuantity(), f, 0);
			Color c = color(entries[i].getColor(), f, Color.GRAY);
			int alpha = (int) Math.round(255 * Math.max(0, Math.min(1, number(entries[i].getOpacity(), f, 1))));
			colors[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < values.length; i++) {
			double v = values[i];
			Color c;
			if (Double.isNaN(v)) {
				continue;
			} else if (entries.length > 0) {
				c = colorMapColor(map.getType(), quantities, colors, v);
			} else {
				c = interpolate(ramp, max > min ? (v - min) / (max - min) : 0);
			}
			if (c != null) {
				image.setRGB(i % w, i / w, c.getRGB());
			}
		}
		Envelope2D env = coverage.getEnvelope2D();
		AffineTransform gridToScreen = new AffineTransform(w2s);
		gridToScreen.translate(env.getMinX(), env.getMaxY());
		gridToScreen.scale(env.getWidth() / w, -env.getHeight() / h);
		Composite old = g.getComposite();
		g.setComposite(alpha(rs.getOpacity(), f));
		g.drawImage(image, gridToScreen, null);
		g.setComposite(old);
	}

	/**
	 * The colour for v from a colour map's quantities and colours, or null when it gives none:
	 * interpolated along a ramp, the first interval whose quantity v does not pass, or an exact
	 * value.
	 */
	private static Color colorMapColor(int type, double[] q, Color[] colors, double v) {
		int n = q.length;
		if (type == ColorMap.TYPE_VALUES) {
			for (int i = 0; i < n; i++) {
				if (q[i] == v) {
					return colors[i];
				}
			}
			return null;
		}
		for (int i = 0; i < n; i++) {
			if (v <= q[i]) {
				if (type == ColorMap.TYPE_INTERVALS || i == 0) {
					return colors[i];
				}
				double t = q[i] > q[i - 1] ? (v - q[i - 1]) / (q[i] - q[i - 1]) : 1;
				return interpolate(new Color[] { colors[i - 1], colors[i] }, t);
			}
		}
		return colors[n - 1];
	}

	/** The colour at t (0 to 1) along the ramp. */
	private static Color interpolate(Color[] ramp, double t) {
		if (ramp.length == 1) {
			return ramp[0];
		}
		double pos = Math.max(0, Math.min(1, t)) * (ramp.length - 1);
		int i = Math.min((int) pos, ramp.length - 2);
		double u = pos - i;
		Color a = ramp[i];
		Color b = ramp[i + 1];
		return new Color((int) Math.round(a.getRed() + u * (b.getRed() - a.getRed())), (int) Math.round(a.getGreen()
				+ u * (b.getGreen() - a.getGreen())), (int) Math.round(a.getBlue() + u * (b.getBlue() - a.getBlue())),
				(int) Math.round(a.getAlpha() + u * (b.getAlpha() - a.getAlpha())));
	}

	private static Object value(Expression e, Feature f) {
		return e == null ? null : e.evaluate(f);
	}

	private static double number(Expression e, Feature f, double defaultValue) {
		Object v = value(e, f);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? defaultValue : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	private static Color color(Expression e, Feature f, Color defaultValue) {
		Object v = value(e, f);
		if (v instanceof Color) {
			return (Color) v;
		}
		try {
			return v == null ? defaultValue : Color.decode(v.toString().trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	private static AlphaComposite alpha(Expression opacity, Feature f) {
		float a = (float) number(opacity, f, 1);
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(1, a)));
	}
}
