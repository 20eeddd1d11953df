/*
 * Holds a sign, 1 or -1, that subclasses can flip to reverse ordering.
 */
package ncsa.eclipse.core.sorters;

import org.eclipse.jface.viewers.ViewerSorter;

public class ReversibleSorter extends ViewerSorter {
	protected int toggle = 1;
	
	public void toggle() {
		// Each call flips the sign, so two calls restore the original order.
		toggle *= -1;
	}

}
