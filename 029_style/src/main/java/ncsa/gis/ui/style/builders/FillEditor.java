/*
 * Edits a GeoTools fill through a color button and an opacity spinner, or through the spinner
 * alone when the editor type is anything other than simple. handleStyleUpdate copies the fill's
 * color and opacity into the controls and handleControlUpdate writes them back, so setFill must be
 * called before either runs.
 */
package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.geotools.styling.Fill;

public class FillEditor extends AbstractStyleEditor {

	public static final String FIELD_OPACITY = "Opacity";
	public static final String FIELD_WIDTH = "Line Width";
	public static final String FIELD_COLOR = "Color";

	private String fillColor;
	private double fillOpacity;
	private Fill fill;

	public FillEditor() {

	}

	public Fill getFill() {
		return fill;
	}

	public void setFill(Fill fill) {
		this.fill = fill;
	}

	@Override
	protected void initialize(String editorType) {
		name = "Fill";

		this.editorType = editorType;
		// Simple mode puts color label, color button, opacity label and spinner on one row of four
		// columns; other modes have just the opacity pair.
		if (this.editorType.equals("simple"))
			numColumns = 4;
		else
			numColumns = 2;
	}

	@Override
	protected void internalBuild(Group parent) {

		if (editorType.equals("simple")) {

			Label colorLabel = new Label(parent, SWT.RIGHT);
			colorLabel.setText("Color:");
			Button cb = new Button(parent, SWT.NONE);
			cb.setForeground(Display.getCurrent()
					.getSystemColor(SWT.COLOR_GREEN));
			cb.addSelectionListener(createSelectionListener(cb));
			String randomColor = UIUtils.randomColor(new String[0]);
			cb.setImage(StyleUtils.generateButtonColorImage(cb, randomColor));
			color = UIUtils.getColorForHex(randomColor);
			cb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			cb.setToolTipText("Color");
			// The color listener was added first, so on a click the dialog updates color before
			// the shared listener writes it into the fill.
			registerControl(FIELD_COLOR, cb);

		}

		Label opacityLabel = new Label(parent, SWT.RIGHT);
		opacityLabel.setText("Opacity:");
		Spinner opacityControl = new Spinner(parent, SWT.NONE);
		// Spinner values are percent of full opacity, within SWT's default range of 0 to 100.
		opacityControl.setSelection(100);
		opacityControl.setToolTipText("Opacity");
		opacityControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		registerControl(FIELD_OPACITY, opacityControl);

	}

	protected void handle() {
		fillColor = fill.getColor().toString();
		// Opacity is read as a decimal string and scaled to percent, for example 0.456 becomes
		// 45.6 and rounds to 46.
		fillOpacity = Math.round(Double.parseDouble(fill.getOpacity()
				.toString()) * 100);
	}

	@Override
	protected void handleStyleUpdate() {
		handle();

		if (editorType.equals("simple")) {
			Button cb = (Button) getControl(FillEditor.FIELD_COLOR);
			cb.setImage(StyleUtils.generateButtonColorImage(cb, fillColor));
			color = UIUtils.getColorForHex(fillColor);
		}
		Spinner op = (Spinner) getControl(FIELD_OPACITY);
		op.setSelection((int) fillOpacity);

	}

	@Override
	protected void handleControlUpdate() {
		// color and opacity
		if (editorType.equals("simple")) {
			fill.setColor(ff.createLiteralExpression(UIUtils.rgbToHex(color
					.getRGB())));
		}
		Spinner op = (Spinner) getControl(FIELD_OPACITY);
		// Dividing by 100.0 gives a fraction, so a spinner at 75 stores 0.75.
		fill.setOpacity(ff.createLiteralExpression(op.getSelection() / 100.0));
	}

}
