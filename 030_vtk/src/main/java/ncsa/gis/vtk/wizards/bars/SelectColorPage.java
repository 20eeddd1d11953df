/*
 * Second wizard page, where each field checked on the field page gets a colour button and a
 * drawing-order drop-down. The field page pushes its checked fields into setFields, which rebuilds
 * the grid and seeds each colour from a bar entry already saved in the layer style or else from an
 * interpolated colour ramp. Colour dialogs and order combos write into the fieldColor and
 * fieldOrder maps, which the wizard reads on finish to build the style entries.
 */
package ncsa.gis.vtk.wizards.bars;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.util.StyleUtils;
import ncsa.gis.ui.util.UIUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

/**
 * This class represents the second "page" of the Wizard. It allows the user to
 * choose a color and a drawing order for each selected field.
 * 
 */
public class SelectColorPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());
	protected static final String PAGE_NAME = SelectColorPage.class.getName();

	private Composite container;
	/**
	 * Field name to colour string from UIUtils.rgbToHex; rebuilt by setFields and updated by the
	 * colour dialogs.
	 */
	private Map < String, String > fieldColor = new HashMap < String, String > ();
	/**
	 * Field name to its order combo; the combo listener scans all of these to keep positions
	 * distinct.
	 */
	private Map < String, Combo > fieldCombo = new HashMap < String, Combo > ();
	/**
	 * Field name to chosen position, stored as the combo item text.
	 */
	private Map < String, String > fieldOrder = new HashMap < String, String > ();
	private String[] orderItems;
	private GISMapLayer layer;
	/**
	 * Colours read from saved bar entries at construction, keyed by field name; used before the
	 * ramp colour in setFields.
	 */
	private HashMap < String, String > existingColor;

	public SelectColorPage(AbstractUIPlugin plugin, GISMapLayer layer) {
		super(plugin, PAGE_NAME);
		this.layer = layer;
		// Reads only the first feature type style's identifiers, the same place the wizard writes
		// bar entries on finish.
		String[] schemaFile = this.layer.getStyle().getFeatureTypeStyles()[0]
		                                                                  .getSemanticTypeIdentifiers();
		existingColor = new HashMap < String, String > ();
		// entries have the form "maeviz-3DBar:<field>:<color>:<order>"
		for (String schemaItem : schemaFile) {
			if (schemaItem.startsWith("maeviz-3DBar")) {
				// Only the colour part is kept; the saved order is ignored, so positions restart
				// at 1..n whenever the grid is built.
				existingColor.put(schemaItem.split(":")[1], schemaItem.split(":")[2]);
			}
		}
		setTitle(Messages.getString("SelectColorPage.pageTitle"));
		setDescription(Messages.getString("SelectColorPage.pageDesc"));
	}

	@Override
	protected void dialogModified() {}

	public void createControl(Composite composite) {
		container = EclipseUtils.createFormishContainer(composite, 4, true,
				0);

		setControl(container);
		SelectFieldPage page = (SelectFieldPage) getWizard().getPage(SelectFieldPage.PAGE_NAME);
		setFields(page.getSelectedFields());
	}

	/**
	 * Rebuilds the four-column grid (name, colour button, order label, order combo) from scratch:
	 * old widgets are disposed and all three maps cleared, so unchecked fields drop out of the
	 * result.
	 */
	public void setFields(AttributeType[] fields) {
		logger.debug(Messages.getString("SelectColorPage.labelSelectedFields") + Arrays.asList(fields));
		for (Control ctrl : container.getChildren())
			ctrl.dispose();

		orderItems = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			orderItems[i] = Integer.toString(i + 1);
		}
		fieldColor.clear();
		fieldCombo.clear();
		fieldOrder.clear();
		// One ramp colour per field, indexed like fields, used only when no saved colour exists.
		Color[] interpolatedColors = UIUtils.getGoodToBadColorInterpolation(fields.length);
		for (int i = 0; i < fields.length; i++) {
			String color = existingColor.get(fields[i].getName());
			if (color == null) {
				color = UIUtils.rgbToHex(interpolatedColors[i].getRGB());
			}
			fieldColor.put(fields[i].getName(), color);
			Label label = new Label(container, SWT.RIGHT);
			label.setText(fields[i].getName());
			Button button = new Button(container, SWT.NONE);
			button.addSelectionListener(createSelectionListener(button, fields[i].getName()));
			button.setImage(StyleUtils.generateButtonColorImage(
					button, color));
			button.setToolTipText(Messages.getString("SelectColorPage.selectColorTooltip"));
			Label label2 = new Label(container, SWT.NONE);
			label2.setText(Messages.getString("SelectColorPage.orderLabel"));
			Combo orderCombo = new Combo(container, SWT.DROP_DOWN);
			orderCombo.setItems(orderItems);
			orderCombo.addSelectionListener(createComboSelectionListener());
			// Field i starts at position i+1, so all positions begin distinct.
			orderCombo.select(i);
			fieldCombo.put(fields[i].getName(), orderCombo);
			fieldOrder.put(fields[i].getName(), Integer.toString(i + 1));
		}

		container.redraw();
		container.layout();
	}

	/**
	 * Keeps positions distinct: options starts as every position, minus the newly chosen one and
	 * those held by combos whose index differs from the source's; each other combo now sharing the
	 * source's index takes the first leftover. Example with A=1, B=2, C=3 and A set to 2: options
	 * [1,2,3] loses 2 and C's 3, leaving [1]; B clashes and takes 1, C keeps 3, giving A=2, B=1,
	 * C=3.
	 */
	protected SelectionListener createComboSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {

				List < String > options = new LinkedList < String > (Arrays.asList(orderItems));
				Combo srcCombo = (Combo) evt.getSource();
				String select = srcCombo.getItem(srcCombo.getSelectionIndex());
				options.remove(select);
				for (Combo other : fieldCombo.values()) {
					if (!other.equals(srcCombo) && other.getSelectionIndex() >= 0
							&& other.getSelectionIndex() != srcCombo.getSelectionIndex()) {
						options.remove(other.getItem(other.getSelectionIndex()));
					}
				}

				// give every other combo that collides with the new selection a free position
				for (String fieldName : fieldCombo.keySet()) {
					Combo fieldCombo = SelectColorPage.this.fieldCombo.get(fieldName);
					if (fieldCombo.equals(srcCombo)) {
						fieldOrder.put(fieldName, fieldCombo.getItem(fieldCombo.getSelectionIndex()));
						continue;
					}
					if (srcCombo.getSelectionIndex() != fieldCombo.getSelectionIndex()
							&& fieldCombo.getSelectionIndex() >= 0) {
						options.remove(fieldCombo.getItem(fieldCombo.getSelectionIndex()));
						fieldOrder.put(fieldName, fieldCombo.getItem(fieldCombo.getSelectionIndex()));
						continue;
					}
					String option = options.get(0);
					fieldCombo.select(fieldCombo.indexOf(option));
					fieldOrder.put(fieldName, option);
					options.remove(option);
				}

				for (String fieldName : fieldOrder.keySet()) {
					logger.debug(fieldName + ": " + fieldOrder.get(fieldName));
				}
			}
		};
	}

	/**
	 * Each colour button gets its own listener bound to its field name; it opens the dialog on the
	 * stored colour and, unless cancelled, stores the new hex and repaints the button swatch.
	 */
	protected SelectionListener createSelectionListener(final Button b, final String fieldName) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String colorHex = fieldColor.get(fieldName);
				ColorDialog dialog = new ColorDialog(b.getShell());
				dialog.setRGB(UIUtils.getColorForHex(colorHex).getRGB());
				dialog.setText(Messages.getString("SelectColorPage.chooseColorLabel"));
				RGB rgb = dialog.open();
				// A null RGB means the dialog was cancelled, leaving the stored colour and image
				// untouched.
				if (rgb == null) {
					return;
				}
				colorHex = UIUtils.rgbToHex(rgb);
				fieldColor.put(fieldName, colorHex);
				for (String field : fieldColor.keySet()) {
					logger.debug(field + ": " + fieldColor.get(field));
				}
				b.setImage(StyleUtils.generateButtonColorImage(
						b, colorHex));
			}
		};
	}

	/**
	 * Returns the live maps, so the wizard sees edits made up to finish.
	 */
	public Map < String, String > getFieldColor() {
		return fieldColor;
	}

	public Map < String, String > getFieldOrder() {
		return fieldOrder;
	}

}
