/*
 * Encodes styles to SLD XML and parses them back, checking that rules, filters, symbolizers,
 * colour maps and opacity survive and that encoding again gives the same text.
 */
package org.geotools.styling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.geotools.filter.FilterFactoryImpl;
import org.junit.Test;
import org.opengis.filter.And;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.expression.PropertyName;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SLDRoundTripTest {

	private final StyleBuilder sb = new StyleBuilder();
	private final FilterFactory2 ff = new FilterFactoryImpl();

	private Style readBack(Style style) throws Exception {
		String xml = transform(style);
		Style[] styles = new SLDParser(new StyleFactoryImpl(), new ByteArrayInputStream(xml.getBytes("UTF-8")))
				.readXML();
		assertEquals(1, styles.length);
		return styles[0];
	}

	private static String transform(Style style) throws Exception {
		SLDTransformer t = new SLDTransformer();
		t.setIndentation(3);
		return t.transform(style);
	}

	/** A ranged and a unique rule come back with their titles, symbolizers and filters. */
	@Test
	public void featureStyleReadsBackWithItsRulesSymbolizersAndFilters() throws Exception {
		Rule ranged = sb.createRule(sb.createPolygonSymbolizer(Color.RED, Color.BLACK, 2));
		ranged.setTitle("10 to 20");
		ranged.setFilter(ff.and(ff.greater(ff.property("value"), ff.literal(10.0)), ff.less(ff.property("value"),
				ff.literal(20.0))));
		Rule unique = sb.createRule(sb.createPointSymbolizer());
		unique.setFilter(ff.equals(ff.property("type"), ff.literal("A")));
		Style style = sb.createStyle();
		style.setTitle("damage");
		FeatureTypeStyle fts = sb.createFeatureTypeStyle("Feature", new Rule[] { ranged, unique });
		fts.setSemanticTypeIdentifiers(new String[] { "maeviz-type:ranged" });
		style.addFeatureTypeStyle(fts);

		Style back = readBack(style);

		// Comparing the two encodings checks every element at once; the asserts below then pick
		// out single values.
		assertEquals(transform(style), transform(back));
		FeatureTypeStyle backFts = back.getFeatureTypeStyles()[0];
		assertEquals("maeviz-type:ranged", backFts.getSemanticTypeIdentifiers()[0]);
		Rule[] rules = backFts.getRules();
		assertEquals(2, rules.length);
		assertEquals("10 to 20", rules[0].getTitle());
		PolygonSymbolizer polygon = (PolygonSymbolizer) rules[0].getSymbolizers()[0];
		// The colour comes back as text that Color.decode parses, so it can be compared with a
		// Color.
		assertEquals(Color.RED, Color.decode(polygon.getFill().getColor().toString()));
		assertEquals(2.0, Double.parseDouble(polygon.getStroke().getWidth().toString()), 0);
		And and = (And) rules[0].getFilter();
		PropertyIsGreaterThan greater = (PropertyIsGreaterThan) and.getChildren().get(0);
		assertEquals("value", ((PropertyName) greater.getExpression1()).getPropertyName());
		assertEquals(10.0, Double.parseDouble(greater.getExpression2().toString()), 0);
		assertTrue(rules[1].getSymbolizers()[0] instanceof PointSymbolizer);
		PropertyIsEqualTo equal = (PropertyIsEqualTo) rules[1].getFilter();
		assertEquals("A", equal.getExpression2().toString());
	}

	/**
	 * A raster style keeps its colour map and opacity, and its opacity is an ogc:Literal under
	 * UserStyle/FeatureTypeStyle/Rule/RasterSymbolizer, where the style code reads it back.
	 */
	@Test
	public void rasterStyleReadsBackWithItsColorMapAndOpacity() throws Exception {
		ColorMap map = sb.createColorMap(new String[] { "low", "high" }, new double[] { 0.1, 0.9 }, new Color[] {
				Color.BLUE, Color.RED }, ColorMap.TYPE_RAMP);
		RasterSymbolizer rs = sb.createRasterSymbolizer(map, 0.4);
		SelectedChannelType channel = new SelectedChannelTypeImpl();
		channel.setChannelName("1");
		rs.getChannelSelection().setGrayChannel(channel);
		Style style = sb.createStyle(rs);

		String xml = transform(style);
		Style back = readBack(style);

		assertEquals(xml, transform(back));
		RasterSymbolizer backRs = (RasterSymbolizer) back.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
		assertEquals(0.4, Double.parseDouble(backRs.getOpacity().toString()), 0);
		assertEquals("1", backRs.getChannelSelection().getGrayChannel().getChannelName());
		ColorMapEntry[] entries = backRs.getColorMap().getColorMapEntries();
		assertEquals(2, entries.length);
		assertEquals(Color.RED, Color.decode(entries[1].getColor().toString()));
		assertEquals(0.9, Double.parseDouble(entries[1].getQuantity().toString()), 0);
		assertEquals("high", entries[1].getLabel());

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader(xml))).getDocumentElement();
		Element opacity = (Element) ((Element) ((Element) ((Element) root.getElementsByTagName(
				"sld:FeatureTypeStyle").item(0)).getElementsByTagName("sld:Rule").item(0)).getElementsByTagName(
				"sld:RasterSymbolizer").item(0)).getElementsByTagName("sld:Opacity").item(0);
		assertEquals("0.4", opacity.getElementsByTagName("ogc:Literal").item(0).getTextContent());
	}
}
