package ncsa.gis.ui.style.filter.function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.FeatureVisitor;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.util.NullProgressListener;

/**
 * Classifies values so that each class holds about the same number of features. The sorted values
 * are cut into classes of n/classes values (class i starts at value index i*n/classes, rounded
 * down); a class runs from its first value up to the first value of the next class, and the last
 * class up to the maximum. For example 1, 2, 3, 4, 5, 6, 7, 8, 9, 100 in 3 classes give [1,4),
 * [4,7) and [7,100].
 */
public class QuantileFunction extends ClassificationFunction {

	private final Logger logger = Logger.getLogger(getClass());

	public QuantileFunction() {
		setName("Quantile"); //$NON-NLS-1$
	}

	private Object calculate(FeatureCollection featureCollection) {
		try {
			if (this.progress == null)
				this.progress = new NullProgressListener();

			// Features without a numeric value are left out.
			final List<Double> values = new ArrayList<Double>();
			featureCollection.accepts(new FeatureVisitor() {
				public void visit(Feature feature) {
					Object value = getExpression().evaluate(feature);
					if (value instanceof Number) {
						values.add(new Double(((Number) value).doubleValue()));
					} else if (value != null) {
						try {
							values.add(Double.valueOf(value.toString().trim()));
						} catch (NumberFormatException e) {
							// not a number
						}
					}
				}
			}, progress);
			if (progress.isCanceled())
				return null;
			if (values.isEmpty())
				return null;
			Collections.sort(values);

			int count = values.size();
			int classes = getClasses();
			Double[] mins = new Double[classes];
			Double[] maxs = new Double[classes];
			for (int i = 0; i < classes; i++) {
				// With fewer values than classes some classes start at the same value.
				mins[i] = values.get(Math.min(i * count / classes, count - 1));
				if (i == classes - 1) {
					maxs[i] = values.get(count - 1);
				} else {
					maxs[i] = values.get(Math.min((i + 1) * count / classes, count - 1));
				}
			}
			return new RangedClassifier(mins, maxs);

		} catch (IOException e) {
			logger.error("QuantileFunction calculate failed", e); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public Object evaluate(Object featureCollection) {
		if (!(featureCollection instanceof FeatureCollection))
			return null;

		return calculate((FeatureCollection) featureCollection);
	}
}
