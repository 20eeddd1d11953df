/*
 * Shows a labelled field as a flat, read-only CCombo wrapped in a JFace ComboViewer, whose
 * elements, labels, filter and value mapping all come from a ComboFieldPopulator. By default that
 * populator is the inner one, which accepts an array, a collection or a map as input.
 * createInputControl builds the widget and must run before init, getCurrentValue, setItems,
 * setEnabled or fireChange, because those read the viewer or combo it creates. Modify listeners
 * added before the combo exists wait in tempListeners and are attached once it is built. A value
 * is read as selection, then first element, then populator.toValue; setting one goes to the
 * populator and then fires a Selection event on the combo.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.fields.ComboFieldPopulator;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A LabelledFormField that will represent some kind of data in a 
 * combo list that is dropdown. The data supplied to the populator
 * will populate the dropdown list, and the listener will be used
 * like a selection adapter.
 * 
 */
public class ComboFormField extends LabelledFormField {

	protected IInputValidator validator;
	/**
	 * Default populator; the constructors that take a populator replace it with whatever they are
	 * given.
	 */
	protected ComboFieldPopulator populator = new MyGenericPopulator();
	protected boolean readOnly;
	protected Object input;
	protected ISelectionChangedListener listener;
	protected String[] items;
	protected ComboViewer viewer; 
	/**
	 * Modify listeners registered before the combo exists. createInputControl replays them and
	 * then clears the list; the contains check keeps it free of duplicates.
	 */
	protected List<ModifyListener> tempListeners = new LinkedList<ModifyListener>();

	private CCombo combo;
	/**
	 * Set by setAutoFill; makes init select the first element even when the field is optional.
	 */
	private boolean autoFill;
	
	public ComboFormField(IManagedForm form) {
		super(form);
	}
	
	public ComboFormField(IManagedForm form,
						  boolean optional, 
						  boolean readOnly, 
						  Object input, 
						  String label, 
						  ComboFieldPopulator populator, 
						  IInputValidator validator,
						  ISelectionChangedListener listener) {
		super(form);
		
		// The optional flag is stored inverted as the required flag.
		setRequired(!optional);
		setLabel(label);
		this.readOnly = readOnly;
		this.input = input;
		this.populator = populator;
		this.validator = validator;
		this.listener = listener;
	}

	public ComboFormField() {}

	public ComboFormField(boolean optional, boolean readOnly, 
			Object input, String label, ComboFieldPopulator populator, 
			IInputValidator validator, ISelectionChangedListener listener) {
		setRequired(!optional);
		setLabel(label);
		this.readOnly = readOnly;
		this.input = input;
		this.populator = populator;
		this.validator = validator;
		this.listener = listener;
	}
	
	@Override
	protected Control createInputControl(Composite composite) {
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Span comes from getComboSpan, which leaves one column for the label, e.g. 3 of 4
		// columns.
		data.horizontalSpan = getComboSpan();
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.CENTER;
		combo = new CCombo(composite, SWT.READ_ONLY | SWT.FLAT);
		
		// lets the form toolkit draw a text-style border around the combo
	    combo.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Adapting the combo and painting borders on the parent make the textBorder hint above
		// take effect.
		getToolkit().adapt(combo, true, true);
		getToolkit().paintBordersFor(composite);
		combo.setLayoutData(data);
		
		viewer = new ComboViewer(combo);
		// The populator receives the viewer first and then serves as both label and content
		// provider, so its getElements and getText fill the list.
		populator.setViewer(viewer);
		viewer.setLabelProvider(populator);
		viewer.setContentProvider(populator);
		if (populator.getFilter() != null)
			viewer.addFilter(populator.getFilter());
		
		if (listener != null)
			viewer.addSelectionChangedListener(listener);
	
		// A null input becomes a plain Object so setInput always gets a value; the default
		// populator leaves its values unchanged for such input, so the list keeps whatever it
		// already had.
		if (input == null)
			input = new Object();
		
		viewer.setInput(input);
		
		// Re-adding each held listener now wraps it as a selection listener on the combo.
		for (ModifyListener listener : tempListeners) {
			this.addModifyListener(listener);
		}

		hookDragAndDrop();
		
		// Each held listener is called once with a null event before the list is cleared, so later
		// additions go straight to the combo.
		fireChangeListeners();
		tempListeners.clear();
		return viewer.getControl();
	}
	
	protected void hookDragAndDrop() {
	}
	
	@Override
	public void preInit() {
	}
	
	@Override
	public void init() {
		// getElementAt(0) is the first element the viewer shows after filtering, or null when the
		// list is empty, in which case nothing is selected.
		Object initial = viewer.getElementAt(0);
		if (initial != null) {		    
            if (this.isRequired() || autoFill) {
                StructuredSelection sel = new StructuredSelection(initial);
                viewer.setSelection(sel);
            }
        } 
	}

