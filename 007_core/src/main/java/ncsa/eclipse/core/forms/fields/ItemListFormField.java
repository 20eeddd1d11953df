/*
 * Shows a list value in a table beside a column of push buttons and keeps that list as the field's
 * value. Standard buttons are picked by bit flags, and custom buttons slot in before a chosen
 * standard button or after all of them. Providers and drop support may be set before building;
 * buildControl then creates the optional label, the table and the buttons, either in the caller's
 * grid or in a composite of its own. Changes made through setCurrentValue or the remove button are
 * reported to registered modify listeners with a synthetic event.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Component basically allows the user to add and remove items from
 * a list.
 *
 */
public class ItemListFormField extends BindableFormField {
	/**
	 * Bit flags combined with | for setStandardButtons and also used as position codes in
	 * addButton; e.g. BUTTON_ADD | BUTTON_REMOVE is 3.
	 */
	public static final int BUTTON_ADD = 1;
	public static final int BUTTON_REMOVE = 2;
	public static final int BUTTON_MOVE_UP = 4;
	public static final int BUTTON_MOVE_DOWN = 8;
	/**
	 * A position code only, not a flag: custom buttons with it go after all standard buttons.
	 */
	public static final int BUTTON_CUSTOM_APPEND = 0;
	
	/**
	 * Default: only the remove button.
	 */
	private int buttons = BUTTON_REMOVE;
	
	private Composite container;

	/**
	 * Rows spanned by the own container in the parent's grid; used only with
	 * setCreateOwnContainer(true).
	 */
	private int rowSpan = 4;
	
	/**
	 * -1 means take the maximum column count at build time; the resolved value is then kept.
	 */
	private int colSpan = -1;
	
	private TableViewer tableViewer;
	
	private String labelText = null;
	
	/**
	 * Model behind the table; replaced on each setCurrentValue and edited in place by the remove
	 * handler.
	 */
	private LinkedList<Object> currentValue = new LinkedList<Object>();

	private IStructuredContentProvider contentProvider = null;

	private ITableLabelProvider labelProvider = null;
	
	private List<ModifyListener> listeners = new LinkedList<ModifyListener>();
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Each entry is {text, image, listener, position code} as packed by addButton.
	 */
	private List<Object[]> customButtons = new LinkedList<Object[]>();
	/**
	 * When false, the label, table and buttons go straight into the caller's composite.
	 */
	private boolean createOwn;

	private int dropOperations = 0;
	private Transfer[] dropTransferTypes = null;
	private DropTargetListener dropListener = null;


	@Override
	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns a fresh copy, so callers cannot change the model through it.
	 */
	@Override
	public Object getCurrentValue() {
		List l = new LinkedList();
		l.addAll(currentValue);
		return l;
	}
	
	/**
	 * Takes effect only if called before buildControl, which is where drop support is attached.
	 */
	public void addDropSupport(int ops, Transfer[] transfers, DropTargetListener listener) {
		this.dropOperations = ops;
		this.dropTransferTypes = transfers;
		this.dropListener = listener;
	}
	
	/**
	 * Requires buildControl to have run, since the table viewer is used. Arrays and lists are
	 * copied element by element, null gives an empty list and any other object becomes a
	 * one-element list, e.g. "x" gives [x]. Listeners fire on every call, even if the value is
	 * unchanged.
	 */
	@Override
	public void setCurrentValue(Object value) {
		if (value instanceof Object[]) {
			List list = Arrays.asList((Object[]) value);
			currentValue = new LinkedList<Object>();
			currentValue.addAll(list);
		} else if (value instanceof List) {
			List list = (List) value;
			currentValue = new LinkedList<Object>();
			currentValue.addAll(list);
		} else if (value == null) { 
			currentValue = new LinkedList<Object>(); 
		} else {
			currentValue = new LinkedList<Object>();
			currentValue.add(value);
		}
		tableViewer.setInput(currentValue);
		tableViewer.refresh();
		fireModifyListeners();
	}

	public void setLabel(String string) {
		labelText = string;
	}

