/* Stand-in for GeoTools 2.4's org.geotools.xml.gml.GMLComplexTypes, written from this program's callers. */
package org.geotools.xml.gml;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.SchemaException;
import org.geotools.xml.schema.ComplexType;
import org.geotools.xml.schema.Element;
import org.geotools.xml.schema.Facet;
import org.geotools.xml.schema.SimpleType;
import org.xml.sax.SAXException;

/**
 * Builds feature types from GML feature schemas.
 */
public final class GMLComplexTypes {

	private GMLComplexTypes() {
	}

	/**
	 * A feature type named after the complex type, with one attribute per child element, bound to
	 * the Java class of the element's type. An element is nillable when it is declared so or may be
	 * absent; a string restricted by maxLength keeps that length.
	 */
	public static FeatureType createFeatureType(ComplexType type) throws SAXException {
		List<AttributeType> attributes = new ArrayList<AttributeType>();
		for (Element e : type.getChildElements()) {
			boolean nillable = e.isNillable() || e.getMinOccurs() == 0;
			int length = -1;
			if (e.getType() instanceof SimpleType) {
				for (Facet f : ((SimpleType) e.getType()).getFacets()) {
					if (f.getFacetType().equals("maxLength") || f.getFacetType().equals("length")) {
						length = Integer.parseInt(f.getValue());
					}
				}
			}
			Class binding = e.getType().getInstanceType();
			attributes.add(length < 0 ? AttributeTypeFactory.newAttributeType(e.getName(), binding, nillable)
					: AttributeTypeFactory.newAttributeType(e.getName(), binding, nillable, length));
		}
		try {
			return FeatureTypeBuilder.newFeatureType(attributes.toArray(new AttributeType[attributes.size()]), type
					.getName());
		} catch (SchemaException e) {
			throw new SAXException("Cannot build a feature type from " + type.getName(), e);
		}
	}
}
