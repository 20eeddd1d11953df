/*
 * Adds getPeriod, which derives a period from an input value, to FragilityCurve.
 */
package ncsa.maeviz.fragilitycurves;

public interface PeriodFragilityCurve extends FragilityCurve {

    public double getPeriod(double value);

}
