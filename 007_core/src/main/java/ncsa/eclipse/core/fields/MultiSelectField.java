/*
 * Lets the user pick an ordered subset of choices with two side-by-side lists: available choices
 * on the left and picked values on the right. Add and Remove buttons move values between the
 * lists, and optional Up and Down buttons reorder the picked values. currentValue holds the picked
 * values. Every button handler edits it, refreshes the right list through updateUI and then
 * notifies the modify listeners, while setCurrentValue replaces it without notifying. One shared
 * enablement listener watches both lists and enables a button only while the list it acts on has a
 * selection. Providers and the Up/Down option must be set before createInputControl builds the
 * widgets; choices may be set before or after.
 */
package ncsa.eclipse.core.fields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.forms.fields.SectionFormField;
import ncsa.eclipse.core.providers.StringArrayContentProvider;
import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MultiSelectField extends SectionFormField {

	private final Logger log = Logger.getLogger(this.getClass());
	/**
	 * Set while setCurrentValue loads a value, so fireModifyListeners stays silent during that
	 * programmatic update.
	 */
	private boolean isUpdating;
	
	/**
	 * Notified once after each button click that changes or refreshes the picked values.
	 */
	List<ModifyListener> listeners = new LinkedList<ModifyListener>();
	/**
	 * Picked values in display order; the right-hand list takes this as its input. Up and Down
	 * replace it with a reordered copy, while Add and Remove edit it in place.
	 */
	private List<Object> currentValue = new LinkedList<Object>();
	/**
	 * Left-list input, kept so createInputControl can apply choices that were set before the
	 * widgets existed.
	 */
	private Object[] choices;
	private ListViewer fieldList;
	private ListViewer chosenList;
	private Button addButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	/**
	 * Read when the widgets are built and on each enablement update; the Up and Down buttons exist
	 * only if this was true when createInputControl ran.
	 */
	private boolean showUpDown =false;
	/**
	 * Each list gets its own provider object; setProviders keeps this by making a second instance
	 * for the right list.
	 */
	private IContentProvider choicesProvider = new StringArrayContentProvider();	
	private IContentProvider valuesProvider= new StringArrayContentProvider();
	
	public MultiSelectField() {
		
	}
	
	public void setChoicesContentProvider(IContentProvider choicesProvider){
		this.choicesProvider= choicesProvider;
	}
	
	public void setValuesContentProvider(IContentProvider valuesProvider){
		this.valuesProvider= valuesProvider;
	}
	
	public void setShowUpDown(boolean showUpDown) {
		this.showUpDown = showUpDown;
	}
	
	/**
	 * Gives the left list the provider passed in and the right list a new instance of the same
	 * class, made with its no-argument constructor. If that class can't be instantiated, an error
	 * is logged and both providers stay unchanged, because the copy is made before either setter
	 * runs.
	 */
	public void setProviders(IContentProvider provider){
		try {
			IContentProvider copy= (IContentProvider)provider.getClass().newInstance();
			this.setChoicesContentProvider(provider);
			this.setValuesContentProvider(copy);
		} catch (InstantiationException | IllegalAccessException e) {
			log.error("Can not clone contentProvider");
		}
	}
	
	/**
	 * Builds the left list and the Add button, then the right list, then Up (or a placeholder),
	 * Remove and Down. Finally it sets the starting button states.
	 */
	protected Control createInputControl(Composite parent) {
	
		Composite composite = FormUtils.createFillingComposite(getToolkit(), parent, 1, 4);
		
		// Both lists use these settings; the second list gets its own copy. With verticalSpan 2,
		// each list sits beside two rows of buttons.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = 100;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 1;
		gridData.verticalSpan=2;
		
		// Multiple selection lets one Add or Remove click move several values at once.
		int listStyles = SWT.MULTI | SWT.V_SCROLL | getToolkit().getBorderStyle();
		
		// One listener instance serves both lists, so any selection change recomputes the state of
		// every button.
		MyButtonEnablementListener enablements = new MyButtonEnablementListener();
		fieldList= new ListViewer(composite, listStyles);
		fieldList.getControl().setLayoutData(gridData);
		fieldList.setContentProvider(this.choicesProvider);
		// choices may still be null here; setChoices supplies the input later if so.
		fieldList.setInput(choices);
		fieldList.getControl().setData("FormWidgetFactory.drawBorder", "textBorder");
		
		fieldList.addSelectionChangedListener(enablements);
		
		GridData buttonGridData = new GridData();
		
		addButton = FormUtils.createButton(getToolkit(), composite, "Add", null, SWT.PUSH, 1, null);
		addButton.setLayoutData(buttonGridData);		
		addButton.addSelectionListener(new MyAddButtonListener());
	
		
		chosenList= new ListViewer(composite, listStyles);
		// A copy is used because SWT layout data must not be shared between controls.
		chosenList.getControl().setLayoutData(copyGridData(gridData));
		chosenList.setContentProvider(this.valuesProvider);
		// Starts empty; updateUI later binds it to currentValue.
		chosenList.setInput(new String[] {});
		chosenList.getControl().setData("FormWidgetFactory.drawBorder", "textBorder");
		chosenList.addSelectionChangedListener(enablements);
		
		if(this.showUpDown){
			upButton = FormUtils.createButton(getToolkit(), composite, "Up", CorePlugin.getImage("go-up.png"), SWT.PUSH, 1, null);
			upButton.setLayoutData(new GridData());		
			upButton.addSelectionListener(new MyUpButtonListener());
		}
		else{
			// The empty label fills the grid cell the Up button would take, so Remove lands in the
			// same position either way.
			FormUtils.createLabel(getToolkit(), composite, "", SWT.NONE, 1);
		}
	
		removeButton = FormUtils.createButton(getToolkit(), composite, "Remove", null, SWT.PUSH, 1, null);
		removeButton.setLayoutData(new GridData());		
		removeButton.addSelectionListener(new MyRemoveButtonListener());
		
		if(this.showUpDown){
			downButton = FormUtils.createButton(getToolkit(), composite, "Down", CorePlugin.getImage("go-down.png"), SWT.PUSH, 1, null);
			downButton.setLayoutData(new GridData());		
			downButton.addSelectionListener(new MyDownButtonListener());
		}
	
		
		
		// Nothing is selected yet, so this starts with every button disabled.
		enablements.setButtonEnablement();
		getToolkit().adapt(composite);
		getToolkit().paintBordersFor(composite);
		return composite;
	}
	
	
	/**
	 * Copies only the alignment, grab, hint and span fields, which covers every field
	 * createInputControl sets.
	 */
	private static GridData copyGridData(GridData source) {
		GridData copy = new GridData();
		copy.horizontalAlignment = source.horizontalAlignment;
		copy.verticalAlignment = source.verticalAlignment;
		copy.grabExcessHorizontalSpace = source.grabExcessHorizontalSpace;
		copy.grabExcessVerticalSpace = source.grabExcessVerticalSpace;
		copy.widthHint = source.widthHint;
		copy.heightHint = source.heightHint;
		copy.horizontalSpan = source.horizontalSpan;
		copy.verticalSpan = source.verticalSpan;
		return copy;
	}

	@Override
	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Passes a null event, so listeners must not read it.
	 */
	private void fireModifyListeners() {
		if (!this.isUpdating) {
			for (ModifyListener listener : listeners) {
				listener.modifyText(null);
			}
		}
	}
	
	@Override
	public Object getCurrentValue() {
		// Returns a new ArrayList snapshot, so callers can change it without affecting the field's
		// state or the displayed list.
		List<Object> newList=new ArrayList<Object>(currentValue.size());
		newList.addAll(currentValue);
		return newList;
	}

	
	@Override
	public void setCurrentValue(Object value) {
		// Anything other than a List, including null, is ignored and leaves the picked values as
		// they were.
		if(value instanceof List<?>){
			try {
				this.isUpdating = true;
				currentValue.clear();
				currentValue.addAll((List)value);
				// updateUI uses chosenList, so this must only be called after createInputControl.
				updateUI();
			} finally {
				// Cleared in finally so a failed refresh can't leave notifications switched off.
				this.isUpdating = false;
			}
		}
			
	}
	
	public void setChoices(String[] values){
		choices=values;
		// Before the widgets exist, the stored choices are picked up by createInputControl
		// instead.
		if(fieldList !=null){
			fieldList.setInput(values);
		}
	}
	
	private void updateUI(){
		// Setting the input again makes the viewer reread currentValue through the values
		// provider.
		chosenList.setInput(currentValue);
	}

	private class MyButtonEnablementListener  implements ISelectionChangedListener, SelectionListener {

		/**
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			setButtonEnablement();
		}

		/**
		 * Add depends on the left list's selection; Remove, Up and Down depend on the right list's
		 * selection.
		 */
		public void setButtonEnablement(){
			IStructuredSelection selection = (IStructuredSelection) fieldList.getSelection();
			addButton.setEnabled(selection.size() > 0);
			
			 selection = (IStructuredSelection) chosenList.getSelection();
			removeButton.setEnabled(selection.size() > 0);
			if(showUpDown){
				upButton.setEnabled(selection.size() > 0);
				downButton.setEnabled(selection.size() > 0);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			setButtonEnablement();
		}

		public void widgetSelected(SelectionEvent e) {
			setButtonEnablement();
		}
	}
	/**
	 * Move selected list item up, in the list of chosen values.
	 */
	private class MyUpButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) chosenList.getSelection();
			// Only a single selected item is moved; a multiple selection does nothing.
			if (selection.size() == 1) {
				  Object selectedObject=selection.getFirstElement();
					List<Object> itemValues = new LinkedList<Object>();
					itemValues.addAll(currentValue);
					int indexOfKey = itemValues.indexOf(selectedObject);
					// Example: [a, b, c] with c selected gives index 2, so c swaps with b to give
					// [a, c, b]. The first item stays put, but the list is still refreshed and
					// listeners still fire.
					if (indexOfKey != (0)) {
						Object swapKey = itemValues.get(indexOfKey-1);
						itemValues.set(indexOfKey-1, selectedObject);
						itemValues.set(indexOfKey, swapKey);
					}
					
					currentValue=itemValues;
					updateUI();
					// Restoring the selection lets repeated clicks keep moving the same item.
					chosenList.setSelection(new StructuredSelection(selectedObject));
					fireModifyListeners();
				}
			}

		}
	
	/**
	 * Move selected list item down, in the list of chosen values.
	 */
	private class MyDownButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) chosenList.getSelection();
			if (selection.size() == 1) {
				  Object selectedObject=selection.getFirstElement();
					List<Object> itemValues = new LinkedList<Object>();
					itemValues.addAll(currentValue);
					int indexOfKey = itemValues.indexOf(selectedObject);
					// Example: [a, b, c] with a selected gives index 0, so a swaps with b to give
					// [b, a, c]. The last item stays put.
					if (indexOfKey != itemValues.size()-1) {
						Object swapKey = itemValues.get(indexOfKey+1);
						itemValues.set(indexOfKey+1, selectedObject);
						itemValues.set(indexOfKey, swapKey);
					}
					
					currentValue=itemValues;
					updateUI();
					chosenList.setSelection(new StructuredSelection(selectedObject));
					fireModifyListeners();
				}
			}

		}
	/**
	 * Add the selected choices to the list of chosen values.
	 */
	private class MyAddButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			  IStructuredSelection selection = (IStructuredSelection) fieldList.getSelection();
			  if (selection.size() > 0) {
				Iterator<?> keys = selection.iterator();
				while (keys.hasNext()) {
				  Object currentKey = keys.next();
				  // Values already picked are skipped, so [a] with a and b selected becomes [a,
				  // b].
				  if (!currentValue.contains(currentKey)) {
						currentValue.add(currentKey);
					}
				}
				updateUI();
				fireModifyListeners();
			  }
		}
	}

	private class MyRemoveButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			  IStructuredSelection selection = (IStructuredSelection) chosenList
				  .getSelection();
			  if (selection.size() > 0) {
				Iterator<?> keys = selection.iterator();
				while (keys.hasNext()) {
				  Object currentKey = keys.next();
				  // List.remove(Object) drops the first element equal to each selected value.
				  currentValue.remove(currentKey);
				}
				updateUI();
				fireModifyListeners();
			  }

		}

	}

	
}
