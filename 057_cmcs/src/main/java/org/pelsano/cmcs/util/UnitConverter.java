/*
 * Converts a value between named units by multiplying it by a factor from a static table shared by
 * all instances, which the constructor fills the first time it finds the table empty.
 */
package org.pelsano.cmcs.util;

import java.util.Hashtable;

public class UnitConverter {

    public static final String DYNE_CM2 = "dyne/cm2";
    public static final String ATM = "atm";
    public static final String BAR = "bar";
    public static final String K = "K";
    protected static Hashtable mFactors = new Hashtable();

    public UnitConverter() {
        if ( mFactors.size() == 0 ) {
            mFactors.put(DYNE_CM2 + ATM, new Double("9.869232667160128E-07"));
            mFactors.put(ATM + DYNE_CM2, new Double("1013250.0000"));
            mFactors.put(DYNE_CM2 + BAR, new Double("1.0E-06"));
            mFactors.put(BAR + ATM, new Double("0.986923267"));
            mFactors.put(ATM + BAR, new Double("1.0132499997084372"));
        }
    }

    public double convert( String from, String to, double value ) throws InvalidUnitConversionException {
        // The product is narrowed to float, so the result has only float precision. For example,
        // 2.0 atm to bar is about 2.0265.
        float f = (float)(value * getConversionFactor(from, to));
        return f;
    }

    public double getConversionFactor( String from, String to ) throws InvalidUnitConversionException {

        // Keys are the two unit names joined with no separator, such as "atmbar". The table is
        // checked first; matching names with no entry, such as "K" to "K", give 1.0.
        Double ret = (Double)mFactors.get(from + to);
        if ( ret != null )
            return ret.doubleValue();
        else if ( from.equals(to) )
            return 1.0;
        else
            throw new InvalidUnitConversionException(from, to);
    }

}
