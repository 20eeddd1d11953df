/*
 * Builds ten in-memory features with one Double attribute, "value", and classifies them into 3
 * classes. Each bound of the RangedClassifier that comes back is compared with the expected
 * numbers to within 1e-9. The values are added out of order, so the quantile method has to sort
 * them itself.
 */
package ncsa.gis.ui.style.filter.function;

import static org.junit.Assert.assertEquals;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.function.RangedClassifier;
import org.junit.Test;

/**
 * Class breaks of the range editor's classification methods on 1, 2, ..., 9 and 100, in 3 classes.
 */
public class ClassificationFunctionTest {

	/**
	 * From a minimum of 1 the classes start at 1, 34 and 67. The last class ends at the data
	 * maximum, 100, rather than at a computed bound.
	 */
	@Test
	public void equalIntervalBreaksAreEquallyWide() throws Exception {
		// (100 - 1) / 3 = 33 wide
		assertBreaks(new EqualIntervalFunction(), new double[] { 1, 34, 67 }, new double[] { 34, 67, 100 });
	}

	/**
	 * Sorted, the values are 1 to 9 and then 100, so the starts at indexes 0, 3 and 6 are 1, 4 and
	 * 7. Each class ends where the next begins, and the last ends at 100.
	 */
	@Test
	public void quantileBreaksHoldEqualCounts() throws Exception {
		// 10 values: classes start at the values of index 0, 10/3 = 3 and 20/3 = 6
		assertBreaks(new QuantileFunction(), new double[] { 1, 4, 7 }, new double[] { 4, 7, 100 });
	}

	private static void assertBreaks(ClassificationFunction function, double[] min, double[] max) throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(
				new AttributeType[] { AttributeTypeFactory.newAttributeType("value", Double.class) }, "values");
		FeatureCollection features = FeatureCollections.newCollection();
		for (double v : new double[] { 5, 1, 9, 2, 100, 3, 8, 4, 7, 6 })
			features.add(type.create(new Object[] { new Double(v) }));

		// evaluate reads both the class count and the expression, so both are set first.
		function.setClasses(3);
		function.setExpression(new AttributeExpressionImpl("value"));
		// evaluate returns null on failure, and the size check below would then throw.
		RangedClassifier classifier = (RangedClassifier) function.evaluate(features);

		assertEquals(3, classifier.getSize());
		for (int i = 0; i < 3; i++) {
			assertEquals(min[i], ((Number) classifier.getMin(i)).doubleValue(), 1e-9);
			assertEquals(max[i], ((Number) classifier.getMax(i)).doubleValue(), 1e-9);
		}
	}
}
