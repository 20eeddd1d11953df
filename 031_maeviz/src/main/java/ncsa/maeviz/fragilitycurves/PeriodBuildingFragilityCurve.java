/*
 * Adds six building parameters to the period-based standard curve and evaluates them with building
 * solvers chosen by period. getValueAtPoints first asks the inherited getSolver. A standard,
 * normal or log-normal type goes straight to the median/beta calculation and ignores both the
 * period and the six parameters. Any other type uses yValue as the period to pick the low-period
 * or high-period solver. asElement and initializeFromElement add one child element per parameter
 * to the parent's XML, so both must use the same tag names.
 */
package ncsa.maeviz.fragilitycurves;

import ncsa.maeviz.solvers.BuildingHighPeriodSolver;
import ncsa.maeviz.solvers.BuildingLowPeriodSolver;
import ncsa.maeviz.solvers.ComplexFragilitySolver;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * This is a specialization of the PeriodStandardFragility Curve
 * The building has 6 parameters that it uses (besides the Period
 * calculations.
 * It also has 2 types of solvers that can be used depending on the
 * period returned (Low and High). This is specified by the constant
 * PERIOD_NORMAL
 */
public class PeriodBuildingFragilityCurve extends PeriodStandardFragilityCurve implements PeriodFragilityCurve {
    private final Logger logger = Logger.getLogger(getClass());    

    public final static String ID = PeriodBuildingFragilityCurve.class.getName();

    private static final String TAG_FS_PARAM0 = "FSParam0";
    private static final String TAG_FS_PARAM1 = "FSParam1";
    private static final String TAG_FS_PARAM2 = "FSParam2";
    private static final String TAG_FS_PARAM3 = "FSParam3";
    private static final String TAG_FS_PARAM4 = "FSParam4";
    private static final String TAG_FS_PARAM5 = "FSParam5";

    public static final String PERIOD_NORMAL = "PeriodBasedNormal";
    
    /**
     * These stay zero until set or read from XML, and only the PERIOD_NORMAL path passes them to a
     * solver.
     */
    protected double FSParam0 = 0;
    protected double FSParam1 = 0;
    protected double FSParam2 = 0;
    protected double FSParam3 = 0;
    protected double FSParam4 = 0;
    protected double FSParam5 = 0;

    public PeriodBuildingFragilityCurve(){
        super();
    }

    public double getValueAtPoints(double xValue, double yValue) {

        ComplexFragilitySolver solver = null;
        // A recognised standard type takes priority even when the building fields are set, because
        // getSolver returns null only for other types.
        if(getSolver()!=null){
            // use the standard solver directly; the overridden getValueAtPoint would recurse
            return super.getValueAtPoint(xValue);
        }
        else{
            solver = getComplexSolver(xValue, yValue);
            // getComplexSolver returns null for any type other than null or PERIOD_NORMAL, so the
            // caller gets NaN and a warning.
            if (solver == null) {
                logger.warn("No solver found for type: " + type);
                return Double.NaN;
            }
            // yValue is passed as the period next to xValue, and the parameters follow in index
            // order 0 to 5.
            return solver.getValue(xValue, yValue, FSParam0, FSParam1, FSParam2, FSParam3,
                    FSParam4, FSParam5);
        }

    }

    /**
     * The period always comes from getPeriod(3.0), so for equation types 2 and 3 it does not
     * depend on xValue; e.g. type 2 with periodParam0 0.1 gives a period of 0.3 for every xValue.
     */
    public double getValueAtPoint(double xValue) {
        return getValueAtPoints(xValue,getPeriod(3.0));
    }

    private ComplexFragilitySolver getComplexSolver(double xValue,
            double yValue) {
        ComplexFragilitySolver retVal = null;

        // A null type is handled like PERIOD_NORMAL, and the comparison ignores case.
        if(type != null){
            if(type.equalsIgnoreCase(PERIOD_NORMAL) == false){
                return null;
            }
        }

        // A period exactly equal to CUTOFF_PERIOD goes to the high-period solver, because only
        // strictly smaller periods use the low-period one.
        if(yValue < BuildingLowPeriodSolver.CUTOFF_PERIOD){
            retVal = new BuildingLowPeriodSolver();
        }
        else{
            retVal = new BuildingHighPeriodSolver();
        }

        return retVal;
    }

    public double getFSParam0() {
        return FSParam0;
    }


    public void setFSParam0(double paramF) {
        FSParam0 = paramF;
    }


    public double getFSParam1() {
        return FSParam1;
    }


    public void setFSParam1(double paramF) {
        FSParam1 = paramF;
    }


    public double getFSParam2() {
        return FSParam2;
    }


    public void setFSParam2(double paramF) {
        FSParam2 = paramF;
    }


    public double getFSParam3() {
        return FSParam3;
    }


    public void setFSParam3(double paramF) {
        FSParam3 = paramF;
    }


    public double getFSParam4() {
        return FSParam4;
    }


    public void setFSParam4(double paramF) {
        FSParam4 = paramF;
    }


    public double getFSParam5() {
        return FSParam5;
    }


    public void setFSParam5(double paramF) {
        FSParam5 = paramF;
    }


    @Override
    public Element asElement() {
        Element retVal = super.asElement();
        // Replaces the curve-type value the parent wrote, so the stored element names this class.
        retVal.addAttribute(FragilityCurve.TAG_CURVE_TYPE,ID);

        retVal.addElement(TAG_FS_PARAM0).setText(Double.toString(FSParam0));
        retVal.addElement(TAG_FS_PARAM1).setText(Double.toString(FSParam1));

        retVal.addElement(TAG_FS_PARAM2).setText(Double.toString(FSParam2));
        retVal.addElement(TAG_FS_PARAM3).setText(Double.toString(FSParam3));

        retVal.addElement(TAG_FS_PARAM4).setText(Double.toString(FSParam4));
        retVal.addElement(TAG_FS_PARAM5).setText(Double.toString(FSParam5));

        return retVal;
    }

    @Override
    public void initializeFromElement(Element ele) {
        // The parent reads median, beta, type and the period equation settings before the six
        // parameters.
        super.initializeFromElement(ele);

        // Every FSParam child element must be present: element returns null for a missing child,
        // and getText would then throw NullPointerException.
        String txt = ele.element(TAG_FS_PARAM0).getText();
        if(txt != null){
            FSParam0 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_FS_PARAM1).getText();
        if(txt != null){
            FSParam1 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_FS_PARAM2).getText();
        if(txt != null){
            FSParam2 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_FS_PARAM3).getText();
        if(txt != null){
            FSParam3 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_FS_PARAM5).getText();
        if(txt != null){
            FSParam5 = Double.parseDouble(txt);
        }

        txt = ele.element(TAG_FS_PARAM4).getText();
        if(txt != null){
            FSParam4 = Double.parseDouble(txt);
        }
    }
}
