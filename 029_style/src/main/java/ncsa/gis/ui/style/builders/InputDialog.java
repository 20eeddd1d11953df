/*
 * A modal SWT dialog for editing one RangeEntry: its color and its min/max bounds. The constructor
 * and setRangeEntry unpack an entry into the fieldName, rgb, min and max fields, and the widgets
 * that createContents builds start from those fields. open blocks in an event loop until the shell
 * is disposed, then returns whatever rangeEntry holds. OK parses and checks the two bounds, builds
 * a fresh entry from the fields and closes. Cancel sets the entry to null. The color button writes
 * its pick straight into rgb.
 */
package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.util.RangeEntry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog for editing the color and the min/max range of a range entry.
 * Returns the edited entry, or null if the user cancels.
 */
public class InputDialog extends Dialog {

	/**
	 * Lower-bound input, created in createRangeGroup and parsed by the OK listener.
	 */
	private Text mintext;

	private Text maxtext;

	/**
	 * Seeded from the entry, or 0.0 when there is none. The OK listener overwrites it before
	 * validating, so a rejected value stays here.
	 */
	private double min;

	private double max;

	private String fieldName;

	/**
	 * The result that open returns. OK replaces it with a new entry and Cancel sets it to null.
	 * Closing the window through its trim leaves the entry that was passed in.
	 */
	private RangeEntry rangeEntry;

	/**
	 * Stays null until an entry supplies a color or createColorButtonGroup assigns a random one.
	 */
	private RGB rgb;

