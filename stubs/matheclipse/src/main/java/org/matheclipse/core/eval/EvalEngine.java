// Stand-in for MathEclipse's org.matheclipse.core.eval.EvalEngine, which no registry serves: holds
// the variables that evaluations assign, which later evaluations on the same engine can read.
package org.matheclipse.core.eval;

import java.util.HashMap;
import java.util.Map;

public class EvalEngine {
	private static final EvalEngine instance = new EvalEngine();

	final Map<String, Double> variables = new HashMap<String, Double>();

	/** The one engine of the program. */
	public static EvalEngine get() {
		return instance;
	}
}
