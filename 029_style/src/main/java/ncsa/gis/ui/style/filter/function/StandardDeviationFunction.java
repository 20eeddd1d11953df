/*
 * Builds a RangedClassifier whose classes are each one standard deviation wide and centred on the
 * mean of the function's expression. evaluate accepts only a FeatureCollection and hands it to
 * calculate, which visits the collection four times in order: min, max, mean, then the deviation
 * around that mean. Any pass can end the work with null if the progress listener reports
 * cancellation. The outermost class bounds come from the global min and max, which calculate
 * stores in fields for getMin and getMax to read.
 */
package ncsa.gis.ui.style.filter.function;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.visitor.AverageVisitor;
import org.geotools.feature.visitor.CalcResult;
import org.geotools.feature.visitor.MaxVisitor;
import org.geotools.feature.visitor.MinVisitor;
import org.geotools.feature.visitor.StandardDeviationVisitor;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.util.NullProgressListener;

public class StandardDeviationFunction extends ClassificationFunction {
    
    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Set inside calculate before getMin and getMax run, so those helpers give correct outer
     * bounds only within the same calculate call.
     */
    double globalMin, globalMax;

    @Override
    public int getArgCount() {
        return 2;
    }
    
    public StandardDeviationFunction() {
        setName("StandardDeviation"); //$NON-NLS-1$
    }
    
    private Object calculate(FeatureCollection featureCollection) {
        try {
            MinVisitor minVisitor = new MinVisitor(getExpression());
            
            // Falls back to a no-op listener so the accepts calls and isCanceled checks below
            // never see a null listener.
            if (this.progress == null)
                this.progress = new NullProgressListener();

            featureCollection.accepts(minVisitor, progress);
            
            if(progress.isCanceled())
                return null;
            
            globalMin = minVisitor.getResult().toDouble();
            
            MaxVisitor maxVisitor = new MaxVisitor(getExpression());
            
            featureCollection.accepts(maxVisitor, progress);

            if(progress.isCanceled())
                return null;
            
            globalMax = maxVisitor.getResult().toDouble();
            
            int classes = getClasses();

            AverageVisitor averageVisitor = new AverageVisitor(this.getExpression());
            
            if (this.progress == null)
                this.progress = new NullProgressListener();
            
            featureCollection.accepts(averageVisitor, progress);
            
            if(progress.isCanceled())
                return null;
            
            CalcResult average = averageVisitor.getResult();
            
            // A missing mean gives no classifier instead of an exception.
            if(average == null) {
                return null;
            }
            
            double meanValue = average.toDouble();

            // The deviation visitor needs the mean from the previous pass, which is why the passes
            // must run in this order.
            StandardDeviationVisitor stdDevVisitor = new StandardDeviationVisitor(this.getExpression(), meanValue);
            
            featureCollection.accepts(stdDevVisitor, progress);
            
            if(progress.isCanceled())
                return null;
            
            CalcResult stdDev = stdDevVisitor.getResult();
            
            if(stdDev == null) {
                return null;
            }
            
            double standardDeviationValue = stdDev.toDouble();
            
            Double[] min = new Double[classes];
            Double[] max = new Double[classes];
            
            // Example with 4 classes, mean 10 and sigma 2: the ranges are [globalMin, 8], [8, 10],
            // [10, 12] and [12, globalMax].
            for (int i = 0; i < classes; i++) {
                
                min[i] = getMin(i, classes, meanValue, standardDeviationValue);
                max[i] = getMax(i, classes, meanValue, standardDeviationValue);
            }
            
            RangedClassifier classifier = new RangedClassifier(min, max);

            return classifier;            
            
        } catch (IOException e) {

            logger.error("StandardDeviationFunction calculate failed", e); //$NON-NLS-1$
        }

        return null;
    }

    @Override
    public Object evaluate(Object featureCollection) {
        
        // Any input that is not a feature collection yields null rather than a cast failure.
        if(!(featureCollection instanceof FeatureCollection))
            return null;
        
        return calculate((FeatureCollection)featureCollection);
    }
    
    
    /**
     * Index 0 takes the global minimum. Every other lower bound matches the upper bound of the
     * class before it, so the ranges touch. With 3 classes, the inner bounds fall at mean ± 0.5
     * sigma.
     */
    private Double getMin(int index, int classes, double meanValue, double sigma) {
        
        if (index > 0 && index < classes) {
            return new Double(meanValue - (classes/2.0 - index) * sigma);
        }
        
        return globalMin;
    }
    
    /**
     * Only the last index takes the global maximum, so the top class is open-ended up to the
     * largest value.
     */
    private Double getMax(int index, int classes, double meanValue, double sigma) {
        if (index >= 0 && index < classes - 1) {
            return new Double(meanValue - (classes/2.0 - 1.0 - index) * sigma);
        }
        
        return globalMax;
    }
}