	public InputDialog(Shell parent) {
		// With no entry, fieldName and rgb start null and both bounds start at 0.0.
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, null);
	}

	public InputDialog(Shell parent, RangeEntry rangeEntry) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, rangeEntry);
	}

	public InputDialog(Shell parent, int style, RangeEntry rangeEntry) {
		super(parent, style);
		this.rangeEntry = rangeEntry;
		if (rangeEntry != null) {
			fieldName = rangeEntry.fieldName;
			// The three values returned by hexToRgb are read as red, green and blue, in that
			// order.
			int[] colorValues = UIUtils.hexToRgb(rangeEntry.hexColor);
			rgb = new RGB(colorValues[0], colorValues[1], colorValues[2]);
			min = rangeEntry.min;
			max = rangeEntry.max;
		}
	}

	public RangeEntry open() {
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		Point p = parent.getSize();
		Point l = parent.getLocation();
		// Puts the dialog's top-left corner at the parent's center: a parent at (100,50) of size
		// 800x600 gives (500,350).
		shell.setLocation(l.x + p.x / 2, l.y + p.y / 2);
		shell.setText("Edit");
		createContents(shell);
		shell.pack();
		shell.open();
		Display display = parent.getDisplay();
		// Blocks until the shell is disposed, which happens when OK, Cancel or the window trim
		// closes it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return rangeEntry;
	}

	public void createContents(final Shell shell) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		GridData buttonDims = new GridData();
		buttonDims.grabExcessHorizontalSpace = true;
		buttonDims.horizontalAlignment = SWT.FILL;
		buttonDims.verticalAlignment = SWT.FILL;

		shell.setLayout(gridLayout);

		// The two groups take the first row of the two-column grid; the OK and Cancel buttons then
		// fill the second row.
		createColorButtonGroup(shell);

		createRangeGroup(shell);

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		GridData okDims = new GridData(GridData.FILL_HORIZONTAL);
		ok.setLayoutData(okDims);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				try {
					// Both fields must parse, or the catch below shows an error. A failure on max
					// happens after min has already been updated.
					min = Double.parseDouble(mintext.getText());
					max = Double.parseDouble(maxtext.getText());

					// Equal bounds pass: min 5 and max 5 are accepted.
					if (min > max) {
						MessageBox nonVerboseMessageBox = 
							new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						nonVerboseMessageBox.setMessage(
							"Your min. value must be less than your max. value");
						nonVerboseMessageBox.setText("Error in your input");
						nonVerboseMessageBox.open();
						return;
					}
				} catch (NumberFormatException ex) {
					// Reached for any text that is not a number, including an empty field. The
					// dialog stays open so the user can correct it.
					MessageBox nonVerboseMessageBox = new 
						MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					nonVerboseMessageBox.setMessage("Please enter number");
					nonVerboseMessageBox.setText("Error in your input");
					nonVerboseMessageBox.open();
					return;
				}

				// setRangeEntry also re-derives fieldName, rgb, min and max from the new entry, so
				// the fields match what open returns.
				setRangeEntry(new RangeEntry(fieldName, UIUtils.rgbToHex(rgb), min, max));
				shell.close();
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setRangeEntry(null);
				shell.close();
			}
		});

		// Pressing Enter fires OK, which runs the same validation.
		shell.setDefaultButton(ok);
	}

	private void createColorButtonGroup(Shell parent) {

		Group c = new Group(parent, SWT.NONE);
		c.setText("Color");

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		c.setLayout(layout);

		final Button button = new Button(c, SWT.PUSH);
		Display disp = Display.getCurrent();
		button.setForeground(disp.getSystemColor(SWT.COLOR_GREEN));

		SelectionListener listener = createSelectionListener(button);
		button.addSelectionListener(listener);

		// With no color yet, a random color paints the button and is kept in rgb until a color is
		// picked in the color dialog.
		String colorHex = "";
		if (rgb == null) {
			colorHex = UIUtils.randomColor(new String[]{});
			int[] colorValues = UIUtils.hexToRgb(colorHex);
			rgb = new RGB(colorValues[0], colorValues[1], colorValues[2]);
		} else {
			colorHex = UIUtils.rgbToHex(rgb);
		}
		button.setImage(StyleUtils.generateButtonColorImage(button, colorHex));
	}

	private void createRangeGroup(Shell parent) {

		Group r = new Group(parent, SWT.NONE);
		// The group title shows the field name.
		r.setText("Range (" + fieldName + ")");

		GridLayout layout = new GridLayout();
		// Three columns place min, the " to " label and max on one row.
		layout.numColumns = 3;
		r.setLayout(layout);

		mintext = new Text(r, SWT.SINGLE);
		// Double.toString prints 2.5 as "2.5" and 0 as "0.0", a form that Double.parseDouble reads
		// back.
		mintext.setText(Double.toString(min));

		Label separator = new Label(r, SWT.NONE);
		separator.setText(" to ");

		maxtext = new Text(r, SWT.SINGLE);
		maxtext.setText(Double.toString(max));
	}

	protected SelectionListener createSelectionListener(final Button button) {
		final SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog cd = new ColorDialog(button.getShell());
				// Opens the picker on the current color.
				if (rgb != null) {
					cd.setRGB(rgb);
				}
				cd.setText("Choose a Color");
				// This local shadows the field. It is null when the picker is cancelled, and then
				// the previous color and image stay as they were.
				RGB rgb = cd.open();
				if (rgb != null) {
					setRgb(rgb);
					button.setImage(StyleUtils.generateButtonColorImage(button,
							UIUtils.rgbToHex(rgb)));
				}
			}
		};
		return listener;
	}

	public RangeEntry getRangeEntry() {
		return rangeEntry;
	}

	/**
	 * A null entry changes only rangeEntry; the other fields keep their values.
	 */
	public void setRangeEntry(RangeEntry rangeEntry) {
		this.rangeEntry = rangeEntry;
		if (rangeEntry != null) {
			fieldName = rangeEntry.fieldName;
			int[] colorValues = UIUtils.hexToRgb(rangeEntry.hexColor);
			rgb = new RGB(colorValues[0], colorValues[1], colorValues[2]);
			min = rangeEntry.min;
			max = rangeEntry.max;
		}
	}

	public RGB getRgb() {
		return rgb;
	}

	public void setRgb(RGB rgb) {
		this.rgb = rgb;
	}
}
