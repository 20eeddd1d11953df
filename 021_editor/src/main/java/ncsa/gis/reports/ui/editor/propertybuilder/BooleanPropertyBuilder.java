/*
 * Adds a label and a check box spanning four grid columns for a boolean property. The box starts
 * checked only when the current value is Boolean.TRUE, and each toggle writes the new state back
 * through setProperty.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box for a boolean property.
 */
public class BooleanPropertyBuilder extends BasePropertyBuilder {

	private final String label;

	public BooleanPropertyBuilder(String name, String label, BaseReportElement element) {
		super(name, element);
		this.label = label;
	}

	/**
	 * Nothing to release, because the label and button are children of the form body and are
	 * disposed with it.
	 */
	@Override
	public void dispose() {
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, label);

		final Button button = toolkit.createButton(body, "", SWT.CHECK); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		button.setLayoutData(gd);
		// A null value, or a value that is not a Boolean, shows as unchecked.
		button.setSelection(Boolean.TRUE.equals(obj));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setProperty(Boolean.valueOf(button.getSelection()));
			}
		});
	}
}
