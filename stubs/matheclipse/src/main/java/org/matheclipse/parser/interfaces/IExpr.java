// Stand-in for MathEclipse's org.matheclipse.parser.interfaces.IExpr, which no registry serves: the
// result of an evaluation.
package org.matheclipse.parser.interfaces;

public interface IExpr {

	/** True when the result is a finite number; its toString is then readable by Double.parseDouble. */
	boolean isNumber();
}
