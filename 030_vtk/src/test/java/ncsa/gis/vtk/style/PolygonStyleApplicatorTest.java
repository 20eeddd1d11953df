/*
 * Feeds a style and a feature collection to the style applicator of a PolygonGeometry. In each
 * test the geometry is drawn before the style is applied. Neither test asserts on the result: each
 * passes if no exception is thrown. The first uses an outline style read from a class-path SLD;
 * the second builds two filtered rules for multi-polygon features.
 */
package ncsa.gis.vtk.style;

import java.awt.Color;

import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.vtk.geometry.PolygonGeometry;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.styling.Rule;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.StyleFactoryFinder;
import org.junit.Test;
import org.opengis.filter.FilterFactory;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

/**
 * The 3D view of a scenario with a region of interest: the region's polygon is styled with the
 * outline style the region of interest ships.
 */
public class PolygonStyleApplicatorTest {

	@Test
	public void appliesRegionOfInterestStyle() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] { AttributeTypeFactory
				.newAttributeType("the_geom", Polygon.class) }, "region"); //$NON-NLS-1$ //$NON-NLS-2$
		FeatureCollection features = FeatureCollections.newCollection();
		// A single feature whose geometry is the rectangle of the given envelope.
		features.add(type.create(new Object[] { new GeometryFactory().toGeometry(new Envelope(-90.3, -89.6, 35.0, 35.4)) }));
		// The SLD is read from the class path next to RegionOfInterest. readXML returns every
		// style in the file, and the first is used.
		Style style = new SLDParser(StyleFactoryFinder.createStyleFactory(), RegionOfInterest.class
				.getResource("/gisStyles/gis-boundary_1.0.sld")).readXML()[0]; //$NON-NLS-1$

		PolygonGeometry geometry = new PolygonGeometry(features);
		geometry.draw();
		geometry.getStyleApplicator().applyStyle(style, features);
	}

	/**
	 * A polygon layer styled on the unique values tab, which gives each value a rule of its own,
	 * is shown in the 3D view.
	 */
	@Test
	public void appliesUniqueValueStyle() throws Exception {
		// The geometry is bound to MultiPolygon, and a string field "name" gives the rules
		// something to filter on.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", MultiPolygon.class),
				AttributeTypeFactory.newAttributeType("name", String.class) }, "blocks"); //$NON-NLS-1$ //$NON-NLS-2$
		GeometryFactory gf = new GeometryFactory();
		FeatureCollection features = FeatureCollections.newCollection();
		StyleBuilder sb = new StyleBuilder();
		// A null hint map gives the default filter factory.
		FilterFactory ff = CommonFactoryFinder.getFilterFactory(null);
		Rule[] rules = new Rule[2];
		// With i = 0 this makes name "a", a red unit square from x 0 to 1. With i = 1 it makes
		// name "b", a blue square from x 1 to 2. Each feature matches only its own rule.
		for (int i = 0; i < rules.length; i++) {
			String name = i == 0 ? "a" : "b"; //$NON-NLS-1$ //$NON-NLS-2$
			Polygon square = (Polygon) gf.toGeometry(new Envelope(i, i + 1, 0, 1));
			features.add(type.create(new Object[] { gf.createMultiPolygon(new Polygon[] { square }), name }));
			rules[i] = sb.createRule(sb.createPolygonSymbolizer(i == 0 ? Color.RED : Color.BLUE));
			rules[i].setFilter(ff.equals(ff.property("name"), ff.literal(name))); //$NON-NLS-1$
		}
		Style style = sb.createStyle();
		// Both rules go into one feature type style, the layout that the unique values tab
		// produces.
		style.addFeatureTypeStyle(sb.createFeatureTypeStyle("Feature", rules)); //$NON-NLS-1$

		PolygonGeometry geometry = new PolygonGeometry(features);
		geometry.draw();
		geometry.getStyleApplicator().applyStyle(style, features);
	}
}
