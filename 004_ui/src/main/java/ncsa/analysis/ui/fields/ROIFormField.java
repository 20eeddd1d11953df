/*
 * Shows a read-only label that says whether a region of interest has been defined, and holds that
 * region as the field's value. The label text is chosen only once, from the region set when
 * createInputControl runs.
 */
package ncsa.analysis.ui.fields;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.forms.fields.LabelledFormField;
import ncsa.gis.locations.RegionOfInterest;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ROIFormField extends LabelledFormField {
	private RegionOfInterest roi = null;
	private List<ModifyListener> listeners = new LinkedList<ModifyListener>();

	@Override
	protected Control createInputControl(Composite parent) {
		Label label;
		if (roi == null) {
			label = getToolkit().createLabel(parent,
					Messages.getString("ROIInputField.noROIDefined"));
		} else {
			label = getToolkit().createLabel(parent,
					Messages.getString("ROIInputField.definedByScenario"));
		}

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		// The label spans all but one of the form's columns.
		data.horizontalSpan = getMaxColumns() - 1;
		label.setLayoutData(data);

		return label;
	}

	@Override
	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);
	}

	@Override
	public Object getCurrentValue() {
		return roi;
	}

	@Override
	public void setCurrentValue(Object value) {
		// Null and other types are ignored, so this method cannot clear the stored region, and it
		// notifies no listeners.
		if (value instanceof RegionOfInterest) {
			this.roi = (RegionOfInterest) value;
		}
	}

	private void fireModifyListeners() {
		for (ModifyListener listener : listeners) {
			listener.modifyText(null);
		}
	}

	@Override
	public int getNumColumns() {
		return 2;
	}

	public void setInitialRegionOfInterest(RegionOfInterest roi) {
		if (roi != null) {
			this.roi = roi;
		}
	}

	@Override
	public void bindTo(Object target, String property) {
		super.bindTo(target, property);
		// Make sure that dependant fields are updated: notify once with
		// no ROI and once with the restored ROI.
		RegionOfInterest roi = this.roi;
		this.roi = null;
		fireModifyListeners();
		this.roi = roi;
		fireModifyListeners();
	}
}
