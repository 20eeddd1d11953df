/*
 * Evaluates filters, some built by the factory and some parsed from text, against two parcel
 * features with AREA 9 and 10.5.
 */
package org.geotools.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.filter.parser.ParseException;
import org.junit.Before;
import org.junit.Test;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

public class FilterEvaluationTest {

	private final FilterFactory2 ff = new FilterFactoryImpl();

	private FeatureType type;

	private Feature small, large;

	@Before
	public void setUp() throws Exception {
		type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("AREA", Double.class),
				AttributeTypeFactory.newAttributeType("NAME", String.class) }, "parcels");
		GeometryFactory gf = new GeometryFactory();
		small = type.create(new Object[] { gf.createPoint(new Coordinate(1, 1)), Double.valueOf(9), "San Jose" });
		large = type.create(new Object[] { gf.createPoint(new Coordinate(50, 50)), Double.valueOf(10.5), "Urbana" });
	}

	@Test
	public void comparisonsLogicAndBoxEvaluateOnFeatures() {
		// "10" as text must compare as the number 10, not as text ("9" > "10" as text).
		Filter big = ff.greaterOrEqual(ff.property("AREA"), ff.literal("10"));
		assertFalse(big.evaluate(small));
		assertTrue(big.evaluate(large));

		Filter box = ff.bbox(ff.property("the_geom"), new Envelope(0, 5, 0, 5));
		assertTrue(box.evaluate(small));
		assertFalse(box.evaluate(large));

		assertTrue(ff.or(Arrays.asList(new Filter[] { big, box })).evaluate(small));
		assertFalse(ff.and(big, box).evaluate(small));
		assertTrue(ff.not(box).evaluate(large));
		// The false flag makes the match ignore case, so "urbana" equals "Urbana"; the plain
		// equals on the next line does not.
		assertTrue(ff.equal(ff.property("NAME"), ff.literal("urbana"), false).evaluate(large));
		assertFalse(ff.equals(ff.property("NAME"), ff.literal("urbana")).evaluate(large));
		// A missing attribute is null, which no ordering passes.
		assertFalse(ff.less(ff.property("NOPE"), ff.literal(Integer.valueOf(1))).evaluate(small));
	}

	@Test
	public void filterTextRoundTripsThroughTheParser() throws Exception {
		FilterFactory old = FilterFactoryFinder.createFilterFactory();
		LogicFilter and = old.createLogicFilter(FilterType.LOGIC_AND);
		and.addFilter(ff.greater(ff.property("AREA"), ff.literal(Double.valueOf(9.5))));
		and.addFilter(ff.equals(ff.property("NAME"), ff.literal("Urbana")));
		// The filter page quotes each value of the filter's text before parsing it again.
		String text = and.toString().replaceAll("\\[ (.*?) (.*?) (.*?) \\]", "[$1 $2 \"$3\" ]");
		Filter parsed = (Filter) new ExpressionBuilder().parser(type, text);
		assertEquals(and.evaluate(large), parsed.evaluate(large));
		assertTrue(parsed.evaluate(large));
		assertFalse(parsed.evaluate(small));

		// San Jose matches "San%" and its AREA of 9 is not below 0, so only Urbana passes.
		Filter like = (Filter) new ExpressionBuilder().parser(type, "NOT (NAME Like \"San%\") or AREA < 0");
		assertTrue(like.evaluate(large));
		assertFalse(like.evaluate(small));
	}

	@Test(expected = ParseException.class)
	public void unbalancedFilterTextIsAParseError() throws Exception {
		new ExpressionBuilder().parser(type, "[AREA > \"1\"");
	}
}
