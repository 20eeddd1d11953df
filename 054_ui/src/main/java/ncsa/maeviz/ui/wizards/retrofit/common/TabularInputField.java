/*
 * Supplies the table part of an input field: createControl builds a Nebula CompositeTable whose
 * header, row prototype, row count, content provider and optional focus listener all come from
 * subclass hooks. The value, validation and enablement hooks are empty, so subclasses carry the
 * data.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import ncsa.eclipse.core.fields.BaseInputField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.nebula.widgets.compositetable.IRowFocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base class for input fields that render their content as a composite table
 * with a header and rows supplied by subclasses.
 */
public abstract class TabularInputField extends BaseInputField {
	private final Logger logger = Logger.getLogger(this.getClass());
	private Label total;
	/**
	 * Holds one listener; a later call replaces it.
	 */
	protected ModifyListener listener;

	/**
	 * Constructor.
	 */
	public TabularInputField(boolean resizable) {
		super(resizable);
	}
	

	public void addModifyListener(ModifyListener listener) {
		this.listener = listener;
	}

	public void createControl(Composite parent) {
		createCompositeTable(parent);
	}
	
	public int getNumColumns() {
		return 1;
	}
	
	public String getStringValue() {
		return null;
	}

	public Object getCurrentValue() {
		return null;
	}
	
	public void init() {
		
	}
	
	public void preInit() {
		
	}
	
	
	public void setCurrentValue(Object value) {
		
	}

	public void setEnabled(boolean enabled) {
		
	}

	public void dispose() {
		super.dispose();
		// The table exists only after createControl, so dispose before that skips it.
		if (table !=null) {
			logger.debug("dispose of the table we created");
			table.dispose();
			table = null;
		}
	}

	protected void error() {
		
	}
	
	protected boolean internalValidate() {
		return true;
	}

	
	protected void ok() {
	}

	protected abstract Composite createHeader(Composite parent, int style);
	protected abstract Composite createRow(Composite parent, int style);
	public abstract Composite getHeader();
	public abstract Composite getRow();
	protected abstract IRowContentProvider getRowContentProvider();
	protected abstract IRowFocusListener getRowFocusAdapter();
	
	protected abstract int getNumRows();
	
	private void createCompositeTable(Composite parent) {
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		// Spans two columns of the parent's grid.
		data.horizontalSpan = 2;
		
		table = new CompositeTable(parent, SWT.NONE);
		
		table.setLayoutData(data);
		
		// The header is created before the row, and both before setRunTime, so the table has its
		// children in place when it starts.
		createHeader(table, SWT.NONE);

		createRow(table, SWT.NONE);
		
		// Turn em on
		table.setRunTime(true);
		// The count is read once here; later changes must call setNumRowsInCollection again.
		table.setNumRowsInCollection(getNumRows());


		table.addRowContentProvider(getRowContentProvider());
		IRowFocusListener l  = this.getRowFocusAdapter();
		// A null adapter means no focus listener is added.
		if (l != null) {
			table.addRowFocusListener(l);
		}
	}
	protected CompositeTable table;
}
