/* Stand-in for GeoTools 2.4's org.geotools.styling.SLDParser, written from this program's callers. */
package org.geotools.styling;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.vividsolutions.jts.geom.Envelope;

/**
 * Reads the UserStyles of an SLD 1.0 document (a StyledLayerDescriptor or a lone UserStyle).
 * Elements are matched by local name. Fills, strokes and graphics missing a parameter get the SLD
 * defaults: grey fill, black stroke one pixel wide, opaque, six-pixel square marks.
 */
public class SLDParser {

	private static final Logger logger = Logger.getLogger(SLDParser.class);

	private final StyleFactory sf;
	private final FilterFactory2 ff = new FilterFactoryImpl();
	private final InputSource source;

	public SLDParser(StyleFactory factory, InputStream in) {
		this.sf = factory;
		this.source = new InputSource(in);
	}

	public SLDParser(StyleFactory factory, Reader in) {
		this.sf = factory;
		this.source = new InputSource(in);
	}

	public SLDParser(StyleFactory factory, URL url) {
		this.sf = factory;
		this.source = new InputSource(url.toString());
	}

	/**
	 * The styles of the document, in document order; none when it cannot be read.
	 */
	public Style[] readXML() {
		List<Style> styles = new ArrayList<Style>();
		// GeoTools throws a RuntimeException when the document cannot be read or parsed; this stub
		// logs the error instead and returns the styles completed so far, which may be none.
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(source);
			NodeList userStyles = doc.getElementsByTagNameNS("*", "UserStyle");
			for (int i = 0; i < userStyles.getLength(); i++) {
				styles.add(style((Element) userStyles.item(i)));
			}
		} catch (IOException e) {
			logger.error("Could not read the SLD", e);
		} catch (Exception e) {
			logger.error("Could not parse the SLD", e);
		}
		return styles.toArray(new Style[styles.size()]);
	}

	private Style style(Element e) {
		Style style = sf.createStyle();
		style.setName(text(e, "Name"));
		style.setTitle(text(e, "Title"));
		for (Element ftsElement : children(e, "FeatureTypeStyle")) {
			List<Rule> rules = new ArrayList<Rule>();
			for (Element r : children(ftsElement, "Rule")) {
				rules.add(rule(r));
			}
			FeatureTypeStyle fts = sf.createFeatureTypeStyle(rules.toArray(new Rule[rules.size()]));
			fts.setName(text(ftsElement, "Name"));
			fts.setTitle(text(ftsElement, "Title"));
			if (text(ftsElement, "FeatureTypeName") != null) {
				fts.setFeatureTypeName(text(ftsElement, "FeatureTypeName"));
			}
			List<Element> ids = children(ftsElement, "SemanticTypeIdentifier");
			if (!ids.isEmpty()) {
				String[] types = new String[ids.size()];
				for (int i = 0; i < types.length; i++) {
					types[i] = ids.get(i).getTextContent().trim();
				}
				fts.setSemanticTypeIdentifiers(types);
			}
			style.addFeatureTypeStyle(fts);
		}
		return style;
	}

	private Rule rule(Element e) {
		Rule rule = sf.createRule();
		rule.setName(text(e, "Name"));
		rule.setTitle(text(e, "Title"));
		// Unlike GeoTools, ElseFilter is not read, so such a rule gets no filter here and applies
		// to every feature.
		Element filter = child(e, "Filter");
		if (filter != null && !children(filter, null).isEmpty()) {
			rule.setFilter(filter(children(filter, null).get(0)));
		}
		List<Symbolizer> symbolizers = new ArrayList<Symbolizer>();
		for (Element s : children(e, null)) {
			Symbolizer symbolizer = symbolizer(s);
			if (symbolizer != null) {
				symbolizers.add(symbolizer);
			}
		}
		rule.setSymbolizers(symbolizers.toArray(new Symbolizer[symbolizers.size()]));
		return rule;
	}

	private Symbolizer symbolizer(Element e) {
		String name = e.getLocalName();
		String geometry = null;
		Element g = child(e, "Geometry");
		if (g != null && child(g, "PropertyName") != null) {
			geometry = child(g, "PropertyName").getTextContent().trim();
		}
		if (name.equals("PointSymbolizer")) {
			Element ge = child(e, "Graphic");
			return sf.createPointSymbolizer(ge == null ? null : graphic(ge), geometry);
		}
		if (name.equals("LineSymbolizer")) {
			return sf.createLineSymbolizer(stroke(child(e, "Stroke")), geometry);
		}
		if (name.equals("PolygonSymbolizer")) {
			return sf.createPolygonSymbolizer(stroke(child(e, "Stroke")), fill(child(e, "Fill")), geometry);
		}
		// Unlike GeoTools, font, halo and label placement are not read.
		if (name.equals("TextSymbolizer")) {
			Element fill = child(e, "Fill");
			return sf.createTextSymbolizer(fill == null ? sf.createFill(ff.literal("#000000"), ff.literal("1.0"))
					: fill(fill), expression(child(e, "Label")), geometry);
		}
		// Unlike GeoTools, only Opacity, GrayChannel and ColorMap are read here; RGB channels,
		// contrast enhancement, shaded relief and overlap behaviour are ignored.
		if (name.equals("RasterSymbolizer")) {
			RasterSymbolizer rs = sf.createRasterSymbolizer();
			rs.setGeometryPropertyName(geometry);
			Expression opacity = expression(child(e, "Opacity"));
			rs.setOpacity(opacity == null ? ff.literal("1.0") : opacity);
			Element cs = child(e, "ChannelSelection");
			if (cs != null) {
				Element gray = child(cs, "GrayChannel");
				rs.setChannelSelection(sf.createChannelSelection(gray == null ? null : sf
						.createSelectedChannelType(text(gray, "SourceChannelName"))));
			}
			Element cm = child(e, "ColorMap");
			if (cm != null) {
				ColorMap map = sf.createColorMap();
				String type = cm.getAttribute("type");
				map.setType(type.equals("intervals") ? ColorMap.TYPE_INTERVALS
						: type.equals("values") ? ColorMap.TYPE_VALUES : ColorMap.TYPE_RAMP);
				map.setExtendedColors(Boolean.parseBoolean(cm.getAttribute("extended")));
				for (Element ee : children(cm, "ColorMapEntry")) {
					ColorMapEntry entry = sf.createColorMapEntry();
					entry.setColor(attribute(ee, "color"));
					entry.setOpacity(attribute(ee, "opacity"));
					entry.setQuantity(attribute(ee, "quantity"));
					entry.setLabel(ee.hasAttribute("label") ? ee.getAttribute("label") : null);
					map.addColorMapEntry(entry);
				}
				rs.setColorMap(map);
			}
			return rs;
		}
		return null;
	}

	/**
	 * Unlike GeoTools, only Mark elements are read here, and each mark takes the graphic's size;
	 * external graphics and rotation are ignored.
	 */
	private Graphic graphic(Element e) {
		Expression size = expression(child(e, "Size"));
		if (size == null) {
			size = ff.literal("6");
		}
		List<Mark> marks = new ArrayList<Mark>();
		for (Element m : children(e, "Mark")) {
			String wkn = text(m, "WellKnownName");
			marks.add(sf.createMark(ff.literal(wkn == null ? "square" : wkn), stroke(child(m, "Stroke")),
					fill(child(m, "Fill")), size));
		}
		Expression opacity = expression(child(e, "Opacity"));
		return sf.createGraphic(marks.toArray(new Mark[marks.size()]), opacity == null ? ff.literal("1.0")
				: opacity, size);
	}

	private Fill fill(Element e) {
		if (e == null) {
			return null;
		}
		return sf.createFill(css(e, "fill", "#808080"), css(e, "fill-opacity", "1.0"));
	}

	private Stroke stroke(Element e) {
		if (e == null) {
			return null;
		}
		return sf.createStroke(css(e, "stroke", "#000000"), css(e, "stroke-width", "1.0"), css(e,
				"stroke-opacity", "1.0"));
	}

	private Expression css(Element e, String name, String defaultValue) {
		for (Element p : children(e, null)) {
			if ((p.getLocalName().equals("CssParameter") || p.getLocalName().equals("SvgParameter"))
					&& p.getAttribute("name").equals(name)) {
				return expression(p);
			}
		}
		return ff.literal(defaultValue);
	}

	private Expression attribute(Element e, String name) {
		return e.hasAttribute(name) ? ff.literal(e.getAttribute(name)) : null;
	}

	/**
	 * The content of e: a property name when that is all it holds, else the literal text
	 * (including the text of ogc:Literal children).
	 */
	private Expression expression(Element e) {
		if (e == null) {
			return null;
		}
		Element property = child(e, "PropertyName");
		if (property != null && e.getTextContent().trim().equals(property.getTextContent().trim())) {
			return ff.property(property.getTextContent().trim());
		}
		// Unlike GeoTools, arithmetic and function elements are not parsed here: mixed content
		// becomes one literal of its trimmed text.
		return ff.literal(e.getTextContent().trim());
	}

	private Filter filter(Element e) {
		String name = e.getLocalName();
		List<Element> c = children(e, null);
		if (name.equals("And") || name.equals("Or")) {
			List<Filter> filters = new ArrayList<Filter>();
			for (Element child : c) {
				filters.add(filter(child));
			}
			return name.equals("And") ? ff.and(filters) : ff.or(filters);
		}
		if (name.equals("Not")) {
			return ff.not(filter(c.get(0)));
		}
		if (name.equals("PropertyIsBetween")) {
			return ff.between(expressionElement(c.get(0)), expressionElement(child(child(e, "LowerBoundary"), null)),
					expressionElement(child(child(e, "UpperBoundary"), null)));
		}
		if (name.equals("BBOX")) {
			String[] corners = child(child(e, "Box"), "coordinates").getTextContent().trim().split("[\\s,]+");
			return ff.bbox(expressionElement(c.get(0)), new Envelope(Double.parseDouble(corners[0]), Double
					.parseDouble(corners[2]), Double.parseDouble(corners[1]), Double.parseDouble(corners[3])));
		}
		Expression a = expressionElement(c.get(0));
		Expression b = expressionElement(c.get(1));
		if (name.equals("PropertyIsEqualTo")) {
			return ff.equals(a, b);
		}
		if (name.equals("PropertyIsLessThan")) {
			return ff.less(a, b);
		}
		if (name.equals("PropertyIsLessThanOrEqualTo")) {
			return ff.lessOrEqual(a, b);
		}
		if (name.equals("PropertyIsGreaterThan")) {
			return ff.greater(a, b);
		}
		if (name.equals("PropertyIsGreaterThanOrEqualTo")) {
			return ff.greaterOrEqual(a, b);
		}
		// Unlike GeoTools, operators such as PropertyIsLike, PropertyIsNull and FeatureId are not
		// supported. The exception reaches readXML, which logs it and stops, so this style and the
		// ones after it are dropped.
		throw new IllegalArgumentException("Unsupported filter " + name);
	}

	/** An expression element (ogc:PropertyName or ogc:Literal) read on its own. */
	private Expression expressionElement(Element e) {
		return e.getLocalName().equals("PropertyName") ? ff.property(e.getTextContent().trim()) : ff.literal(e
				.getTextContent().trim());
	}

	private static List<Element> children(Element e, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Element child(Element e, String localName) {
		List<Element> list = children(e, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element e, String localName) {
		Element c = child(e, localName);
		return c == null ? null : c.getTextContent().trim();
	}
}
