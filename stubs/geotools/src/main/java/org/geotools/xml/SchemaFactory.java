/* Stand-in for GeoTools 2.4's org.geotools.xml.SchemaFactory, written from this program's callers. */
package org.geotools.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.geotools.xml.schema.ComplexType;
import org.geotools.xml.schema.Element;
import org.geotools.xml.schema.Facet;
import org.geotools.xml.schema.Schema;
import org.geotools.xml.schema.SimpleType;
import org.geotools.xml.schema.Type;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Reads an XML schema (XSD) document: its named complex types, with their element declarations. The
 * elements of a complex type are those declared in its own content; the content of a base type it
 * extends (such as gml:AbstractFeatureType) is not inherited. XML Schema built-in types and GML
 * geometry property types map to Java and JTS classes. Includes and imports are not followed.
 */
public class SchemaFactory {

	private static final Map<String, Class> BUILT_INS = new HashMap<String, Class>();
	static {
		for (String s : new String[] { "string", "normalizedString", "token", "anyURI", "ID", "IDREF", "NCName",
				"Name", "QName", "language" }) {
			BUILT_INS.put(s, String.class);
		}
		BUILT_INS.put("boolean", Boolean.class);
		BUILT_INS.put("float", Float.class);
		BUILT_INS.put("double", Double.class);
		BUILT_INS.put("decimal", Double.class);
		for (String s : new String[] { "int", "integer", "nonNegativeInteger", "positiveInteger",
				"nonPositiveInteger", "negativeInteger", "unsignedShort" }) {
			BUILT_INS.put(s, Integer.class);
		}
		BUILT_INS.put("long", Long.class);
		BUILT_INS.put("unsignedInt", Long.class);
		BUILT_INS.put("short", Short.class);
		BUILT_INS.put("byte", Byte.class);
		BUILT_INS.put("date", Date.class);
		BUILT_INS.put("dateTime", Date.class);
		BUILT_INS.put("PointPropertyType", Point.class);
		BUILT_INS.put("MultiPointPropertyType", MultiPoint.class);
		BUILT_INS.put("LineStringPropertyType", LineString.class);
		BUILT_INS.put("MultiLineStringPropertyType", MultiLineString.class);
		BUILT_INS.put("PolygonPropertyType", Polygon.class);
		BUILT_INS.put("MultiPolygonPropertyType", MultiPolygon.class);
		BUILT_INS.put("GeometryPropertyType", Geometry.class);
		BUILT_INS.put("GeometryAssociationType", Geometry.class);
		BUILT_INS.put("MultiGeometryPropertyType", GeometryCollection.class);
	}

	private SchemaFactory() {
	}

