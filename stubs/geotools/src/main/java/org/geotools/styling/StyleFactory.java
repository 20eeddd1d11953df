/* Stand-in for GeoTools 2.4's org.geotools.styling.StyleFactory, written from this program's callers. */
package org.geotools.styling;

import org.opengis.filter.expression.Expression;

/**
 * Creates the style objects.
 */
public interface StyleFactory {

	Style createStyle();

	FeatureTypeStyle createFeatureTypeStyle(Rule[] rules);

	Rule createRule();

	Fill createFill(Expression color, Expression opacity);

	Stroke createStroke(Expression color, Expression width, Expression opacity);

	Mark createMark(Expression wellKnownName, Stroke stroke, Fill fill, Expression size);

	Graphic createGraphic(Mark[] marks, Expression opacity, Expression size);

	PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName);

	LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName);

	PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName);

	TextSymbolizer createTextSymbolizer(Fill fill, Expression label, String geometryPropertyName);

	RasterSymbolizer createRasterSymbolizer();

	ColorMap createColorMap();

	ColorMapEntry createColorMapEntry();

	ChannelSelection createChannelSelection(SelectedChannelType gray);

	SelectedChannelType createSelectedChannelType(String name);
}