    public void setAutoFill() {
        this.autoFill = true;
    }
	
	protected int getComboSpan() {
		return getMaxColumns() - 1;
	}
	
	@Override
	public Object getCurrentValue() {
		// Only the first selected element counts; an empty selection gives null, otherwise the
		// populator maps the element to its value.
		IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
		if (sel.isEmpty())
			return null;
		
		Object obj = sel.getFirstElement();
		return populator.toValue(obj);
	}

	@Override
	public void setCurrentValue(Object aValue) {
		// The populator updates the viewer; fireChange then sends a Selection event, so wrapped
		// modify listeners see the new value.
		populator.setCurrentValue(aValue);
		this.fireChange();
	}
	
	public String getStringValue() {
		return populator.getText(getCurrentValue());
	}
	
	protected void fireChangeListeners() {
		for (ModifyListener nextListener : tempListeners)
			nextListener.modifyText(null);
	}
	
	
	@Override
	public void addModifyListener(ModifyListener listener) {
		// Before the control exists the combo is null and the listener is only stored; afterwards
		// it is both wrapped onto the combo and stored.
		if (this.combo != null)
			combo.addSelectionListener(new ModifyToSelectionAdapter(listener));
		if (!this.tempListeners.contains(listener))
			this.tempListeners.add(listener);
	}
	
	public void setItems(String[] items) {
		this.items = items;
		// Sets the items on the combo directly, bypassing the viewer's content provider; the combo
		// must already exist.
		this.combo.setItems(items);
	}
	
	public void setEnabled(boolean aFlag) {
		this.combo.setEnabled(aFlag);
	}

	protected boolean internalValidate() {
		if (validator == null)
			return true;
		// The validator returns null for valid text, and it is checked against the combo's current
		// text.
		return validator.isValid(combo.getText()) == null;
	}

	public Object getInput() {
		return input;
	}

	public void setInput(Object input) {
		this.input = input;
		// Before the control exists the input is only stored; createInputControl applies it later.
		if (viewer != null)
			viewer.setInput(input);
	}

	public ISelectionChangedListener getListener() {
		return listener;
	}

	public void setListener(ISelectionChangedListener listener) {
		this.listener = listener;
	}

	public ComboFieldPopulator getPopulator() {
		return populator;
	}

	public void setPopulator(ComboFieldPopulator populator) {
		this.populator = populator;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public IInputValidator getValidator() {
		return validator;
	}

	public void setValidator(IInputValidator validator) {
		this.validator = validator;
	}

    public String[] getItems() {
        return items;
    }

    public int getNumColumns() {
        return 2;
    }
    
    public void fireChange() {
    	// With a null event, SWT builds the Event itself, so listeners get a fresh Selection
    	// event.
    	this.combo.notifyListeners(SWT.Selection, null);
    }
	
    /**
     * Generic input/output class.
     */
	private class MyGenericPopulator extends ComboFieldPopulator {

		/**
		 * Returned by getElements; starts empty, so the list shows nothing until an array,
		 * collection or map arrives.
		 */
		Object[] values = new Object[] {};
		/**
		 * Set only for map input: keys are the shown labels and values are the elements.
		 */
		Map<?,?> labelMap = null;
		
		@Override
		public ViewerFilter getFilter() {
			return null;
		}

		@Override
		public Object getInitialValue() {
			return null;
		}
		
		@Override
		public String getText(Object data) {
			
			// Reverse lookup from element to label, e.g. map {"Yes"→TRUE} shows TRUE as "Yes"; the
			// first matching key in the key set wins, otherwise the inherited text is used.
			if (labelMap != null)
				for (Object key : labelMap.keySet())
					if (labelMap.get(key).equals(data))
						return key.toString();
					
			
			return super.getText(data);
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
			this.viewer = (ComboViewer)aViewer;
			// Array or collection input drops any earlier map, so labels fall back to the
			// inherited getText.
			if (newInput instanceof Object[] || newInput instanceof Collection)
				labelMap = null;
			if (newInput instanceof String[]) {
				values = (String[])newInput;
			} else if (newInput instanceof Object[]) {
				values = (Object[])newInput;
			} else if (newInput instanceof Collection) {
				values = ((Collection<Object>)newInput).toArray();
			} else if (newInput instanceof Map) {
				// Values follow the map's iteration order; input of any other type leaves both
				// values and labelMap as they were.
				values = ((Map<?,?>)newInput).values().toArray();
				labelMap = (Map<?,?>)newInput;
			}
		}

		public Object[] getElements(Object inputElement) {
			return values;
		}
	}
}
