/*
 * Contract for fragility curves that are evaluated at one value, at an x/y pair or at named
 * variables, and stored as an XML element with a curve-type attribute.
 */
package ncsa.maeviz.fragilitycurves;

import java.util.Map;

import ncsa.tools.common.UserFacing;

public interface FragilityCurve extends UserFacing {
    public static final String TAG_CURVE_TYPE = "curve-type";
    public static final String EXT_PT = "ncsa.maeviz.fragilityTypes";    
    public static final String TAG_SELF = "fragility-curve";

    public double getValueAtPoint(double xVal);   
    public double getValueAtPoints(double xValue, double yValue);
    public double getValueAtPoints(Map<String,Double> map);
}
