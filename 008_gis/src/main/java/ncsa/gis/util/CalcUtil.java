package ncsa.gis.util;

import ncsa.gis.exceptions.ExpressionEvaluationException;

import org.apache.log4j.Logger;
import org.matheclipse.core.eval.EvalEngine;
import org.matheclipse.core.eval.EvalUtilities;
import org.matheclipse.parser.interfaces.IExpr;

/**
 * This is a mathematical utility class to calculate 
 * functions used through out the common-spatial library
 *
 */
public class CalcUtil {
	
	private static final Logger logger = Logger.getLogger(CalcUtil.class);
	
	/**	Maximum logarithm */
	protected static final double MAXLOG =  7.09782712893383996732E2;
	
	/**
	 * Both are created on the first call to evaluate and reused by every later call.
	 */
	private static EvalEngine engine = null;
	private static EvalUtilities evalUtil = null;

	/**
	 * This method calculates log normal distribution
	 * 
	 * @param mean
	 * @param stddev
	 * @param value
	 * @return Log normal distribution
	 */
	public static double logNormalDist(double mean, double stddev, double value) {
	    // Zero maps straight to 0, because log(0) is negative infinity. Example: mean 0, stddev 1,
	    // value 1 gives log 1 = 0, erf(0) = 0, result 0.5.
	    if (value == 0)
	        return 0;
	    else
	        return 0.5D * (1 + errorFunction((Math.log(value) - mean) / (Math.sqrt(2.0D) * stddev)));
	}
	
	/**
	 * Error function.
	 * 
	 * @param a the argument to the function.
	 * @return the error function of a
	 */
	private static double errorFunction(double a) {
		 double[] p = {
				  9.604973739870516,
			      90.02601972038427,
			      2232.005345946843,
			      7003.325141128051,
			      55592.30130103949
			     };
			     double[] q = {
			      33.56171416475031,
			      521.3579497801527,
			      4594.323829709801,
			      22629.000061389095,
			      49267.39426086359
			     };
			     
			     // Magnitudes above 1 use the complement form, and magnitudes of 1 or less use the
			     // rational fit in z = a*a. errorFunctionComplemented calls back here only for
			     // magnitudes under 1, so the two never recurse into each other without end.
			     if (Math.abs(a) > 1.0D)
			     	return (1.0D - errorFunctionComplemented(a));
			     	
		    	double z=a*a;
			    // A degree-4 numerator is divided by a degree-5 denominator with leading 1. Both
			    // arrays need five entries.
			    return a * polevl(z,p,4)/p1evl(z,q,5);
	}
	
	
	 /**
    * Complementary error function.	
    *
    * <pre>
    *  1 - erf(x) =
    *
    *                           inf. 
    *                             -
    *                  1         | |          2          
    *   erfc(x)  =  --------     |    exp( - t  ) dt
    *               sqrt(pi)   | |                   
    *                           -
    *                            x  
    * </pre>
    * <p>
    * <b>Implementation:</b>
    * For small x, <tt>erfc(x) = 1 - erf(x)</tt>;
    * otherwise rational approximations are computed.
    *
    * @param a the argument to the function.
    */
   private static double errorFunctionComplemented(double a) {
       double p[] = { 2.46196981473530512524E-10, 5.64189564831068821977E-1, 7.46321056442269912687E0, 4.86371970985681366614E1, 1.96520832956077098242E2, 5.26445194995477358631E2, 9.34528527171957607540E2, 1.02755188689515710272E3, 5.57535335369399327526E2 };
       double q[] = { 13.2281951154744992508, 86.7072140885989742329, 354.937778887819891062, 975.708501743205489753, 1823.90916687909736289, 2246.33760818710981792, 1656.66309194161350182, 557.535340817727675546 };

       double r[] = {  0.5641895835477551, 1.275366707599781, 5.019050422511805, 6.160210979930536, 7.4097426995044895, 2.9788666537210022 };

       double s[] =  { 2.2605286322011726, 9.396035249380015, 12.048953980809666, 17.08144507475659, 9.608968090632859, 3.369076451000815 };

       double x,y,z,p1,q1;

       x = Math.abs(a);
       if (x  < 1.0D) {
               return 1.0D - errorFunction(a);
       }

       z = -a * a;
       // When -a*a is below -MAXLOG, the limit is returned directly without calling exp: 2 for
       // negative a and 0 otherwise.
       if( z < -MAXLOG ) {
               if( a < 0 ) {
                               return( 2.0D );
               }
               else {
                               return( 0.0D );
               }
       }

       z = Math.exp(z);

       // Two fits split at 8: p and q below, r and s from 8 up. Each degree argument must be one
       // less than the array length for polevl and equal to it for p1evl.
       if( x < 8.0D ) {
               p1 = polevl(x, p, 8);
               q1 = p1evl(x, q, 8);
       }
       else {
               p1 = polevl( x, r, 5);
               q1 = p1evl( x ,s , 6);
       }

       y = (z * p1)/q1;

       // Uses erfc(-x) = 2 - erfc(x), since the fits above only see x = |a|.
       if( a < 0 ) {
               y = 2.0D - y;
       }

       if( y == 0.0D ) {
               if( a < 0 ) {
                               return 2.0D;
               } else {
                               return 0.0D;
               }
       }
       return y;
       
   }
   
