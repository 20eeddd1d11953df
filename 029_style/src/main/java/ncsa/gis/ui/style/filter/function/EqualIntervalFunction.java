package ncsa.gis.ui.style.filter.function;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.MaxVisitor;
import org.geotools.feature.visitor.MinVisitor;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.util.NullProgressListener;

/**
 * Classifies values into bins of equal width between the data minimum and maximum. For example
 * the values 0 to 90 in 3 classes give [0,30), [30,60) and [60,90], the last bin taking the
 * maximum.
 */
public class EqualIntervalFunction extends ClassificationFunction {

	private final Logger logger = Logger.getLogger(getClass());

	public EqualIntervalFunction() {
		setName("EqualInterval"); //$NON-NLS-1$
	}

	private Object calculate(FeatureCollection featureCollection) {
		try {
			if (this.progress == null)
				this.progress = new NullProgressListener();

			MinVisitor minVisitor = new MinVisitor(getExpression());
			featureCollection.accepts(minVisitor, progress);
			if (progress.isCanceled())
				return null;
			double min = minVisitor.getResult().toDouble();

			MaxVisitor maxVisitor = new MaxVisitor(getExpression());
			featureCollection.accepts(maxVisitor, progress);
			if (progress.isCanceled())
				return null;
			double max = maxVisitor.getResult().toDouble();

			int classes = getClasses();
			double width = (max - min) / classes;

			Double[] mins = new Double[classes];
			Double[] maxs = new Double[classes];
			for (int i = 0; i < classes; i++) {
				mins[i] = new Double(min + i * width);
				// The last bound is the maximum itself, so rounding cannot leave it outside.
				maxs[i] = new Double(i == classes - 1 ? max : min + (i + 1) * width);
			}
			return new RangedClassifier(mins, maxs);

		} catch (IOException e) {
			logger.error("EqualIntervalFunction calculate failed", e); //$NON-NLS-1$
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
