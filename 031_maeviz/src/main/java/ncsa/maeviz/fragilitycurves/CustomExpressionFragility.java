/*
 * Computes a fragility value from a user-written expression string. Each call writes variable
 * assignments in front of the expression and passes the whole text to CalcUtil.evaluate. The
 * expression is set only by initializeFromElement, which reads the attribute that asElement
 * writes, so it must run before any evaluation. Single-value calls go through the x/y form with y
 * fixed at 1.0, and any evaluation error is logged and returns NaN.
 */
package ncsa.maeviz.fragilitycurves;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import ncsa.gis.exceptions.ExpressionEvaluationException;
import ncsa.gis.util.CalcUtil;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CustomExpressionFragility implements UserFacing, FragilityCurve {
    private final Logger logger = Logger.getLogger(getClass());

    public final static String EXT_ID = "ncsa.maeviz.types.CustomExpressionFragility";


    private final String TAG_EXPRESSION = "expression";

    private String expression;

    public double getValueAtPoint(double xVal) {
        return getValueAtPoints(xVal, 1.0);
    }




    public double getValueAtPoints(Map<String,Double> map){
        String calcStr = "";
        for(String key : map.keySet()){
            Double value = map.get(key);
            // Each map entry adds a name=value; assignment ahead of the expression, e.g. {x=2.0}
            // gives "x=2.0;" and then the expression text.
            calcStr = calcStr + key + "=" + value + ";";
        }

        calcStr = calcStr + expression;

        double retVal = 0;

        try{
            retVal = CalcUtil.evaluate(calcStr);
        }
        catch(ExpressionEvaluationException e){
            logger.error("Could not evaluate fragility",e);
            retVal = Double.NaN;
        }

        return retVal;
    }
    
    public double getValueAtPoints(double xValue, double yValue) {
        // The pattern has no grouping and up to 21 fraction digits, so values print as plain
        // decimals, e.g. 1.0E-5 becomes 0.00001 and 1.0 becomes 1.
        NumberFormat formatter = new DecimalFormat(
                "##########.#####################");
        String x = formatter.format(xValue);
        String y = formatter.format(yValue);



        String calcStr = "x = " + x + "; y = " + y + "; " + expression;

        double retVal = 0;

        try{
            retVal = CalcUtil.evaluate(calcStr);
        }
        catch(ExpressionEvaluationException e){
            logger.error("Could not evaluate fragility",e);
            retVal = Double.NaN;
        }

        return retVal;

    }

    public Element asElement() {
        Element retVal = new DefaultElement(
                FragilityCurve.TAG_SELF);
        retVal.addAttribute(FragilityCurve.TAG_CURVE_TYPE,EXT_ID);
        retVal.addAttribute(TAG_EXPRESSION,expression);
        return retVal;
    }

    public void initializeFromElement(Element ele) {
        // If the attribute is missing, expression is left null.
        expression = ele.attributeValue(TAG_EXPRESSION);
    }



}