   	/**
     * Polynomial evaluator:
     *
     * <pre>
     *                  2          n
     * y =  C  + C x + C x  +...+ C x
     *       0    1     2          n
     * </pre>
     *
     * Coefficients are stored in reverse order:
     * coef[0] = C , ..., coef[N] = C  .
     *             N                   0
     *
     * @param x argument to the polynomial.
     * @param coef the coefficients of the polynomial.
     * @param N the degree of the polynomial.
     */
    private static double polevl( double x, double coef[], int N ) throws ArithmeticException {
        double ans;
        int i;

        // Horner's rule reads coef[0..N], so the array needs N+1 entries. Example: coef {2, 3}, N
        // 1, x 4 gives 2*4 + 3 = 11.
        ans = coef[0];

        for( i=1; i <= N; i++ ) {
                ans = ans * x + coef[i];
        }

        return( ans );
    }
  
    /**
       * Polynomial evaluator:
       *
       * <pre>
       *                   2          n
       * y =  1  + C x + C x  +...+ C x
       *           0      1          n
       * </pre>
       *
       * Coefficients are stored in reverse order:
       * coef[0] = C  , ..., coef[N] = C  .
       *            N                   0
       *
       * x[1] = 1 is assumed.
       *
       * @param x argument to the polynomial.
       */
      private static double p1evl(double x, double coef[], int N) throws ArithmeticException {
          double ans;

          // The leading coefficient 1 is implied, so only coef[0..N-1] are read and the result has
          // degree N. Example: coef {3}, N 1, x 4 gives 4 + 3 = 7.
          ans = x + coef[0];

          for( int i=1; i < N; i++ ) {
                          ans = ans * x + coef[i];
          }

          return( ans );
      }
      
      /**
       * The text is wrapped in N[...] unless it already starts with N[, so the engine is asked for
       * a numeric result.
       */
      public static double evaluate(final String expString) throws ExpressionEvaluationException {

      	String exp = expString;
      	// A null expString fails here with NullPointerException, outside the try, so it is not
      	// wrapped like the other failures.
      	if (!exp.startsWith("N[")) {
      		exp = "N[" + exp + "]";
      	}
      	
      	try {
	      	if( evalUtil == null ) {
					engine = EvalEngine.get();
					evalUtil = new EvalUtilities(engine, false); 
				}
				IExpr expression = evalUtil.evaluate(exp);
				
				if( !expression.isNumber() ) {
					logger.error("Expression: " + exp + " / Result: " + expression.toString());
					throw new ExpressionEvaluationException("Result is not a number");
				}
				
				// Goes through the engine's text form, so that form must be parseable by
				// Double.parseDouble.
				return Double.parseDouble(expression.toString());
      	} catch( Exception e ) {
      		// Every failure inside the try reaches callers wrapped in a new
      		// ExpressionEvaluationException, including the not-a-number case above and a failed
      		// parse.
      		throw new ExpressionEvaluationException(e);
      	}
      }
}
