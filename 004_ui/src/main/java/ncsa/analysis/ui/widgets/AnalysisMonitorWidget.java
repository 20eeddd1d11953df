/*
 * A selectable table row with three columns, two labels and a progress bar, that shows one
 * analysis and reports its progress. The constructor fixes the column widths and count, and
 * createControl supplies the widget for each column index. setAnalysis then finds those widgets by
 * position, writes the name and status, and hands the bar to a monitor attached to the analysis.
 */
package ncsa.analysis.ui.widgets;

import ncsa.analysis.NewAnalysis;
import ncsa.analysis.ui.views.AbstractSelectableRow;
import ncsa.analysis.ui.views.ProgressIndicatorMonitor;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.GridRowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class AnalysisMonitorWidget extends AbstractSelectableRow {
	private final Logger logger = Logger.getLogger (getClass ());
	
	public AnalysisMonitorWidget(Composite parent, int style) {
		super(parent, style);
		// Widths 100, 100 and 150 line up with the name label, the status label and the progress
		// bar.
		setLayout (new GridRowLayout (new int[] {100, 100, 150}, false));
		super.setColumnCount(3);
	}
	
	public void setAnalysis (NewAnalysis analysis) {
		logger.fatal ("setting analysis: " + analysis.getName ());
		// Children are read by position, so index 0 and 1 must be Labels and index 2 the
		// ProgressBar, the order createControl gives for columns 0 to 2. Any other order makes
		// these casts throw ClassCastException.
		final Control [] controls = getChildren ();
		final Label nameLabel = (Label) controls[0];
		nameLabel.setText(analysis.getName());
		final Label statusLabel = (Label) controls[1];
		statusLabel.setText ("Updated...");
		final ProgressBar progressBar = (ProgressBar) controls [2];
		// The analysis reports progress through this monitor, which drives this row's bar.
		analysis.setProgressMonitor(new ProgressIndicatorMonitor (progressBar));
	}

	@Override
	protected Control createControl(int colnum) {
		// Column 2 gets the smooth horizontal bar, and every other column index gets an empty
		// label.
		if (colnum == 2)
			return createBar (this, SWT.SMOOTH | SWT.HORIZONTAL);
		else
			return new Label (this, SWT.NONE);
	}
	
	private Control createBar (Composite parent, int style) {
		return new ProgressBar (parent, style);
	}

}
