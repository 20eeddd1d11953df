/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

public class StringUtils {

	/**
	 * @return a number that orders strings as their first four characters do (case-insensitively), so
	 *         equal strings share it; 0 for null.
	 */
	public static int stringToDecimal(String s) {
		if (s == null)
			return 0;
		String lower = s.toLowerCase();
		int result = 0;
		for (int i = 0; i < 4; i++) {
			int c = i < lower.length() ? Math.min(lower.charAt(i), 127) : 0;
			result = result * 128 + c;
		}
		return result;
	}
}
