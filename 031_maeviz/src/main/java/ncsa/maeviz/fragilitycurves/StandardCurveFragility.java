package ncsa.maeviz.fragilitycurves;

import java.util.Map;

import ncsa.maeviz.solvers.FragilitySolver;
import ncsa.maeviz.solvers.LogNormalSolver;
import ncsa.maeviz.solvers.NormalSolver;
import ncsa.maeviz.solvers.StandardNormalSolver;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * This defines a fragility curve that uses standard, normal and log-normal
 * fragility curves.  This utilizes the FragilitySolvers classes to return
 * the values at the points.
 */
public class StandardCurveFragility implements UserFacing, FragilityCurve {
    /**
     * With the no-argument constructor, median and beta are 0 and type is null until set, so no
     * solver is available.
     */
    private final Logger logger = Logger.getLogger(getClass());
    
    public final static String EXT_ID = "ncsa.maeviz.types.StandardCurveFragility";

    private final String TAG_MEDIAN = "fragility-curve-median";
    private final String TAG_BETA = "fragility-curve-beta";
    private final String TAG_TYPE = "fragility-curve-type";

    public final static String STANDARD_NORMAL = "standardNormal";
    public final static String NORMAL = "Normal";
    public final static String LOG_NORMAL = "logNormal";


    protected double median;
    protected double beta;

    //This is the type of curve either Normal, log Normal or standard normal
    protected String type;

    public StandardCurveFragility(){
        
    }

    public StandardCurveFragility(double median,
                                  double beta,
                                  String frType){
        this.median = median;
        this.beta = beta;
        this.type = frType;
    }

    /**
     * If possible this calls the getSolver to return the solver corresponding
     *  to the type field.  If the solver doesn't exist then it warns and returns NaN.
     *  Otherwise this calls the fragility solver  and gets the value.
     *
     * @param xValue
     * @return
     */
    public double getValueAtPoint(double xValue) {
        FragilitySolver solver = getSolver();
        if(solver == null){
            logger.warn("No solver found for type: " + type);
            return Double.NaN;
        }
        return solver.getValue(median,beta,xValue);
    }

    public double getValueAtPoints(double xValue, double yValue) {
        // yValue is ignored; only the x input affects a standard curve.
        return getValueAtPoint(xValue);
    }

    public double getValueAtPoints(Map<String,Double> map) {
        if(map.size() > 0){
            // Keys are ignored and only the first value in the map's iteration order is used. An
            // empty map returns 0 without consulting a solver.
            return getValueAtPoint(map.values().iterator().next());
        }
        else{
            return 0;
        }
    }

    /**
     * Return the beta for this fragility curve.
     *
     * @return
     */
    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    /**
     * Gets the median for this fragility.
     *
     * @return
     */
    public double getMedian() {
        return median;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    /**
     * Gets the Fragility Curve Type.  These need to be one of the constants
     * defined in this class.  This is set to Normal, log normal or standard
     * normal.  This will adjust the solver returned.
     * @return
     */
    public String getType() {
        return type;
    }

    public void setType(String curveType) {
        this.type = curveType;
    }

    /**
     * Gets the solver based on the type for this method.
     *
     * @return
     */
    protected FragilitySolver getSolver() {
        // Matching is case-insensitive against the three constants. A null or unrecognised type
        // gives null, and a new solver is built on every call.
        if (type == null) {
            return null;
        }
        
        if (type .equalsIgnoreCase(LOG_NORMAL)) {
            return new LogNormalSolver();
        }
        
        if (type .equalsIgnoreCase(NORMAL)) {
            return new NormalSolver();
        }
        
        if (type .equalsIgnoreCase(STANDARD_NORMAL)) {
            return new StandardNormalSolver();
        }
        
        return null;
    }

    public Element asElement() {
        Element retVal = new DefaultElement(
                FragilityCurve.TAG_SELF);
        
        retVal.addAttribute(TAG_MEDIAN,Double.toString(median));

        retVal.addAttribute(TAG_BETA,Double.toString(beta));

        // Median, beta and type are attributes of the element. Subclasses add their own fields as
        // child elements and may replace curve-type.
        retVal.addAttribute(TAG_TYPE,type);
        
        return retVal;
    }

    public void initializeFromElement(Element ele) {

        // The median and beta attributes must be present and numeric: a missing one passes null to
        // parseDouble, and bad text throws NumberFormatException.
        median = Double.parseDouble(ele.attributeValue(TAG_MEDIAN));
        beta = Double.parseDouble(ele.attributeValue(TAG_BETA));
        type = ele.attributeValue(TAG_TYPE);
    }
}
