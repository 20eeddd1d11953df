/*
 * Abstract base for form fields drawn as a Nebula CompositeTable. buildControl creates the table,
 * has the subclass build its header and row composites inside it, then switches the table to run
 * time. After that it wires in the subclass's row count, content provider and optional focus
 * listener. The value, validation and lifecycle hooks are empty defaults for subclasses to
 * override.
 */
package ncsa.analysis.ui.fields;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.forms.fields.BindableFormField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.nebula.widgets.compositetable.IRowFocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;

public abstract class TabularFormField extends BindableFormField {

	public TabularFormField(IManagedForm managedForm) {
		super(managedForm);
	}

	public TabularFormField() {
	}

	protected List<ModifyListener> listenerList = new LinkedList<ModifyListener>();

	protected CompositeTable table;

	/**
	 * Minimum table height in pixels; setHeight has an effect only if it is called before
	 * buildControl.
	 */
	protected int height = 150;

	abstract protected IRowFocusListener getRowFocusAdapter();

	abstract protected IRowContentProvider getRowContentProvider();

	abstract protected int getNumRows();

	@Override
	public void addModifyListener(ModifyListener listener) {
		listenerList.add(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Listeners get a null event, so they learn only that something changed.
	 */
	public void fireModifyListeners() {
		for (ModifyListener listener : listenerList) {
			listener.modifyText(null);
		}
	}

	@Override
	public Object getCurrentValue() {
		return null;
	}

	@Override
	protected Control buildControl(Composite parent) {
		return createCompositeTable(parent);
	}

	@Override
	public int getNumColumns() {
		return 1;
	}

	public String getStringValue() {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public void preInit() {

	}

	@Override
	public void setCurrentValue(Object val) {

	}

	public void setEnabled(boolean enabled) {

	}

	protected void error() {

	}

	protected boolean internalValidate() {
		return true;
	}

	protected void ok() {

	}

	private Control createCompositeTable(Composite parent) {
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL);
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.minimumHeight = height;

		gridData1.horizontalSpan = 2;
		table = new CompositeTable(parent, SWT.NONE);
		table.setLayoutData(gridData1);
		// The header and row must exist as children of the table before setRunTime(true), because
		// the table uses them as templates for the rows it lays out.
		createHeader(table, SWT.NONE);
		createRow(table, SWT.NONE);

		table.setRunTime(true);

		// getNumRows is read only once, when the control is built.
		table.setNumRowsInCollection(getNumRows());
		table.addRowContentProvider(getRowContentProvider());

		IRowFocusListener listener = getRowFocusAdapter();
		// A subclass may return null if it does not need row focus tracking.
		if (listener != null) {
			table.addRowFocusListener(listener);
		}

		return table;
	}

	abstract protected Composite createHeader(Composite parent, int style);

	abstract protected Composite createRow(Composite parent, int style);

	abstract public Composite getHeader();

	abstract public Composite getRow();

	public void setHeight(int newHeight) {
		this.height = newHeight;
	}

	@Override
	public void dispose() {

		super.dispose();

		if (table != null) {
			table.dispose();
			// Setting the reference to null means a second dispose call skips the table.
			table = null;
		}
	}
}
