package ncsa.maeviz.solvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ncsa.maeviz.fragilitycurves.CustomExpressionFragility;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodBuildingFragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.junit.Test;

/**
 * The solvers against values worked out by hand, called as the fragility curves call them.
 * Phi is the standard normal distribution: Phi(0) = 0.5, Phi(1) = 0.8413447460685429,
 * Phi(-1) = 0.15865525393145707.
 */
public class SolversTest {

	private static final double EPS = 1e-9;

	/**
	 * The first commit's reference value (TestLogNormalSolver): mu = -0.345749909900687,
	 * sigma = 0.736469141779236, x = 0.2; (ln 0.2 - mu) / sigma = (-1.6094379124341003
	 * + 0.345749909900687) / 0.736469141779236 = -1.7158768, Phi(-1.7158768) = 0.0430925842122156.
	 */
	@Test
	public void logNormalReferenceValue() {
		assertEquals(0.0430925842122156, new LogNormalSolver().getValue(-0.345749909900687, 0.736469141779236, 0.2), EPS);
	}

	/**
	 * StandardCurveFragility picks the solver by its type, in any case:
	 * <ul>
	 * <li>standardNormal, median 0.5, beta 0.6: x = 0.5 gives Phi(ln 1 / 0.6) = 0.5; x = 0.5 e^0.6
	 * gives Phi(0.6 / 0.6) = Phi(1);</li>
	 * <li>logNormal, mu = ln 0.5, sigma 0.6: the same curve, x = 0.5 e^-0.6 gives Phi(-1); x = 0
	 * gives 0;</li>
	 * <li>Normal, mean 10, standard deviation 2: x = 12 gives Phi(1), x = 8 gives Phi(-1).</li>
	 * </ul>
	 */
	@Test
	public void standardCurves() {
		StandardCurveFragility standard = new StandardCurveFragility(0.5, 0.6, "StandardNormal");
		assertEquals(0.5, standard.getValueAtPoint(0.5), EPS);
		assertEquals(0.8413447460685429, standard.getValueAtPoint(0.5 * Math.exp(0.6)), EPS);

		StandardCurveFragility logNormal = new StandardCurveFragility(Math.log(0.5), 0.6, "lognormal");
		assertEquals(0.15865525393145707, logNormal.getValueAtPoint(0.5 * Math.exp(-0.6)), EPS);
		assertEquals(0.0, logNormal.getValueAtPoint(0.0), EPS);

		StandardCurveFragility normal = new StandardCurveFragility(10, 2, "Normal");
		assertEquals(0.8413447460685429, normal.getValueAtPoint(12), EPS);
		assertEquals(0.15865525393145707, normal.getValueAtPoint(8), EPS);
	}

	/**
	 * PeriodBasedNormal: below the cutoff period (0.5 s) mu = p0 + p1 T, sigma = p2; from it on
	 * mu = p3 + p4 T, sigma = p5. Parameters p0..p5 = -1.0, 0.5, 0.4, 0.2, -0.5, 0.5.
	 * <ul>
	 * <li>T = 0.2: mu = -1.0 + 0.1 = -0.9; x = 0.3: (ln 0.3 + 0.9) / 0.4 = (-1.2039728 + 0.9) / 0.4
	 * = -0.7599320, Phi(-0.7599320) = 0.2236476131;</li>
	 * <li>T = 1.0: mu = 0.2 - 0.5 = -0.3; x = e^-0.3: Phi(0) = 0.5.</li>
	 * </ul>
	 * The period comes from the curve's equation 1 (period = PeriodParam0) when only the demand is
	 * given.
	 */
	@Test
	public void periodBuildingCurves() {
		PeriodBuildingFragilityCurve curve = new PeriodBuildingFragilityCurve();
		curve.setType(PeriodBuildingFragilityCurve.PERIOD_NORMAL);
		curve.setFSParam0(-1.0);
		curve.setFSParam1(0.5);
		curve.setFSParam2(0.4);
		curve.setFSParam3(0.2);
		curve.setFSParam4(-0.5);
		curve.setFSParam5(0.5);

		assertEquals(0.22364761305391595, curve.getValueAtPoints(0.3, 0.2), EPS);
		assertEquals(0.5, curve.getValueAtPoints(Math.exp(-0.3), 1.0), EPS);

		curve.setPeriodEqnType(1);
		curve.setPeriodParam0(0.2);
		assertEquals(0.22364761305391595, curve.getValueAtPoint(0.3), EPS);
	}

	/**
	 * A curve whose type names no solver has no value (NaN), rather than failing or giving a
	 * probability.
	 */
	@Test
	public void curvesWithoutSolver() {
		assertTrue(Double.isNaN(new StandardCurveFragility(0.5, 0.6, "Weibull").getValueAtPoint(0.5)));

		PeriodBuildingFragilityCurve curve = new PeriodBuildingFragilityCurve();
		curve.setType("Weibull");
		assertTrue(Double.isNaN(curve.getValueAtPoints(0.3, 0.2)));
	}

	/**
	 * A custom expression that cannot be evaluated (shape has no value) has no value (NaN), not a
	 * probability of 0.
	 */
	@Test
	public void customExpressionThatFails() {
		Element element = new DefaultElement(FragilityCurve.TAG_SELF);
		element.addAttribute("expression", "x * shape");
		CustomExpressionFragility curve = new CustomExpressionFragility();
		curve.initializeFromElement(element);
		assertTrue(Double.isNaN(curve.getValueAtPoint(0.5)));
	}
}
