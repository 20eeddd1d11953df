/*
 * Writes features to shapefiles in a temporary folder and reads them back through a fresh store,
 * checking attributes, nulls, a polygon hole, a quadtree box query and a transaction commit.
 */
package org.geotools.data.shapefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.filter.FilterFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

public class ShapefileRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeometryFactory gf = new GeometryFactory();

	private FeatureCollection features(FeatureType type, Object[][] rows) throws Exception {
		FeatureCollection fc = FeatureCollections.newCollection();
		for (int i = 0; i < rows.length; i++) {
			fc.add(type.create(rows[i]));
		}
		return fc;
	}

	private List read(File shp) throws Exception {
		FeatureCollection fc = new ShapefileDataStore(shp.toURI().toURL()).getFeatureSource().getFeatures();
		return new ArrayList(fc);
	}

	@Test
	public void pointsWithAttributesAreWrittenAndReadBack() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("geom", Point.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 12),
				AttributeTypeFactory.newAttributeType("floors", Integer.class),
				AttributeTypeFactory.newAttributeType("value", Double.class) }, "sites");
		File shp = new File(folder.getRoot(), "sites.shp");
		IndexedShapefileDataStore store = new IndexedShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureStore fs = (FeatureStore) store.getFeatureSource(store.getTypeNames()[0]);
		fs.addFeatures(features(type, new Object[][] {
				{ gf.createPoint(new Coordinate(-90.25, 38.5)), "Hospital", Integer.valueOf(3), Double.valueOf(1234.5678) },
				{ gf.createPoint(new Coordinate(-89.0, 37.0)), null, Integer.valueOf(-7), null } }));

		List back = read(shp);
		assertEquals(2, back.size());
		FeatureType schema = ((Feature) back.get(0)).getFeatureType();
		// The geometry column comes back named the_geom, although the written type called it geom.
		assertEquals("the_geom", schema.getAttributeType(0).getName());
		assertEquals(Point.class, schema.getDefaultGeometry().getBinding());
		Feature first = (Feature) back.get(0);
		assertEquals(new Coordinate(-90.25, 38.5), first.getDefaultGeometry().getCoordinate());
		assertEquals("Hospital", first.getAttribute("name"));
		assertEquals(Integer.valueOf(3), first.getAttribute("floors"));
		assertEquals(1234.5678, ((Double) first.getAttribute("value")).doubleValue(), 1e-9);
		Feature second = (Feature) back.get(1);
		assertEquals(Integer.valueOf(-7), second.getAttribute("floors"));
		assertEquals(null, second.getAttribute("value"));
		assertEquals(12, org.geotools.feature.FeatureTypes.getFieldLength(schema.getAttributeType("name")));
	}

	@Test
	public void polygonWithHoleKeepsRingsAndIndexedBoxQueryFindsIt() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("geom", Polygon.class),
				AttributeTypeFactory.newAttributeType("zone", String.class) }, "zones");
		// Shell given counter-clockwise and hole clockwise: the writer must turn both.
		LinearRing shell = gf.createLinearRing(new Coordinate[] { new Coordinate(0, 0), new Coordinate(10, 0),
				new Coordinate(10, 10), new Coordinate(0, 10), new Coordinate(0, 0) });
		LinearRing hole = gf.createLinearRing(new Coordinate[] { new Coordinate(2, 2), new Coordinate(2, 4),
				new Coordinate(4, 4), new Coordinate(4, 2), new Coordinate(2, 2) });
		Polygon withHole = gf.createPolygon(shell, new LinearRing[] { hole });
		Polygon far = (Polygon) gf.toGeometry(new Envelope(100, 101, 100, 101));
		File shp = new File(folder.getRoot(), "zones.shp");
		IndexedShapefileDataStore store = new IndexedShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		((FeatureStore) store.getFeatureSource("zones")).addFeatures(features(type, new Object[][] { { withHole, "A" }, { far, "B" } }));

		List back = read(shp);
		Geometry g = ((Feature) back.get(0)).getDefaultGeometry();
		assertTrue(g instanceof MultiPolygon);
		assertEquals(1, ((Polygon) g.getGeometryN(0)).getNumInteriorRing());
		assertTrue(g.equalsTopo(withHole));
		// A 10×10 shell minus a 2×2 hole gives 100 − 4 = 96.
		assertEquals(96.0, g.getArea(), 1e-9);

		assertFalse(store.isIndexed());
		store.buildQuadTree(4);
		assertTrue(store.isIndexed());
		FilterFactory2 ff = new FilterFactoryImpl();
		// Only the far square at 100–101 lies inside this box, so there is a single hit.
		Filter box = ff.bbox(ff.property("the_geom"), new Envelope(99, 102, 99, 102));
		FeatureCollection hits = store.getFeatureSource().getFeatures(box);
		assertEquals(1, hits.size());
		assertEquals("B", ((Feature) hits.iterator().next()).getAttribute("zone"));
	}

	@Test
	public void featuresAddedUnderATransactionAppearOnCommitAfterTheOldOnes() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("geom", Point.class),
				AttributeTypeFactory.newAttributeType("id", Integer.class) }, "pts");
		File shp = new File(folder.getRoot(), "pts.shp");
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureStore fs = (FeatureStore) store.getFeatureSource("pts");
		fs.addFeatures(features(type, new Object[][] { { gf.createPoint(new Coordinate(1, 1)), Integer.valueOf(1) } }));

		Transaction t = new DefaultTransaction();
		fs.setTransaction(t);
		fs.addFeatures(features(type, new Object[][] { { gf.createPoint(new Coordinate(2, 2)), Integer.valueOf(2) } }));
		// The addition is not committed yet, so a fresh read of the file still sees one feature.
		assertEquals(1, read(shp).size());
		t.commit();
		t.close();
		List back = read(shp);
		assertEquals(2, back.size());
		List ids = new ArrayList();
		for (Iterator i = back.iterator(); i.hasNext();) {
			ids.add(((Feature) i.next()).getAttribute("id"));
		}
		assertEquals("[1, 2]", ids.toString());
	}
}