	/**
	 * Reads the schema in the stream; location is where it came from.
	 */
	public static Schema getInstance(URI location, InputStream in) throws SAXException {
		// Each call parses the given stream anew and keeps no schema between calls, whereas the
		// GeoTools factory caches the schemas it has parsed, keyed by namespace.
		org.w3c.dom.Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputSource source = new InputSource(in);
			source.setSystemId(location.toString());
			doc = f.newDocumentBuilder().parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} catch (IOException e) {
			throw new SAXException("Cannot read the schema " + location, e);
		}
		return new Reader(doc.getDocumentElement()).schema;
	}

	/** Reads one schema document, resolving type names against its own named types. */
	private static class Reader {
		final SchemaImpl schema = new SchemaImpl();
		final String targetNamespace;
		final Map<String, org.w3c.dom.Element> namedTypes = new HashMap<String, org.w3c.dom.Element>();
		final Map<String, org.w3c.dom.Element> namedElements = new HashMap<String, org.w3c.dom.Element>();
		final Map<org.w3c.dom.Element, Type> done = new HashMap<org.w3c.dom.Element, Type>();

		Reader(org.w3c.dom.Element root) {
			targetNamespace = root.getAttribute("targetNamespace");
			for (org.w3c.dom.Element e : children(root)) {
				if (e.getLocalName().equals("complexType") || e.getLocalName().equals("simpleType")) {
					namedTypes.put(e.getAttribute("name"), e);
				} else if (e.getLocalName().equals("element")) {
					namedElements.put(e.getAttribute("name"), e);
				}
			}
			for (org.w3c.dom.Element e : children(root)) {
				if (e.getLocalName().equals("complexType")) {
					schema.complexTypes.add((ComplexType) type(e));
				}
			}
		}

		/** The type declared by a complexType or simpleType element. */
		Type type(org.w3c.dom.Element decl) {
			Type t = done.get(decl);
			if (t != null) {
				return t;
			}
			String name = decl.getAttribute("name");
			if (decl.getLocalName().equals("complexType")) {
				ComplexTypeImpl c = new ComplexTypeImpl(name);
				done.put(decl, c);
				collectElements(decl, c.children);
				return c;
			}
			SimpleTypeImpl s = new SimpleTypeImpl(name);
			done.put(decl, s);
			for (org.w3c.dom.Element d : children(decl)) {
				if (d.getLocalName().equals("restriction")) {
					s.childType = SimpleType.RESTRICTION;
					Type base = d.hasAttribute("base") ? reference(d, d.getAttribute("base")) : null;
					s.instanceType = base == null ? String.class : base.getInstanceType();
					for (org.w3c.dom.Element facet : children(d)) {
						if (facet.hasAttribute("value")) {
							s.facets.add(new FacetImpl(facet.getLocalName(), facet.getAttribute("value")));
						}
					}
				} else if (d.getLocalName().equals("list")) {
					s.childType = SimpleType.LIST;
					s.instanceType = List.class;
				} else if (d.getLocalName().equals("union")) {
					s.childType = SimpleType.UNION;
				}
			}
			return s;
		}

		/** The element declarations of a complex type's content, depth first. */
		void collectElements(org.w3c.dom.Element node, List<Element> into) {
			for (org.w3c.dom.Element e : children(node)) {
				if (e.getLocalName().equals("element")) {
					into.add(element(e));
				} else if (!e.getLocalName().equals("attribute") && !e.getLocalName().equals("annotation")) {
					collectElements(e, into);
				}
			}
		}

		Element element(org.w3c.dom.Element decl) {
			ElementImpl el = new ElementImpl();
			org.w3c.dom.Element typed = decl;
			if (decl.hasAttribute("ref")) {
				String ref = decl.getAttribute("ref");
				el.name = ref.substring(ref.indexOf(':') + 1);
				org.w3c.dom.Element global = namedElements.get(el.name);
				typed = global != null && inOwnNamespace(decl, ref) ? global : null;
				// A ref to an element of another namespace, or to one not declared in this
				// document, gets a placeholder type bound to Object; GeoTools would instead take
				// the type from the declaration in the imported schema.
				if (typed == null) {
					el.type = new TypeImpl(el.name, Object.class);
				}
			} else {
				el.name = decl.getAttribute("name");
			}
			if (typed != null) {
				if (typed.hasAttribute("type")) {
					el.type = reference(typed, typed.getAttribute("type"));
				} else {
					for (org.w3c.dom.Element inline : children(typed)) {
						if (inline.getLocalName().endsWith("Type")) {
							el.type = type(inline);
						}
					}
				}
				el.nillable = Boolean.parseBoolean(typed.getAttribute("nillable"));
			}
			if (el.type == null) {
				el.type = new TypeImpl("anyType", Object.class);
			}
			el.minOccurs = decl.hasAttribute("minOccurs") ? Integer.parseInt(decl.getAttribute("minOccurs")) : 1;
			return el;
		}

		/** The type a qualified name (such as "xs:string" or "gml:PointPropertyType") names. */
		Type reference(org.w3c.dom.Element context, String qname) {
			String local = qname.substring(qname.indexOf(':') + 1);
			if (inOwnNamespace(context, qname) && namedTypes.containsKey(local)) {
				return type(namedTypes.get(local));
			}
			Class c = BUILT_INS.get(local);
			return new TypeImpl(local, c == null ? Object.class : c);
		}

		boolean inOwnNamespace(org.w3c.dom.Element context, String qname) {
			String ns = namespace(context, qname);
			return ns == null || ns.equals(targetNamespace);
		}

		static String namespace(org.w3c.dom.Element context, String qname) {
			int colon = qname.indexOf(':');
			return context.lookupNamespaceURI(colon < 0 ? null : qname.substring(0, colon));
		}
	}

	private static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
		List<org.w3c.dom.Element> list = new ArrayList<org.w3c.dom.Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				list.add((org.w3c.dom.Element) n);
			}
		}
		return list;
	}

	private static class SchemaImpl implements Schema {
		final List<ComplexType> complexTypes = new ArrayList<ComplexType>();

		public ComplexType[] getComplexTypes() {
			return complexTypes.toArray(new ComplexType[complexTypes.size()]);
		}
	}

	private static class TypeImpl implements Type {
		final String name;
		Class instanceType;

		TypeImpl(String name, Class instanceType) {
			this.name = name;
			this.instanceType = instanceType;
		}

		public String getName() {
			return name;
		}

		public Class getInstanceType() {
			return instanceType;
		}

		public String toString() {
			return name;
		}
	}

	private static class ComplexTypeImpl extends TypeImpl implements ComplexType {
		final List<Element> children = new ArrayList<Element>();

		ComplexTypeImpl(String name) {
			super(name, Object.class);
		}

		public Element[] getChildElements() {
			return children.toArray(new Element[children.size()]);
		}

		public Element findChildElement(String name) {
			for (Element e : children) {
				if (e.getName().equals(name)) {
					return e;
				}
			}
			return null;
		}
	}

	private static class SimpleTypeImpl extends TypeImpl implements SimpleType {
		int childType = RESTRICTION;
		final List<Facet> facets = new ArrayList<Facet>();

		SimpleTypeImpl(String name) {
			super(name, String.class);
		}

		public int getChildType() {
			return childType;
		}

		public Facet[] getFacets() {
			return facets.toArray(new Facet[facets.size()]);
		}
	}

	private static class FacetImpl implements Facet {
		final String facetType;
		final String value;

		FacetImpl(String facetType, String value) {
			this.facetType = facetType;
			this.value = value;
		}

		public String getFacetType() {
			return facetType;
		}

		public String getValue() {
			return value;
		}
	}

	private static class ElementImpl implements Element {
		String name;
		Type type;
		int minOccurs;
		boolean nillable;

		public String getName() {
			return name;
		}

		public Type getType() {
			return type;
		}

		public int getMinOccurs() {
			return minOccurs;
		}

		public boolean isNillable() {
			return nillable;
		}
	}
}
