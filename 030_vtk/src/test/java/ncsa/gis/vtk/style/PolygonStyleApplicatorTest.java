package ncsa.gis.vtk.style;

import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.vtk.geometry.PolygonGeometry;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactoryFinder;
import org.junit.Test;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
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
		features.add(type.create(new Object[] { new GeometryFactory().toGeometry(new Envelope(-90.3, -89.6, 35.0, 35.4)) }));
		Style style = new SLDParser(StyleFactoryFinder.createStyleFactory(), RegionOfInterest.class
				.getResource("/gisStyles/gis-boundary_1.0.sld")).readXML()[0]; //$NON-NLS-1$

		PolygonGeometry geometry = new PolygonGeometry(features);
		geometry.draw();
		geometry.getStyleApplicator().applyStyle(style, features);
	}
}
