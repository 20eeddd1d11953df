/*
 * Builds a labelled text field with a Browse button for a file path property. Typed text reaches
 * setProperty only when Enter is pressed in the field. A path picked in the file dialog is written
 * into the field and passed to setProperty at once.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A path to a file on this machine, typed or chosen with a file dialog.
 */
public class LocalResourcePropertyBuilder extends BasePropertyBuilder {

	public LocalResourcePropertyBuilder(String name, BaseReportElement element) {
		super(name, element);
	}

	@Override
	public void dispose() {
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, "File");

		// A null value shows as an empty field rather than as the text "null".
		final Text text = toolkit.createText(body, obj == null ? "" : obj.toString(), SWT.SINGLE); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The field spans three columns, so the Browse button takes the fourth.
		gd.horizontalSpan = 3;
		text.setLayoutData(gd);
		text.addSelectionListener(new SelectionAdapter() {
			// Enter in the field
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				setProperty(text.getText());
			}
		});

		Button browse = toolkit.createButton(body, "Browse...", SWT.PUSH);
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(text.getShell(), SWT.OPEN);
				// The dialog opens on whatever path is in the field now, whether typed or chosen
				// earlier.
				dialog.setFileName(text.getText());
				String path = dialog.open();
				// null when the dialog was cancelled
				if (path == null)
					return;
				text.setText(path);
				setProperty(path);
			}
		});
	}
}
