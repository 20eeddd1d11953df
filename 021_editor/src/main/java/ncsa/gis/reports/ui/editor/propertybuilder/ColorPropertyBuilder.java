/*
 * Shows a label, a swatch whose background is the property's java.awt.Color, and a Choose button
 * spanning three columns that opens an SWT ColorDialog. A chosen color is written back through
 * setProperty and drawn on the swatch, and cancelling changes neither. The swatch's SWT Color is a
 * native resource held in swatchColor and replaced by showColor. It is freed when the swatch is
 * disposed or when dispose is called; because disposeColor nulls the field, a second call does
 * nothing.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A color swatch and a button that opens a color dialog, for a java.awt.Color property.
 */
public class ColorPropertyBuilder extends BasePropertyBuilder {

	private final String label;
	private Label swatch;
	private Color swatchColor;

	public ColorPropertyBuilder(String name, String label, BaseReportElement element) {
		super(name, element);
		this.label = label;
	}

	@Override
	public void dispose() {
		disposeColor();
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, label);

		swatch = toolkit.createLabel(body, "      "); //$NON-NLS-1$
		swatch.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeColor();
			}
		});
		// The value must be a java.awt.Color or null, or the cast throws.
		showColor((java.awt.Color) obj);

		Button button = toolkit.createButton(body, "Choose...", SWT.PUSH);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog dialog = new ColorDialog(swatch.getShell());
				// The property is read again here, not taken from obj, so the dialog starts at the
				// latest value.
				java.awt.Color current = (java.awt.Color) getProperty();
				if (current != null)
					dialog.setRGB(new RGB(current.getRed(), current.getGreen(), current.getBlue()));
				RGB rgb = dialog.open();
				// null when the dialog was cancelled
				if (rgb == null)
					return;
				// The dialog yields only RGB, so the new color is opaque.
				java.awt.Color color = new java.awt.Color(rgb.red, rgb.green, rgb.blue);
				setProperty(color);
				showColor(color);
			}
		});
	}

	private void showColor(java.awt.Color color) {
		// The previous native color is freed before a new one is made, and a null color allocates
		// nothing.
		disposeColor();
		if (color == null)
			return;
		swatchColor = new Color(swatch.getDisplay(), color.getRed(), color.getGreen(), color.getBlue());
		swatch.setBackground(swatchColor);
	}

	private void disposeColor() {
		if (swatchColor != null) {
			swatchColor.dispose();
			swatchColor = null;
		}
	}
}
