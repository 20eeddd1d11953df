/*
 * Lists the analyses currently held by the AnalysisManager, one row widget per analysis, in a
 * composite table. A property listener is registered when the control is built and removed on
 * dispose. When an analysis is added it resets the row count and redraws the rows. Each row
 * fetches its analysis by index when it is refreshed.
 */
package ncsa.analysis.ui.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.ui.widgets.AnalysisMonitorWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class AnalysisMonitorView extends ViewPart {
	private CompositeTable table;
	private PropertyChangeListener listener = new MyPropertyChangeListener();
	
	@Override
	public void createPartControl(Composite parent) {
		AnalysisManager.getInstance().addPropertyChangeListener(listener);

		table = new CompositeTable(parent, SWT.NONE);
		// the row prototype used by the composite table
		new AnalysisMonitorWidget(table, SWT.NONE);
		
		// Row n shows entry n of the manager's current analyses.
		table.addRowContentProvider(new IRowContentProvider() {
			public void refresh(CompositeTable table, int row, Control control) {
				AnalysisMonitorWidget w = (AnalysisMonitorWidget) control;
				// The row index is assumed to be within the list size last given to
				// setNumRowsInCollection.
				w.setAnalysis(AnalysisManager.getInstance().getCurrentAnalyses().get(row));
			}
		});

		// Switches the table to live mode once the prototype and row provider are in place.
		table.setRunTime(true);
		table.setNumRowsInCollection(AnalysisManager.getInstance().getCurrentAnalyses().size());
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Removing the listener stops the manager from calling back into a disposed table.
		AnalysisManager.getInstance().removePropertyChangeListener(listener);
		super.dispose();
	}

	private class MyPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// Only "added" events resize the table; other property names leave the row count as it
			// is.
			if (event.getPropertyName().equals("added")) {
				table.setNumRowsInCollection(AnalysisManager.getInstance().getCurrentAnalyses().size());
				table.refreshAllRows();
			}
		}
	}
}
