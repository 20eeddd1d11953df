/*
 * Lays out a table viewer and, to its right, a column of push buttons, one for each label.
 * createControl builds the composite with a two-column grid spanning the given cells, creates the
 * viewer through createStructuredViewer and then adds the buttons. The toolkit may be null, in
 * which case plain SWT widgets are used. getControl and getTableViewer work only after
 * createControl.
 */
package ncsa.eclipse.core.forms;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A part holding a table viewer with a column of buttons beside it, one per label.
 */
public class TablePart extends SharedPart
{
	private String[] buttonLabels;

	private StructuredViewer viewer;

	public TablePart(String[] buttonLabels) {
		this.buttonLabels = buttonLabels;
	}

	public void createControl(Composite parent, int hSpan, int vSpan, FormToolkit toolkit) {
		Composite composite = createComposite(parent, toolkit);
		// Two columns: the viewer fills the first and the button column takes the second.
		composite.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = hSpan;
		gd.verticalSpan = vSpan;
		composite.setLayoutData(gd);

		// Subclasses may override createStructuredViewer, but getTableViewer casts the result to
		// TableViewer.
		viewer = createStructuredViewer(composite, SWT.BORDER | SWT.FULL_SELECTION, toolkit);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttons = createComposite(composite, toolkit);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// A null label array gives no buttons.
		for (int i = 0; buttonLabels != null && i < buttonLabels.length; i++) {
			// Without a toolkit the button is a plain SWT push button, which gets its text on the
			// next line.
			Button button = toolkit == null ? new Button(buttons, SWT.PUSH) : toolkit.createButton(buttons, buttonLabels[i], SWT.PUSH);
			button.setText(buttonLabels[i]);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

	protected StructuredViewer createStructuredViewer(Composite parent, int style, FormToolkit toolkit) {
		TableViewer tableViewer = new TableViewer(parent, style);
		// Gives the table the toolkit's form look.
		if (toolkit != null)
			toolkit.adapt(tableViewer.getTable(), false, false);
		return tableViewer;
	}

	public TableViewer getTableViewer() {
		return (TableViewer) viewer;
	}

	public Control getControl() {
		return viewer.getControl();
	}
}
