/*
 * Wraps eight features in a collection store, filters them by kind, and runs aggregate visitors
 * over the loss attribute.
 */
package org.geotools.data.collection;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.geotools.data.FeatureSource;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.visitor.AverageVisitor;
import org.geotools.feature.visitor.MaxVisitor;
import org.geotools.feature.visitor.MinVisitor;
import org.geotools.feature.visitor.StandardDeviationVisitor;
import org.geotools.feature.visitor.UniqueVisitor;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.filter.function.Collection_MedianFunction;
import org.junit.Test;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Expression;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

public class CollectionDataStoreVisitorTest {

	@Test
	public void storeFiltersItsCollectionAndVisitorsCalculate() throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("loss", Double.class),
				AttributeTypeFactory.newAttributeType("kind", String.class) }, "buildings");
		GeometryFactory gf = new GeometryFactory();
		FeatureCollection fc = FeatureCollections.newCollection();
		// Losses sum to 40, so the mean is 5. Squared deviations sum to 32, giving sqrt(32/8)=2.
		// The middle pair, 4 and 5, gives a median of 4.5.
		double[] losses = { 2, 4, 4, 4, 5, 5, 7, 9 };
		for (int i = 0; i < losses.length; i++) {
			fc.add(type.create(new Object[] { gf.createPoint(new Coordinate(i, i)), Double.valueOf(losses[i]), i % 2 == 0 ? "wood" : "steel" }));
		}
		CollectionDataStore store = new CollectionDataStore(fc);
		assertEquals("buildings", store.getTypeNames()[0]);
		FeatureSource source = store.getFeatureSource("buildings");
		FilterFactory ff = new FilterFactoryImpl();
		Expression loss = ff.property("loss");
		FeatureCollection wood = source.getFeatures(ff.equals(ff.property("kind"), ff.literal("wood")));
		assertEquals(4, wood.size());

		FeatureCollection all = source.getFeatures();
		MinVisitor min = new MinVisitor("loss");
		MaxVisitor max = new MaxVisitor(loss);
		AverageVisitor average = new AverageVisitor(loss);
		UniqueVisitor unique = new UniqueVisitor(ff.property("kind"));
		all.accepts(min, null);
		all.accepts(max, null);
		all.accepts(average, null);
		all.accepts(unique, null);
		assertEquals(2.0, min.getResult().toDouble(), 0);
		assertEquals(9.0, max.getResult().toDouble(), 0);
		assertEquals(5.0, average.getResult().toDouble(), 1e-12);
		StandardDeviationVisitor sd = new StandardDeviationVisitor(loss, average.getResult().toDouble());
		all.accepts(sd, null);
		assertEquals(2.0, sd.getResult().toDouble(), 1e-12);
		assertEquals(new HashSet(unique.getResult().toList()), new HashSet(java.util.Arrays.asList(new String[] { "wood", "steel" })));
		assertEquals(4.5, Collection_MedianFunction.calculateMedian(all, loss).toDouble(), 0);
		// An empty selection has no average.
		AverageVisitor none = new AverageVisitor(ff.property("missing"));
		all.accepts(none, null);
		assertEquals(null, none.getResult());
	}
}
