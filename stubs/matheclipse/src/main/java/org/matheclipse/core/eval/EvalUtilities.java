// Stand-in for MathEclipse's org.matheclipse.core.eval.EvalUtilities, which no registry serves:
// evaluates an expression text in Mathematica syntax on an engine.
package org.matheclipse.core.eval;

import org.matheclipse.parser.interfaces.IExpr;

public class EvalUtilities {
	private final EvalEngine engine;

	/** mathMLTagPrefix concerns MathML output, which this evaluator does not produce. */
	public EvalUtilities(EvalEngine engine, boolean mathMLTagPrefix) {
		this.engine = engine;
	}

	/**
	 * Evaluates statements separated by ';' and returns the last one's value, for example
	 * "N[x = 0.5; 1 - Exp[-2 * x]]". A text that does not parse throws IllegalArgumentException.
	 */
	public IExpr evaluate(String text) {
		synchronized (engine) {
			return new Evaluator(text, engine.variables).run();
		}
	}
}