	/**
	 * Before build the provider is only stored and buildControl applies it; after build it applies
	 * at once.
	 */
	public void setContentProvider(IStructuredContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		if (tableViewer != null)
			tableViewer.setContentProvider(contentProvider);
	}
	
	public void setLabelProvider(ITableLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		if (tableViewer != null)
			tableViewer.setLabelProvider(labelProvider);
	}

	public void setStandardButtons(int b) {
		this.buttons = b;
	}
	
	public void setRowSpan(int r) {
		this.rowSpan = r;
	}
	
	public void setColSpan(int c) {
		this.colSpan = c;
	}

	public void setCreateOwnContainer(boolean flag) {
		this.createOwn = flag;
	}
	
	@Override
	protected Control buildControl(Composite parent) {
		FormToolkit toolkit = getToolkit();

		// Own container: two grid columns for table and buttons, three when a label comes first.
		if (createOwn) {
			container = new Composite(parent, SWT.NONE);
			GridData gd = FormUtils.newExpandingGridData();
			gd.verticalSpan = rowSpan;
			// Example: with a maximum of 3 and no setColSpan call, colSpan becomes 3 and stays 3
			// on later builds.
			if (colSpan == -1) colSpan = getMaxColumns(); 
			gd.horizontalSpan = colSpan;
			container.setLayoutData(gd);
			int cols = 2; 
			if (labelText != null) cols = 3;
			GridLayout layout = new GridLayout(cols, false);
			container.setLayout(layout);
		} else {
			container = parent;
		}
		
		// The label spans one row per button, so it sits beside the whole button column.
		if (labelText != null) {
			GridData gd = new GridData();
			gd.horizontalSpan = 1;
			gd.verticalSpan = calcVertSpan();
			Label label = toolkit.createLabel(container, labelText);
			label.setLayoutData(gd);
			addControl(label);
		}

		// MULTI lets several rows be selected and removed in one click.
		int style = SWT.V_SCROLL | SWT.MULTI | 
			getToolkit().getBorderStyle();
		tableViewer = new TableViewer (container, style);

		// Fallback providers are used only when none were set, and are then kept in the fields.
		if (contentProvider == null)
			contentProvider = new MySimpleContentProvider();
		tableViewer.setContentProvider(contentProvider);
		
		if (labelProvider == null)
			labelProvider = new MySimpleLabelProvider();
		tableViewer.setLabelProvider(labelProvider);
		
		GridData g = FormUtils.newExpandingGridData();
		g.verticalSpan = calcVertSpan();
		tableViewer.getControl().setLayoutData(g);
		// paintBordersFor on the container reads this key and draws a text-style border around the
		// table.
		tableViewer.getControl().setData(
				"FormWidgetFactory.drawBorder",
				"textBorder");
		
		makeButtons();
		
		toolkit.adapt(container);
		toolkit.paintBordersFor(container);

		if (dropListener != null)
			tableViewer.addDropSupport(dropOperations, dropTransferTypes, dropListener);
		
		return tableViewer.getControl();
	}

	/**
	 * One row per custom button plus one per enabled standard button. Example: BUTTON_ADD |
	 * BUTTON_REMOVE with one custom button gives 3.
	 */
	private int calcVertSpan() {
		int span = customButtons.size();
		if ((buttons & BUTTON_ADD) == BUTTON_ADD) span++;
		if ((buttons & BUTTON_REMOVE) == BUTTON_REMOVE) span++;
		if ((buttons & BUTTON_MOVE_UP) == BUTTON_MOVE_UP) span++;
		if ((buttons & BUTTON_MOVE_DOWN) == BUTTON_MOVE_DOWN) span++;
		return span;
	}

	@Override
	public int getNumColumns() {
		return 1;
	}
	
	public void refresh() {
		tableViewer.refresh();
	}

