package ncsa.maeviz.fragilitycurves;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * The PeriodStandardFragilityCurve is a specialization of the StandardFragility
 * Curve that allows for a calculated period in addition to using the
 * intensity.
 */
public class PeriodStandardFragilityCurve extends StandardCurveFragility implements PeriodFragilityCurve {
    private final Logger logger = Logger.getLogger(getClass());
    
    public final static String ID = PeriodStandardFragilityCurve.class.getName();
    
    private static final String TAG_EQN_TYPE = "PeriodEqnType";
    private static final String TAG_EQN_PARAM0 = "PeriodParam0";
    private static final String TAG_EQN_PARAM1 = "PeriodParam1";
    private static final String TAG_EQN_PARAM2 = "PeriodParam2";

    protected int periodEqnType = 1;
    protected double periodParam0 = 0;
    protected double periodParam1 = 0;
    protected double periodParam2 = 0;

    public PeriodStandardFragilityCurve(){
        super();
    }

    /**
     * Calculates the period based on which equation was set.
     *
     * The equations are
     * 1: period = param0
     * 2: period = param0 * gridValue
     * 3: period = param1 * (param0*gridValue)^param2
     *
     * @param xValue this is the line/grid value.  It is used in the
     * equation if there is a covariance involved.
     *
     * @return The period calculated.
     */
    public double getPeriod(double xValue) {
        double retVal = 0;

        switch(periodEqnType){
            //period is a value no matter what the vulnerability says
            case 1:
                retVal = periodParam0;
                break;

            //This equation is to allow for flexibility if there are x number of parameters that
            //could change the spectral acceleration.  By entering this into equation
            //one the period will change based on the x values coming in.
            case 2:
                retVal = (periodParam0 * xValue);
                break;
            
            //This equation multiples some of the parameters together to
            //get the spectral acceleration.  It then raises that by
            //periodParam2.  if you multiply that by periodParam1 you get the
            //spectral acceleration.
            //Period = p1 * (p0*x)^p2
            case 3:
                // Example: p0 = 2, x = 0.5, p1 = 3, p2 = 2 gives 3 * (2 * 0.5)^2 = 3. A negative
                // base with a non-integer p2 gives NaN.
                retVal = periodParam1 * Math.pow((periodParam0 * xValue),periodParam2);
                break;
            // Any type other than 1, 2 or 3 behaves like type 1.
            default:
                retVal = periodParam0;
        }

        return retVal;
    }

    /**
     * Gets the value at xValue, yValue coordinates.  If a FragilitySolver exists
     * for the curve, that solver is used.  Otherwise an error is logged and 0
     * is returned.
     *
     * @param xValue
     * @param yValue
     * @return
     */
    public double getValueAtPoints(double xValue, double yValue) {
        // yValue is ignored. When the type maps to no solver, the result is 0 after logging.
        if(getSolver()!=null){
            // getValueAtPoint is virtual. A subclass override that calls back into this method
            // would recurse, so subclasses call super.getValueAtPoint instead.
            return getValueAtPoint(xValue);
        }
        else{
            logger.error("could not find solver");
        }
        return 0;
    }

    public double getPeriodParam1() {
        return periodParam1;
    }

    public void setPeriodParam1(double periodParam1) {
        this.periodParam1 = periodParam1;
    }

    public double getPeriodParam2() {
        return periodParam2;
    }

    public void setPeriodParam2(double periodParam2) {
        this.periodParam2 = periodParam2;
    }

    public int getPeriodEqnType() {
        return periodEqnType;
    }

    public void setPeriodEqnType(int periodEqnType) {
        this.periodEqnType = periodEqnType;
    }

    public double getPeriodParam0() {
        return periodParam0;
    }

    public void setPeriodParam0(double periodParam0) {
        this.periodParam0 = periodParam0;
    }

    @Override
    public Element asElement() {
        Element retVal = super.asElement();
        // Replaces any curve-type the parent element carries, so this class's ID identifies the
        // stored element.
        retVal.addAttribute(FragilityCurve.TAG_CURVE_TYPE,ID);

        // Period settings are stored as child elements, while the parent's median, beta and type
        // are attributes.
        retVal.addElement(TAG_EQN_TYPE).setText(Integer.toString(periodEqnType));

        retVal.addElement(TAG_EQN_PARAM0).setText(Double.toString(periodParam0));
        retVal.addElement(TAG_EQN_PARAM1).setText(Double.toString(periodParam1));

        retVal.addElement(TAG_EQN_PARAM2).setText(Double.toString(periodParam2));

        return retVal;
    }

    @Override
    public void initializeFromElement(Element ele) {
        // All four period child elements must be present. The equation type must parse as an int
        // and the parameters as doubles, otherwise parsing throws.
        super.initializeFromElement(ele);
        
        String txt = ele.element(TAG_EQN_TYPE).getText();
        if(txt != null){
            periodEqnType = Integer.parseInt(txt);
        }

        txt = ele.element(TAG_EQN_PARAM0).getText();
        if(txt != null){
            periodParam0 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_EQN_PARAM1).getText();
        if(txt != null){
            periodParam1 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_EQN_PARAM2).getText();
        if(txt != null){
            periodParam2 = Double.parseDouble(txt);
        }
    }
}
