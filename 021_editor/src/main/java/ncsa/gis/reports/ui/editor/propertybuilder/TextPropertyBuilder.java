/*
 * Shows a label and a multi-line text box prefilled with the property's string form, and writes
 * every edit back as the property. The widgets go into form.getBody() rather than the body
 * argument.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextPropertyBuilder extends BasePropertyBuilder {

	private final String label;

	public TextPropertyBuilder(String name, String label, BaseReportElement element) {
		super(name, element);
		this.label = label;
	}

	@Override
	public void dispose() {

	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {

		// create a label
		toolkit.createLabel(form.getBody(), label);

		// getProperty() must be non-null here, or toString throws before any widget is added.
		Text text = toolkit.createText(form.getBody(), getProperty().toString(), SWT.MULTI);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		text.setLayoutData(gd);
		// Fires on every change, so the full text is stored again after each keystroke.
		text.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				final Text text = (Text) e.widget;
				setProperty(text.getText());
			}
		});
	}

}
