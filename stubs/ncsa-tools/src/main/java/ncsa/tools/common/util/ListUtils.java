/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListUtils {

	/**
	 * @return a new, changeable list of the array's items.
	 */
	public static List toList(Object[] items) {
		return new ArrayList(Arrays.asList(items));
	}

	/**
	 * @return the items joined by ", ".
	 */
	public static String toString(Collection items) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = items.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}
}
