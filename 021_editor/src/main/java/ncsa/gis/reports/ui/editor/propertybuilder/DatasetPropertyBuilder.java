/*
 * Builds a labelled read-only combo whose choices are items of the element's scenario, datasets by
 * default, and hands the picked item to setProperty. The viewer's input is the scenario. A
 * property-change listener registered on the element at construction resets that input whenever
 * the element's scenario property changes, so the list follows a scenario chosen elsewhere.
 * Subclasses change the label, the items taken from a scenario and how they are shown through
 * three protected hooks. dispose has to be called to take the listener off the element.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of the datasets of the element's scenario. It follows the element's scenario when
 * that changes.
 */
public class DatasetPropertyBuilder extends BasePropertyBuilder {

	/**
	 * This is null until wrappedBuild runs, and the listener checks for that and for a disposed
	 * control before touching it.
	 */
	private ComboViewer viewer;
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (BaseReportElement.PROP_SCENARIO.equals(event.getPropertyName()) && viewer != null
					&& !viewer.getControl().isDisposed()) {
				// The event's new value becomes the input; a value that is not a Scenario, such as
				// null, yields an empty list through the content provider.
				viewer.setInput(event.getNewValue());
			}
		}
	};

	public DatasetPropertyBuilder(String name, BaseReportElement element) {
		super(name, element);
		// The listener is registered before any widget exists, hence its null check; it stays on
		// the element until dispose.
		element.addPropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		this.baseElement.removePropertyChangeListener(listener);
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, getLabel());

		Combo combo = new Combo(body, SWT.READ_ONLY | SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		combo.setLayoutData(gd);
		toolkit.adapt(combo, true, true);

		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new StructuredContentAdapter() {
			@Override
			public Object[] getElements(Object inputElement) {
				// Any input that isn't a Scenario, including null when the element has no scenario
				// yet, gives no choices.
				if (inputElement instanceof Scenario)
					return getItems((Scenario) inputElement);
				return new Object[0];
			}
		});
		viewer.setLabelProvider(createLabelProvider());
		// The combo starts from the element's current scenario; later changes arrive through the
		// listener.
		viewer.setInput(baseElement.getScenario());
		// Preselecting before the selection listener is added keeps the initial value from being
		// written back.
		if (obj != null) {
			viewer.setSelection(new StructuredSelection(obj));
		}
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object choice = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (choice != null)
					setProperty(choice);
			}
		});
	}

	protected String getLabel() {
		return "Dataset";
	}

	/**
	 * This hook is reached only from the content provider, and only with a non-null Scenario.
	 */
	protected Object[] getItems(Scenario scenario) {
		return scenario.getDatasets().toArray();
	}

	/**
	 * This hook is called once for each build of the combo.
	 */
	protected LabelProvider createLabelProvider() {
		return new DatasetLabelProvider();
	}
}
