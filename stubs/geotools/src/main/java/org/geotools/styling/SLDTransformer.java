/* Stand-in for GeoTools 2.4's org.geotools.styling.SLDTransformer, written from this program's callers. */
package org.geotools.styling;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opengis.filter.And;
import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.BinaryLogicOperator;
import org.opengis.filter.Filter;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a style as an SLD 1.0 UserStyle document. CSS parameters and colour map attributes hold
 * literal values as text; other expressions are written as ogc:Literal or ogc:PropertyName.
 */
public class SLDTransformer {

	static final String SLD = "http://www.opengis.net/sld";
	static final String OGC = "http://www.opengis.net/ogc";
	static final String GML = "http://www.opengis.net/gml";
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private int indentation = 0;

	public void setIndentation(int indentation) {
		this.indentation = indentation;
	}

	public String transform(Style style) throws TransformerException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new TransformerException(e);
		}
		Element root = doc.createElementNS(SLD, "sld:UserStyle");
		root.setAttributeNS(XMLNS, "xmlns:sld", SLD);
		root.setAttributeNS(XMLNS, "xmlns:ogc", OGC);
		root.setAttributeNS(XMLNS, "xmlns:gml", GML);
		doc.appendChild(root);
		text(root, "Name", style.getName());
		text(root, "Title", style.getTitle());
		for (FeatureTypeStyle fts : style.getFeatureTypeStyles()) {
			encode(root, fts);
		}

		StringWriter out = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		if (indentation > 0) {
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indentation));
		}
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	private void encode(Element parent, FeatureTypeStyle fts) {
		Element e = sld(parent, "FeatureTypeStyle");
		text(e, "Name", fts.getName());
		text(e, "Title", fts.getTitle());
		text(e, "FeatureTypeName", fts.getFeatureTypeName());
		for (String id : fts.getSemanticTypeIdentifiers()) {
			text(e, "SemanticTypeIdentifier", id);
		}
		for (Rule rule : fts.getRules()) {
			Element r = sld(e, "Rule");
			text(r, "Name", rule.getName());
			text(r, "Title", rule.getTitle());
			if (rule.getFilter() != null && rule.getFilter() != Filter.INCLUDE) {
				filter(ogc(r, "Filter"), rule.getFilter());
			}
			for (Symbolizer s : rule.getSymbolizers()) {
				encode(r, s);
			}
		}
	}

	private void encode(Element parent, Symbolizer s) {
		Element e;
		if (s instanceof PointSymbolizer) {
			e = symbolizer(parent, "PointSymbolizer", s);
			// Unlike GeoTools, external graphics and rotation are not written; only marks, opacity
			// and size are.
			Graphic g = ((PointSymbolizer) s).getGraphic();
			if (g != null) {
				Element ge = sld(e, "Graphic");
				for (Mark m : g.getMarks()) {
					Element me = sld(ge, "Mark");
					if (m.getWellKnownName() != null) {
						text(me, "WellKnownName", m.getWellKnownName().toString());
					}
					fill(me, m.getFill());
					stroke(me, m.getStroke());
				}
				expression(ge, "Opacity", g.getOpacity());
				expression(ge, "Size", g.getSize());
			}
		} else if (s instanceof LineSymbolizer) {
			e = symbolizer(parent, "LineSymbolizer", s);
			stroke(e, ((LineSymbolizer) s).getStroke());
		} else if (s instanceof PolygonSymbolizer) {
			e = symbolizer(parent, "PolygonSymbolizer", s);
			fill(e, ((PolygonSymbolizer) s).getFill());
			stroke(e, ((PolygonSymbolizer) s).getStroke());
		} else if (s instanceof TextSymbolizer) {
			e = symbolizer(parent, "TextSymbolizer", s);
			expression(e, "Label", ((TextSymbolizer) s).getLabel());
			// Unlike GeoTools, font, halo and label placement are not written.
			fill(e, ((TextSymbolizer) s).getFill());
		} else if (s instanceof RasterSymbolizer) {
			RasterSymbolizer rs = (RasterSymbolizer) s;
			// Unlike GeoTools, only opacity, the gray channel and the colour map are written here;
			// RGB channels, contrast enhancement, shaded relief and overlap behaviour are left
			// out.
			e = symbolizer(parent, "RasterSymbolizer", s);
			expression(e, "Opacity", rs.getOpacity());
			if (rs.getChannelSelection() != null) {
				Element cs = sld(e, "ChannelSelection");
				SelectedChannelType gray = rs.getChannelSelection().getGrayChannel();
				if (gray != null) {
					text(sld(cs, "GrayChannel"), "SourceChannelName", gray.getChannelName());
				}
			}
			ColorMap cm = rs.getColorMap();
			if (cm != null) {
				Element ce = sld(e, "ColorMap");
				ce.setAttribute("type", cm.getType() == ColorMap.TYPE_INTERVALS ? "intervals"
						: cm.getType() == ColorMap.TYPE_VALUES ? "values" : "ramp");
				ce.setAttribute("extended", String.valueOf(cm.getExtendedColors()));
				for (ColorMapEntry entry : cm.getColorMapEntries()) {
					Element ee = sld(ce, "ColorMapEntry");
					attribute(ee, "color", entry.getColor());
					attribute(ee, "opacity", entry.getOpacity());
					attribute(ee, "quantity", entry.getQuantity());
					if (entry.getLabel() != null) {
						ee.setAttribute("label", entry.getLabel());
					}
				}
			}
		} else {
			throw new IllegalArgumentException("No SLD encoding for " + s);
		}
	}

	private Element symbolizer(Element parent, String name, Symbolizer s) {
		Element e = sld(parent, name);
		if (s.getGeometryPropertyName() != null) {
			ogc(sld(e, "Geometry"), "PropertyName").setTextContent(s.getGeometryPropertyName());
		}
		return e;
	}

	private void fill(Element parent, Fill fill) {
		if (fill != null) {
			Element e = sld(parent, "Fill");
			css(e, "fill", fill.getColor());
			css(e, "fill-opacity", fill.getOpacity());
		}
	}

	private void stroke(Element parent, Stroke stroke) {
		if (stroke != null) {
			Element e = sld(parent, "Stroke");
			css(e, "stroke", stroke.getColor());
			css(e, "stroke-width", stroke.getWidth());
			css(e, "stroke-opacity", stroke.getOpacity());
		}
	}

	private void css(Element parent, String name, Expression value) {
		if (value != null) {
			Element e = sld(parent, "CssParameter");
			e.setAttribute("name", name);
			if (value instanceof Literal) {
				e.setTextContent(String.valueOf(((Literal) value).getValue()));
			} else {
				expression(e, value);
			}
		}
	}

	private void attribute(Element e, String name, Expression value) {
		if (value != null) {
			e.setAttribute(name, value.toString());
		}
	}

	private void expression(Element parent, String name, Expression value) {
		if (value != null) {
			expression(sld(parent, name), value);
		}
	}

	private void expression(Element parent, Expression value) {
		if (value instanceof PropertyName) {
			ogc(parent, "PropertyName").setTextContent(((PropertyName) value).getPropertyName());
		} else if (value instanceof Literal) {
			ogc(parent, "Literal").setTextContent(String.valueOf(((Literal) value).getValue()));
		} else {
			// Unlike GeoTools, which also writes arithmetic and function expressions, anything
			// other than a property name or a literal throws IllegalArgumentException here.
			throw new IllegalArgumentException("No SLD encoding for expression " + value);
		}
	}

	private void filter(Element parent, Filter f) {
		// Unlike GeoTools, only these comparisons, PropertyIsBetween, And, Or, Not and BBOX are
		// written. Other filters, such as PropertyIsLike, PropertyIsNull, feature ids and other
		// spatial operators, throw IllegalArgumentException.
		if (f instanceof BinaryComparisonOperator) {
			BinaryComparisonOperator c = (BinaryComparisonOperator) f;
			Element e = ogc(parent, f instanceof PropertyIsEqualTo ? "PropertyIsEqualTo"
					: f instanceof PropertyIsLessThan ? "PropertyIsLessThan"
					: f instanceof PropertyIsLessThanOrEqualTo ? "PropertyIsLessThanOrEqualTo"
					: f instanceof PropertyIsGreaterThan ? "PropertyIsGreaterThan"
					: f instanceof PropertyIsGreaterThanOrEqualTo ? "PropertyIsGreaterThanOrEqualTo"
					: unsupported(f));
			expression(e, c.getExpression1());
			expression(e, c.getExpression2());
		} else if (f instanceof PropertyIsBetween) {
			PropertyIsBetween b = (PropertyIsBetween) f;
			Element e = ogc(parent, "PropertyIsBetween");
			expression(e, b.getExpression());
			expression(ogc(e, "LowerBoundary"), b.getLowerBoundary());
			expression(ogc(e, "UpperBoundary"), b.getUpperBoundary());
		} else if (f instanceof And || f instanceof Or) {
			Element e = ogc(parent, f instanceof And ? "And" : "Or");
			for (Object child : (List<?>) ((BinaryLogicOperator) f).getChildren()) {
				filter(e, (Filter) child);
			}
		} else if (f instanceof Not) {
			filter(ogc(parent, "Not"), ((Not) f).getFilter());
		} else if (f instanceof BBOX) {
			BBOX b = (BBOX) f;
			Element e = ogc(parent, "BBOX");
			ogc(e, "PropertyName").setTextContent(b.getPropertyName());
			Element box = parent.getOwnerDocument().createElementNS(GML, "gml:Box");
			e.appendChild(box);
			Element coords = parent.getOwnerDocument().createElementNS(GML, "gml:coordinates");
			box.appendChild(coords);
			coords.setTextContent(b.getMinX() + "," + b.getMinY() + " " + b.getMaxX() + "," + b.getMaxY());
		} else {
			unsupported(f);
		}
	}

	private static String unsupported(Filter f) {
		throw new IllegalArgumentException("No SLD encoding for filter " + f);
	}

	private static Element sld(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(SLD, "sld:" + name);
		parent.appendChild(e);
		return e;
	}

	private static Element ogc(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(OGC, "ogc:" + name);
		parent.appendChild(e);
		return e;
	}

	private static void text(Element parent, String name, String value) {
		if (value != null) {
			sld(parent, name).setTextContent(value);
		}
	}
}
