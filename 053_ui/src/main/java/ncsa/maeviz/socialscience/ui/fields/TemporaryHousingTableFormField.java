/*
 * Shows a collapsible table of sub-metric parameters, copying every cell of an
 * optimization-parameters dataset into a row of strings. Supplying the dataset or a current value
 * runs handleUpdate, which rebuilds the rows and resizes the composite table. Row widgets are
 * sized by the index field names and given the units map, so setIndexFields, and usually setUnits,
 * must be called before the table creates its rows. Edits come back through updateRow, which
 * replaces the result map and fires the modify listeners.
 */
package ncsa.maeviz.socialscience.ui.fields;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ui.fields.TabularFormField;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.socialscience.ui.SubmetricRow;
import ncsa.maeviz.socialscience.ui.TempHousingWidgetTableHeader;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.nebula.widgets.compositetable.IRowFocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

public class TemporaryHousingTableFormField extends TabularFormField {
	
	/**
	 * Source dataset; while it is null, handleUpdate leaves the rows untouched.
	 */
	private TableDataset optimizationParameters;
	private String[] indexFieldNames;
	private String[] labelFieldNames;
	private TempHousingWidgetTableHeader header;
	private SubmetricRow row;
	
	private Vector<Vector<String>> rows = new Vector<Vector<String>>();
	/**
	 * Current value of the field, handed to every row widget and replaced on each edit.
	 */
	protected Map<String, String> resultMap = new HashMap<String,String>();
	private ModifyListener rowListener;
	/**
	 * Units handed to each row widget; both at creation and on every refresh.
	 */
	private Map<String, String> units;
	
	public TemporaryHousingTableFormField() {
		
	}
	
	public TemporaryHousingTableFormField(IManagedForm form) {
		super(form);
	}
	
	protected Composite createHeader(final Composite parent, int style) {
		
		// Seven columns; the weights and the labels below must also have seven entries each.
		header = new TempHousingWidgetTableHeader(parent, style, 7);
		// Define the column weights
		header.setColumnWeights(new int[]{75, 75, 75, 50, 50, 50, 100});
		
		// Missing bundle keys show up as the key wrapped in exclamation marks rather than failing.
		String[] strArray = {
				Messages.getString("TemporaryHousingTableFormField.objectiveId"), //$NON-NLS-1$
				Messages.getString("TemporaryHousingTableFormField.metricId"), //$NON-NLS-1$
				Messages.getString("TemporaryHousingTableFormField.min"), //$NON-NLS-1$
				Messages.getString("TemporaryHousingTableFormField.max"), //$NON-NLS-1$
				Messages.getString("TemporaryHousingTableFormField.weight"),//$NON-NLS-1$
				Messages.getString("TemporaryHousingTableFormField.units"), //$NON-NLS-1$
				"Potential improvement"
		};
		header.setHeaders(strArray);
		return header;
	}
	
	protected Composite createRow(Composite parent, int style) {
		// Requires setIndexFields to have run first, since the row's width is taken from the
		// length of indexFieldNames.
		row = new SubmetricRow(parent, style, indexFieldNames.length);
		row.setUnits(units);
		return row;
	}
	
	@Override
	public TempHousingWidgetTableHeader getHeader() {
		return header;
	}
	
	protected int getNumRows() {
		return rows.size();
	}
	
	public Composite getRow() {
		return row;
	}
	
	protected IRowContentProvider getRowContentProvider() {
		if (rowListener == null) {
			rowListener = new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					fieldUpdated();
					
				}
			};
		}
		return new IRowContentProvider() {
			// Runs for each visible row, also after scrolling, so the map, vector, owner and units
			// are reapplied every time.
			public void refresh(CompositeTable parent, int index, Control child) {
				SubmetricRow _row = (SubmetricRow) child;
				_row.setResultMap(resultMap);
				Vector rowVector = rows.get(index); 
				_row.setRow(rowVector);
				// Specify the parent TempHousingTableFormField so
				// the current values can be perpetuated in case the user scrolls.
				_row.setTempHousingTable(TemporaryHousingTableFormField.this);
				_row.setUnits(units);
			}
		};
	}
	
	protected IRowFocusListener getRowFocusAdapter() {
		// No row-focus handling is supplied.
		return null;
	}
	
	protected Control buildControl(Composite parent) {
		// The table sits in a titled, collapsible section that starts expanded, and the section
		// itself is returned as the field's control.
		Section mainSection = getToolkit().createSection(parent,Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		mainSection.setText(Messages.getString("TemporaryHousingTableFormField.subWeights")); //$NON-NLS-1$
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = getMaxColumns();
		mainSection.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		
		Composite mainComp = getToolkit().createComposite(mainSection);
		mainComp.setLayout(gl);
		mainSection.setClient(mainComp);		
		addControl(mainSection);
		
		super.buildControl(mainComp);

		getToolkit().adapt(mainComp);
		
		return mainSection;
	}
	
	public void setOptimizationParameters(
			TableDataset optimizationParameters) {
		this.optimizationParameters = optimizationParameters;

		// If null, no csv file loaded yet.
		if (optimizationParameters != null) {
			// Force an update
			handleUpdate();
		}
	}
	
	private void handleUpdate() {
		
		// If no csv file loaded, return.
		if (optimizationParameters == null) return; 
		rows.clear();
		
		DefaultTableModel model = null;
		
		// Every column of the dataset's table model is copied, in model order, with each cell
		// turned into a string.
		model =  optimizationParameters.getTableModel();
		
		for (int i = 0; i < model.getRowCount(); i++)
		{
			Vector rowEntry =  new Vector();
			for (int j = 0; j < model.getColumnCount(); j++)
			{
				rowEntry.add(model.getValueAt(i, j).toString());
			}
			rows.add(rowEntry);
		}

		
		// The composite table exists only after the control is built, so before that only the row
		// list is refreshed.
		if (getCompositeTable() != null) {
			getCompositeTable().setNumRowsInCollection(rows.size());
		}
	}
	
	private void fieldUpdated() {
		fireModifyListeners();

	}

	public CompositeTable getCompositeTable() {
		// The table field is inherited, and it is null until the control has been built.
		return table;
	}

	public Object getCurrentValue() {
		return resultMap;
	}
	
	public void setCurrentValue(Object value) {
		// A null value is ignored; a non-null one replaces the map and rebuilds the rows from the
		// dataset.
		if (value != null) {
			resultMap = (Map<String, String>) value;
			handleUpdate();
		}
	}

	public void setIndexFields(String[] indexFields) {
		this.indexFieldNames = indexFields;
		// Labels start out as a copy of the index field names, one entry per name.
		labelFieldNames = new String[indexFields.length];
		for (int i = 0; i < this.indexFieldNames.length; i++) {
			labelFieldNames[i] = indexFields[i];
		}
	}

	/**
	 * Copies the map before writing, so a map handed out earlier is not changed in place, then
	 * notifies the listeners.
	 */
	public void updateRow(String key, String value) {
		HashMap newMap = new HashMap();
		newMap.putAll(resultMap);
		newMap.put(key, value);
		resultMap = newMap;
		fieldUpdated();
	}

	public void setUnits(Map<String, String> units) {
		// Only rows that are created or refreshed after this call see the new units.
		this.units = units;
	}	
}
