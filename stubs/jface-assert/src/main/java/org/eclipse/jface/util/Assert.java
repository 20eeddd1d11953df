/*
 * Stands in for JFace's old org.eclipse.jface.util.Assert, which GEF 3.2 calls and JFace 3.38 no longer has.
 * Written from GEF's calls; the checks are those of org.eclipse.core.runtime.Assert.
 */
package org.eclipse.jface.util;

/**
 * Checks of arguments and states: a failed check throws
 * org.eclipse.core.runtime.AssertionFailedException.
 */
public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
