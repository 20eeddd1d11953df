/*
 * Keeps one form field in step with the parameter it depends on. It observes the dependency node
 * and, when that node's value is an AnalysisNode, that analysis as well. On a relevant change it
 * rebuilds the field on the display thread, swaps it into the form group, and rebinds it to the
 * dependent parameter. It registers itself in the constructor and unregisters when the field's
 * control is disposed or when an update finds the control already disposed.
 */
package ncsa.analysis.ui.builders;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.formvalidators.ParamNodeValidatorAdapter;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BaseFormField;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.InputFormGroup;
import ncsa.gis.Dataset;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

public class FieldDependencyRebuilder implements Observer, DisposeListener {

	protected ParameterNode dependantNode;
	protected ParameterNode dependancyNode;
	protected AnalysisNode dependantAnalysis;
	protected InputFormGroup formGroup;
	protected Object lastValue = null;
	protected List<Dataset> oldResultDatasets = null;

	/**
	 * modifyDependancyNode() runs before observing starts (the base version does nothing).
	 * lastValue is captured at the end, so only a later change triggers a rebuild.
	 */
	public FieldDependencyRebuilder(ParameterNode dependantNode, InputFormGroup formGroup) {
		this.dependantNode = dependantNode;
		this.dependancyNode = dependantNode.getDependencyNode();
		this.formGroup = formGroup;
		modifyDependancyNode();
		this.dependancyNode.addObserver(this);
		resetAnalysisDependancy();
		lastValue = dependancyNode.getActualValue();
	}

	protected void modifyDependancyNode(){
		//Do nothing
	}

	/**
	 * Drops the previous analysis observation, then watches the dependency's value only if it is
	 * an AnalysisNode.
	 */
	private void resetAnalysisDependancy() {
		if (dependantAnalysis != null)
			dependantAnalysis.deleteObserver(this);
		Object value = dependancyNode.getActualValue();
		if (value instanceof AnalysisNode) {
			dependantAnalysis = (AnalysisNode)value;
			dependantAnalysis.addObserver(this);
		}
	}

	public void update(Observable o, Object arg) {
		updateField(false);
	}

	/**
	 * The value check is by identity. isAnalysisResultUpdated() runs only when the value object is
	 * unchanged, so its remembered list is not refreshed when the value itself changed. For
	 * example, the same analysis with a new result dataset list still triggers a rebuild.
	 */
	public void updateField(final boolean hideField) {
		final BaseFormField f = formGroup.getInputField(dependantNode.getDescription().getKey());
			Object oldValue = lastValue;
			lastValue = dependancyNode.getActualValue();
			if (oldValue != lastValue || isAnalysisResultUpdated()) {
				resetAnalysisDependancy();
				// rebuild the field on the UI thread
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!f.getControl().isDisposed()) {
							f.removeValidationMessages();
							// Removes the listener from the old control, so disposing the replaced
							// control does not unregister this rebuilder.
							f.getControl().removeDisposeListener(FieldDependencyRebuilder.this);
							BindableFormField newField;
							if (hideField) {
								newField = AutoGenUtils.buildHiddenField(dependantNode);
							} else {
								newField = AutoGenUtils.createField(dependantNode);
							}
							updateField (newField, f);
						} else {
							dependancyNode.deleteObserver(FieldDependencyRebuilder.this);
							if (dependantAnalysis != null)
								dependantAnalysis.deleteObserver(FieldDependencyRebuilder.this);
						}
					}

					private void updateField(BindableFormField newField, BaseFormField f) {
						if (formGroup != null)
							formGroup.replaceFormField(newField, f);
						newField.addValidator(new ParamNodeValidatorAdapter(dependantNode.getValidator()));
						newField.bindTo(dependantNode, "actualValue");
						dependantNode.setBound(true);
						// Pushes the new field's initial value into the parameter, so the node
						// matches what the rebuilt field shows.
						dependantNode.setActualValue(newField.getCurrentValue());
						newField.validate();
						// Listens on the new control, so its disposal ends observation.
						newField.getControl().addDisposeListener(FieldDependencyRebuilder.this);
					}
				});
			}
	}

	/**
	 * Compares the result list by identity and stores the new list, so the next call returns false
	 * unless the list object is replaced again.
	 */
	private boolean isAnalysisResultUpdated() {
		boolean updated = false;
		if (lastValue instanceof AnalysisNode) {
			List<Dataset> ds = ((AnalysisNode)lastValue).getResultDatasets();
			if (ds != oldResultDatasets) {
				oldResultDatasets = ds;
				updated = true;
			}
		}
		return updated;
	}

	public void widgetDisposed(DisposeEvent e) {
		dependancyNode.deleteObserver(this);
		if (dependantAnalysis != null)
			dependantAnalysis.deleteObserver(this);
	}

}
