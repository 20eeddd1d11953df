package ncsa.maeviz.ui.util;

import java.text.DecimalFormat;

import org.eclipse.swt.widgets.Label;

/**
 * What the retrofit tables share: the choice that keeps a structure as built, and how a cost is
 * shown.
 */
public class RetrofitUtils {

	/**
	 * The retrofit choice of a structure left as built; it maps to the non-retrofit fragility key.
	 */
	public static final String NON_RETROFIT = "None"; //$NON-NLS-1$

	private static final DecimalFormat COST = new DecimalFormat("$#,##0.00"); //$NON-NLS-1$

	private RetrofitUtils() {
	}

	/**
	 * Shows the cost in the label as dollars and cents, e.g. $1,250.00, and lays the label out
	 * again as the text may have grown.
	 */
	public static void updateValueLabel(Label label, double value) {
		if (label == null || label.isDisposed())
			return;
		label.setText(COST.format(value));
		label.getParent().layout();
	}
}
