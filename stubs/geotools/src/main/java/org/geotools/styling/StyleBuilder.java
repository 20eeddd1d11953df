/* Stand-in for GeoTools 2.4's org.geotools.styling.StyleBuilder, written from this program's callers. */
package org.geotools.styling;

import java.awt.Color;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Expression;

/**
 * Builds styles with plain defaults: black strokes one pixel wide, grey fills, opaque, and
 * six-pixel square marks.
 */
public class StyleBuilder {

	private final StyleFactory sf;
	private final FilterFactory ff;

	public StyleBuilder() {
		this(new StyleFactoryImpl(), new FilterFactoryImpl());
	}

	public StyleBuilder(StyleFactory styleFactory, FilterFactory filterFactory) {
		this.sf = styleFactory;
		this.ff = filterFactory;
	}

	/** A literal holding the colour as "#RRGGBB". */
	public Expression colorExpression(Color color) {
		return ff.literal(String.format("#%06X", color.getRGB() & 0xFFFFFF));
	}

	public Expression literalExpression(double value) {
		return ff.literal(Double.valueOf(value));
	}

	public Stroke createStroke() {
		return createStroke(Color.BLACK);
	}

	public Stroke createStroke(Color color) {
		return createStroke(color, 1.0);
	}

	public Stroke createStroke(Color color, double width) {
		return sf.createStroke(colorExpression(color), literalExpression(width), literalExpression(1.0));
	}

	public Fill createFill() {
		return createFill(Color.GRAY);
	}

	public Fill createFill(Color color) {
		return createFill(color, 1.0);
	}

	public Fill createFill(Color color, double opacity) {
		return sf.createFill(colorExpression(color), literalExpression(opacity));
	}

	public Mark createMark(String wellKnownName) {
		return createMark(wellKnownName, Color.GRAY);
	}

	/** A mark filled with fillColor and outlined with the default stroke. */
	public Mark createMark(String wellKnownName, Color fillColor) {
		return sf.createMark(ff.literal(wellKnownName), createStroke(), createFill(fillColor), literalExpression(6));
	}

	/** A mark filled with fillColor and outlined with borderColor at borderWidth. */
	public Mark createMark(String wellKnownName, Color fillColor, Color borderColor, double borderWidth) {
		return sf.createMark(ff.literal(wellKnownName), createStroke(borderColor, borderWidth), createFill(fillColor),
				literalExpression(6));
	}

	/** A graphic of one default square mark. */
	public Graphic createGraphic() {
		return sf.createGraphic(new Mark[] { createMark("square") }, literalExpression(1.0), literalExpression(6));
	}

	public PointSymbolizer createPointSymbolizer() {
		return createPointSymbolizer(createGraphic());
	}

	public PointSymbolizer createPointSymbolizer(Graphic graphic) {
		return sf.createPointSymbolizer(graphic, null);
	}

	public LineSymbolizer createLineSymbolizer() {
		return sf.createLineSymbolizer(createStroke(), null);
	}

	public LineSymbolizer createLineSymbolizer(Color color) {
		return sf.createLineSymbolizer(createStroke(color), null);
	}

	public LineSymbolizer createLineSymbolizer(double width) {
		return sf.createLineSymbolizer(createStroke(Color.BLACK, width), null);
	}

	public PolygonSymbolizer createPolygonSymbolizer() {
		return sf.createPolygonSymbolizer(createStroke(), createFill(), null);
	}

	/** A polygon symbolizer that fills with fillColor and draws no outline. */
	public PolygonSymbolizer createPolygonSymbolizer(Color fillColor) {
		return sf.createPolygonSymbolizer(null, createFill(fillColor), null);
	}

	public PolygonSymbolizer createPolygonSymbolizer(Color fillColor, Color borderColor, double borderWidth) {
		return sf.createPolygonSymbolizer(createStroke(borderColor, borderWidth), createFill(fillColor), null);
	}

	/** A text symbolizer with a black fill and no label. */
	public TextSymbolizer createTextSymbolizer() {
		return sf.createTextSymbolizer(createFill(Color.BLACK), null, null);
	}

	/**
	 * A colour map whose entries pair each quantity with its colour and label.
	 */
	public ColorMap createColorMap(String[] labels, double[] quantities, Color[] colors, int type) {
		ColorMap map = sf.createColorMap();
		map.setType(type);
		for (int i = 0; i < quantities.length; i++) {
			ColorMapEntry e = sf.createColorMapEntry();
			e.setLabel(labels == null ? null : labels[i]);
			e.setQuantity(literalExpression(quantities[i]));
			e.setColor(colorExpression(colors[i]));
			map.addColorMapEntry(e);
		}
		return map;
	}

	/** A raster symbolizer with the colour map and opacity, and an empty channel selection. */
	public RasterSymbolizer createRasterSymbolizer(ColorMap colorMap, double opacity) {
		RasterSymbolizer s = sf.createRasterSymbolizer();
		s.setColorMap(colorMap);
		s.setOpacity(literalExpression(opacity));
		s.setChannelSelection(sf.createChannelSelection(null));
		return s;
	}

	public Rule createRule(Symbolizer symbolizer) {
		return createRule(new Symbolizer[] { symbolizer });
	}

	public Rule createRule(Symbolizer[] symbolizers) {
		Rule rule = sf.createRule();
		rule.setSymbolizers(symbolizers);
		return rule;
	}

	public FeatureTypeStyle createFeatureTypeStyle(String featureTypeName, Rule rule) {
		return createFeatureTypeStyle(featureTypeName, new Rule[] { rule });
	}

	public FeatureTypeStyle createFeatureTypeStyle(String featureTypeName, Rule[] rules) {
		FeatureTypeStyle fts = sf.createFeatureTypeStyle(rules);
		fts.setFeatureTypeName(featureTypeName);
		return fts;
	}

	public Style createStyle() {
		return sf.createStyle();
	}

	/** A style of one feature type style ("Feature") with one rule holding the symbolizer. */
	public Style createStyle(Symbolizer symbolizer) {
		Style style = sf.createStyle();
		style.addFeatureTypeStyle(createFeatureTypeStyle("Feature", new Rule[] { createRule(symbolizer) }));
		return style;
	}
}
