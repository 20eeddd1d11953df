package org.matheclipse.core.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.matheclipse.parser.interfaces.IExpr;
import org.junit.Test;

public class EvalUtilitiesTest {
	private final EvalUtilities eval = new EvalUtilities(EvalEngine.get(), false);

	private double value(String text) {
		IExpr result = eval.evaluate(text);
		if (!result.isNumber())
			fail(text + " gave " + result);
		return Double.parseDouble(result.toString());
	}

	/** The texts CalcUtil makes of a utility curve and of a custom fragility with its inputs. */
	@Test
	public void evaluatesTheCallersExpressions() {
		assertEquals(0.5, value("N[1 - 0.002 * 250.0]"), 1e-12);
		assertEquals(1 - Math.exp(-1) + 0.25, value("N[x = 0.5; y = 1.0; 1 - Exp[-2 * x] + y^2/4]"), 1e-12);
		// a map input written by Double.toString
		assertEquals(0.01, value("N[PGA=1.0E-5;PGA*1000]"), 1e-12);
	}

	@Test
	public void followsMathematicaPrecedence() {
		assertEquals(-4 + 6 - 1, value("N[-2^2 + 3 4 / 2 - 2^-1*2]"), 1e-12);
		assertEquals(512, value("N[2^3^2]"), 1e-12);
		assertEquals(2, value("N[Log[10, 100]]"), 1e-12);
	}

	@Test
	public void leavesUnknownsUnevaluatedAndRejectsBadSyntax() {
		assertFalse(eval.evaluate("N[undefinedSymbol + 1]").isNumber());
		assertFalse(eval.evaluate("N[1/0]").isNumber());
		try {
			eval.evaluate("N[1 + * 2]");
			fail("no syntax error");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
