/* Stand-in for GeoTools 2.4's org.geotools.styling.StyleFactoryImpl, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Creates the plain implementations of the style objects.
 */
public class StyleFactoryImpl implements StyleFactory {

	public Style createStyle() {
		return new StyleImpl();
	}

	public FeatureTypeStyle createFeatureTypeStyle(Rule[] rules) {
		FeatureTypeStyle fts = new FeatureTypeStyleImpl();
		fts.setRules(rules);
		return fts;
	}

	public Rule createRule() {
		return new RuleImpl();
	}

	public Fill createFill(Expression color, Expression opacity) {
		Fill fill = new FillImpl();
		fill.setColor(color);
		fill.setOpacity(opacity);
		return fill;
	}

	/**
	 * Only colour, width and opacity are set here; GeoTools' own factory also gives the stroke a
	 * mitre line join and a butt line cap, which this stub neither stores nor sets.
	 */
	public Stroke createStroke(Expression color, Expression width, Expression opacity) {
		Stroke stroke = new StrokeImpl();
		stroke.setColor(color);
		stroke.setWidth(width);
		stroke.setOpacity(opacity);
		return stroke;
	}

	public Mark createMark(Expression wellKnownName, Stroke stroke, Fill fill, Expression size) {
		Mark mark = new MarkImpl();
		mark.setWellKnownName(wellKnownName);
		mark.setStroke(stroke);
		mark.setFill(fill);
		mark.setSize(size);
		return mark;
	}

	public Graphic createGraphic(Mark[] marks, Expression opacity, Expression size) {
		Graphic graphic = new GraphicImpl();
		graphic.setMarks(marks);
		graphic.setOpacity(opacity);
		graphic.setSize(size);
		return graphic;
	}

	public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) {
		PointSymbolizer s = new PointSymbolizerImpl();
		s.setGraphic(graphic);
		s.setGeometryPropertyName(geometryPropertyName);
		return s;
	}

	public LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName) {
		LineSymbolizer s = new LineSymbolizerImpl();
		s.setStroke(stroke);
		s.setGeometryPropertyName(geometryPropertyName);
		return s;
	}

	public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName) {
		PolygonSymbolizer s = new PolygonSymbolizerImpl();
		s.setStroke(stroke);
		s.setFill(fill);
		s.setGeometryPropertyName(geometryPropertyName);
		return s;
	}

	public TextSymbolizer createTextSymbolizer(Fill fill, Expression label, String geometryPropertyName) {
		TextSymbolizer s = new TextSymbolizerImpl();
		s.setFill(fill);
		s.setLabel(label);
		s.setGeometryPropertyName(geometryPropertyName);
		return s;
	}

	public RasterSymbolizer createRasterSymbolizer() {
		return new RasterSymbolizerImpl();
	}

	public ColorMap createColorMap() {
		return new ColorMapImpl();
	}

	public ColorMapEntry createColorMapEntry() {
		return new ColorMapEntryImpl();
	}

	public ChannelSelection createChannelSelection(SelectedChannelType gray) {
		ChannelSelection c = new ChannelSelectionImpl();
		c.setGrayChannel(gray);
		return c;
	}

	public SelectedChannelType createSelectedChannelType(String name) {
		SelectedChannelType t = new SelectedChannelTypeImpl();
		t.setChannelName(name);
		return t;
	}
}