	/**
	 * Order: customs coded BUTTON_ADD, the add button, customs coded BUTTON_REMOVE, the remove
	 * button, and so on, then customs coded BUTTON_CUSTOM_APPEND. A custom button is placed by its
	 * code even when the standard button it precedes is disabled.
	 */
	private void makeButtons() {
		FormToolkit toolkit = getToolkit();
		buildButtonsBefore(BUTTON_ADD);
		if ((buttons & BUTTON_ADD) == BUTTON_ADD)
			this.addControl(FormUtils.createButton(toolkit, container, 
					Messages.getString("ItemListFormField.add"), null,
					SWT.PUSH, 1, new MyGenericAddHandler()));
		buildButtonsBefore(BUTTON_REMOVE);
		if ((buttons & BUTTON_REMOVE) == BUTTON_REMOVE)
			this.addControl(FormUtils.createButton(toolkit, container, 
					Messages.getString("ItemListFormField.remove"), null,
					SWT.PUSH, 1, new MyDeleteHandler()));	
		buildButtonsBefore(BUTTON_MOVE_UP);
		if ((buttons & BUTTON_MOVE_UP) == BUTTON_MOVE_UP)
			this.addControl(FormUtils.createButton(toolkit, container, 
					Messages.getString("ItemListFormField.moveUp"), null,
					SWT.PUSH, 1, new MyMoveUpHandler()));	
		buildButtonsBefore(BUTTON_MOVE_DOWN);
		if ((buttons & BUTTON_MOVE_DOWN) == BUTTON_MOVE_DOWN)
			this.addControl(FormUtils.createButton(toolkit, container, 
					Messages.getString("ItemListFormField.moveDown"), null,
					SWT.PUSH, 1, new MyMoveDownHandler()));	
		buildButtonsBefore(BUTTON_CUSTOM_APPEND);
	}
	
	/**
	 * Matches the code exactly, so a custom button coded with none of the five constants (e.g. 3)
	 * is not built.
	 */
	private void buildButtonsBefore(int positionCode) {
		for (Object[] b : customButtons)
			if (((Integer) b[3]) == positionCode) {
				this.addControl(FormUtils.createButton(getToolkit(), container, 
						(String) b[0], (Image) b[1], SWT.PUSH, 1, 
						(SelectionListener) b[2]));	
				
			}
	}

	/**
	 * Must be called before build for the button to appear; beforePosition is one of the BUTTON_
	 * constants.
	 */
	public void addButton(String buttonText, Image image, SelectionListener listener, int beforePosition) {
		customButtons.add(new Object[] {buttonText, image, listener, beforePosition});
	}

	
	/**
	 * Each listener gets its own ModifyEvent; the widget is set because the event takes its source
	 * from it.
	 */
	private void fireModifyListeners() {
		// wow, lots of work because the modify listener assumes that
		// an event object provides context, but clicking an 'add'
		// button doesn't really offer anything obvious...
		// so we're creating one...
		Event e = new Event();
		e.widget = tableViewer.getControl();
		for (ModifyListener listener : listeners)
			listener.modifyText(new ModifyEvent(e));
	}
	
	
	/**
	 * Default selection is routed to the same action as a normal click.
	 */
	private class MyGenericAddHandler implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			logger.error("a generic Add command hasn't yet been implemented");
		}
	}

	private class MyMoveUpHandler implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			logger.error("move up/move down not yet implemented");
		}
	}

	private class MyMoveDownHandler implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			logger.error("move up/move down not yet implemented");
		}
	}

	

	/**
	 * removeAll drops every model element equal to a selected one, so with [a, b, a] and one a
	 * selected only b remains. The viewer is updated by remove, not a full refresh, before
	 * listeners are told.
	 */
	private class MyDeleteHandler implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = 
				((IStructuredSelection) tableViewer.getSelection());
			Object[] toDelete = selection.toArray();

			currentValue.removeAll(Arrays.asList(toDelete));
			tableViewer.remove(toDelete);
			
			fireModifyListeners();
		}
	}
	
	
	/**
	 * Shows each element's toString in every column, with no image.
	 */
	private class MySimpleLabelProvider implements ITableLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return element.toString();
		}
	}

	
	/**
	 * Arrays are shown as they are, collections as their elements and any other input as one row;
	 * the field's LinkedList input takes the collection branch.
	 */
	private class MySimpleContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Object[]) {
				return (Object[]) inputElement;
			} else if (inputElement instanceof Collection) {
				return ((Collection) inputElement).toArray();
			} else return new Object[] {inputElement};
		}
	}

}
