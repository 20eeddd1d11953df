/*
 * Builds a labelled read-only combo that lets the user pick one value for a property, and hands
 * each pick to setProperty. The choices come from the content provider applied to the input given
 * at construction. The string-array constructor wraps the array in an ArrayContentProvider, so the
 * array itself is the input. The label provider is read only in wrappedBuild, so it can be swapped
 * until then. A non-null value passed to wrappedBuild is preselected.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down of choices for a property: either a fixed list of strings, or what a content
 * provider gives for an input (for example the descriptors of an extension point).
 */
public class ComboPropertyBuilder extends BasePropertyBuilder {

	private final String label;
	private final IStructuredContentProvider contentProvider;
	private final Object input;
	/**
	 * The default JFace LabelProvider shows each choice by its toString until setLabelProvider
	 * replaces it.
	 */
	private IBaseLabelProvider labelProvider = new LabelProvider();

	public ComboPropertyBuilder(String name, String label, String[] items, BaseReportElement element) {
		// The items array is both the input and the list of choices, so {"A", "B"} gives two
		// entries, A and B.
		this(name, label, new ArrayContentProvider(), items, element);
	}

	public ComboPropertyBuilder(String name, String label, IStructuredContentProvider contentProvider, Object input,
			BaseReportElement element) {
		super(name, element);
		this.label = label;
		this.contentProvider = contentProvider;
		this.input = input;
	}

	/**
	 * Sets how the choices are shown. Call before the page is built.
	 */
	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		// Only combos built after this call see the new provider; a viewer already built keeps the
		// one it was given.
		this.labelProvider = labelProvider;
	}

	/**
	 * Nothing to release: no listener is added to the element, and the widgets are children of the
	 * body composite.
	 */
	@Override
	public void dispose() {
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, label);

		Combo combo = new Combo(body, SWT.READ_ONLY | SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		combo.setLayoutData(gd);
		// Gives the combo the form toolkit's look, with focus and keyboard tracking turned on.
		toolkit.adapt(combo, true, true);

		final ComboViewer viewer = new ComboViewer(combo);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		viewer.setInput(input);
		// Preselecting before the listener is added keeps the initial value from being written
		// back through setProperty.
		if (obj != null) {
			viewer.setSelection(new StructuredSelection(obj));
		}
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection gives null, which is ignored, so the property is never
				// cleared from here.
				Object choice = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (choice != null)
					setProperty(choice);
			}
		});
	}
}
