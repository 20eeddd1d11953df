/*
 * A style-editor section that switches feature labeling on or off and chooses which attribute
 * supplies the label text, by editing a TextSymbolizer's label expression. setSymbolizer must be
 * called before the build, because internalBuild reads the symbolizer to set up its checkbox and
 * its attribute combo. The combo lists the attribute names in the layer's schema. Toggling the
 * checkbox updates inUse, enables or disables the combo, writes the label through maybeUpdate and
 * notifies registered listeners. handleStyleUpdate resets the widgets from inUse.
 */
package ncsa.gis.ui.style.builders;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.FeatureDataset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.geotools.feature.AttributeType;
import org.geotools.feature.FeatureType;
import org.geotools.styling.TextSymbolizer;

public class LabelEditor extends AbstractStyleEditor {

	/**
	 * Keys for registerControl and getControl that look up the checkbox and the combo.
	 */
	public static final String FIELD_CHECKBOX = "Checkbox";

	public static final String FIELD_LABEL = "Label";

	private TextSymbolizer symbolizer;

	/**
	 * On when the symbolizer has a label. It is used both to write the label and to restore the
	 * widgets.
	 */
	protected boolean inUse = false;

	private Combo fieldCombo;

	public LabelEditor() {
		super();
	}

	/**
	 * Returns a TextSymbolizer that encapsulates the label that the user wishes
	 * to symbolize
	 * 
	 * @return symbolizer
	 */
	public TextSymbolizer getSymbolizer() {
		return symbolizer;
	}

	/**
	 * Sets the TextSymbolizer to be modified
	 * 
	 * @param symbolizer
	 */
	public void setSymbolizer(TextSymbolizer symbolizer) {
		this.symbolizer = symbolizer;
	}

	protected void initialize(String builderType) {
		this.name = "Label";
		// Matches the three controls that internalBuild adds: checkbox, caption and combo.
		this.numColumns = 3;
	}

	protected void internalBuild(Group fillGroup) {

		Button cb = new Button(fillGroup, SWT.CHECK);
		SelectionListener listener = createSelectionListener();
		cb.addSelectionListener(listener);
		/*
		 * Labeling is in use when the TextSymbolizer already has a label
		 */

		if (symbolizer.getLabel() == null) {
			cb.setSelection(false);
			inUse = false;
		} else {
			cb.setSelection(true);
			inUse = true;
		}

		registerControl(FIELD_CHECKBOX, cb);

		Label label = new Label(fillGroup, SWT.RIGHT);
		label.setText("Field to be labeled:");

		fieldCombo = new Combo(fillGroup, SWT.DROP_DOWN);
		// The combo offers the schema's attribute names, but because it is not read-only a typed
		// name is also accepted.
		fieldCombo.setItems(createFieldNames());
		fieldCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fieldCombo.setToolTipText(FIELD_LABEL);

		if (inUse) {
			Object o = symbolizer.getLabel();
			String label1 = o.toString();
			// Matches the label expression's text against the combo items. indexOf gives -1 when
			// nothing matches.
			fieldCombo.select(fieldCombo.indexOf(label1));
			fieldCombo.setEnabled(true);
		} else {
			fieldCombo.setEnabled(false);
		}

		registerControl(FIELD_LABEL, fieldCombo);
	}

	private SelectionListener createSelectionListener() {
		final SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button b = (Button) getControl(FIELD_CHECKBOX);
				boolean sel = b.getSelection();
				// The checkbox is fetched through its registered key, and its state becomes the
				// new inUse.
				inUse = sel;

				fieldCombo.setEnabled(inUse);

				maybeUpdate();

				// Every registered listener receives a blank Event after the label has been
				// written.
				Object[] l = listeners.getListeners();
				for (int i = 0, max = l.length; i < max; i++)
					((Listener) l[i]).handleEvent(new Event());
			}
		};
		return listener;
	}

	private String[] createFieldNames() {
		/*
		 * to fill the choice combo with field names
		 */
		FeatureDataset layerDS = (FeatureDataset) layer.getDataset();
		// Attribute names are collected in the schema's order.
		FeatureType ft = layerDS.getFeatureSource().getSchema();
		List fields = new LinkedList();
		for (AttributeType type : ft.getAttributeTypes()) {
			fields.add(type.getName());
		}

		return (String[]) fields.toArray(new String[fields.size()]);
	}

	protected void handleStyleUpdate() {

		Button cb = (Button) getControl(FIELD_CHECKBOX);

		// Follows inUse rather than re-reading the symbolizer, so the checkbox always matches the
		// last toggle.
		if (inUse) {
			cb.setSelection(true);
			Object o = symbolizer.getLabel();
			String label = o.toString();
    		fieldCombo.select(fieldCombo.indexOf(label));
			fieldCombo.setEnabled(true);
		} else {
			cb.setSelection(false);
			fieldCombo.setEnabled(false);
		}
		
	}

	protected void handleControlUpdate() {
		maybeUpdate();
	}

	private void maybeUpdate() {
		Combo c = (Combo) getControl(FIELD_LABEL);
		// The label becomes an attribute expression named by the combo text. When labeling is off,
		// the label is cleared to null.
		if (inUse)
			symbolizer.setLabel(ff.createAttributeExpression(c.getText()));
		else
			symbolizer.setLabel(null);
	}

}
