/*
 * Shows an editable three-column table of environmental areas and keeps, as the field's value, a
 * map from area id to weight. Supplying a table dataset or a current value runs handleUpdate,
 * which copies every dataset row into a vector of strings and resizes the composite table to
 * match. The content provider then gives each visible row widget its vector, the shared result map
 * and this field, so edits survive scrolling. Row widgets report edits through updateRow, which
 * replaces the map and fires the modify listeners. When no value is stored yet, the weights are
 * seeded from the dataset.
 */
package ncsa.maeviz.socialscience.ui.fields;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ncsa.analysis.ui.fields.TabularFormField;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.maeviz.socialscience.ui.EnvironmentalAreaRow;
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

public class TempHousingEnvironmentalAreasFormField extends TabularFormField {
	
	/**
	 * Source rows for the table; null until a dataset is supplied, and handleUpdate does nothing
	 * while it is null.
	 */
	private TableDataset environmentalAreasTable;
	private String[] indexFieldNames;
	private String[] labelFieldNames;
	private TempHousingWidgetTableHeader header;
	private EnvironmentalAreaRow row;
	
	/**
	 * One vector per table row, holding every dataset column as a string; the composite table asks
	 * for rows by index into this list.
	 */
	private Vector<Vector<String>> rows = new Vector<Vector<String>>();
	/**
	 * Current value: area id to weight, taken from column 0 and column 2 of each row when defaults
	 * are applied.
	 */
	protected Map<String, String> resultMap = new HashMap<String,String>();
	
	private ModifyListener rowListener;
	
	public TempHousingEnvironmentalAreasFormField() {
		
	}
	
	public TempHousingEnvironmentalAreasFormField(IManagedForm form) {
		super(form);
	}
	
	@Override
	protected Composite createHeader(final Composite parent, int style) {
		
		// The header's column count and the weights and labels below must stay in step at three
		// entries each.
		header = new TempHousingWidgetTableHeader(parent, style, 3);
		// Define the column weights
		header.setColumnWeights(new int[]{75, 75, 75});
		String[] strArray = {"Area Id", "Suggested Area Name", "Weight"};
		header.setHeaders(strArray);
		return header;
	}
	
	@Override
	protected Composite createRow(Composite parent, int style) {
		// The composite table calls this to make a row widget, so the field keeps only the most
		// recently created one.
		row = new EnvironmentalAreaRow(parent, style, 1);
		return row;
	}
	
	@Override
	public TempHousingWidgetTableHeader getHeader() {
		return header;
	}
	
	@Override
	protected int getNumRows() {
		return rows.size();
	}
	
	public Composite getRow() {
		return row;
	}
	
	@Override
	protected IRowContentProvider getRowContentProvider() {
		// The listener is built once and reused across calls.
		if (rowListener == null) {
			rowListener = new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					fieldUpdated();
					
				}
			};
		}
		return new IRowContentProvider() {
			// Called for each visible row, also when it is scrolled into view, so the widget
			// receives the current map and row vector every time.
			public void refresh(CompositeTable parent, int index, Control child) {
				EnvironmentalAreaRow _row = (EnvironmentalAreaRow) child;
				_row.setResultMap(resultMap);
				Vector rowVector = rows.get(index); 
				// Specify the parent TempHousingTableFormField so
				// the current values can be perpetuated in case the user scrolls.
				_row.setTempHousingTable(TempHousingEnvironmentalAreasFormField.this);
				_row.setRow(rowVector);
			}
		};
	}
	
	@Override
	protected IRowFocusListener getRowFocusAdapter() {
		// No row-focus handling is supplied.
		return null;
	}
	
	@Override
	protected Control buildControl(Composite parent) {
		// The wrapper composite spans all form columns and uses a two-column grid; the inherited
		// builder places the table inside it, and adapt then gives it the toolkit's look.
		Composite mainComp = getToolkit().createComposite(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = getMaxColumns();
		mainComp.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		mainComp.setLayout(gl);

		super.buildControl(mainComp);

		getToolkit().adapt(mainComp);
		
		return mainComp;
	}
	
	private void handleUpdate() {
		
		// If no csv file loaded, return.
		if (environmentalAreasTable == null) return; 
		// Rows are rebuilt from scratch, so a dataset with no rows leaves the table empty.
		rows.clear();
		
		ITableDataModel model = environmentalAreasTable.getTableDataModel();
		List fieldIds = model.getFieldIds();
		
		for (int i = 0; i < model.getRowCount(); i++)
		{
			// Cells are read in the order of the model's field ids, which fixes column 0 as the id
			// and column 2 as the weight.
			Map tableRow = model.getRow(i);
			Vector rowEntry =  new Vector();
			for (Object fieldId : fieldIds)
			{
				rowEntry.add(tableRow.get(fieldId).toString());
			}
			rows.add(rowEntry);
		}

		
		// The composite table exists only after the control is built, so before that only the row
		// list is refreshed.
		if (getCompositeTable() != null) {
			getCompositeTable().setNumRowsInCollection(rows.size());
		}
		
		// If no saved environmental areas, base defaults on the
		// loaded environmental areas table.
		if ((getCurrentValue() == null ||
			((Map)getCurrentValue()).isEmpty()) && !rows.isEmpty()) {
			// Seeding calls setCurrentValue, which runs handleUpdate again; by then the map is
			// filled from a non-empty row list, so the nested call does not seed a second time.
			setDefaultValues();
		}
	}
	
	// By default, each environmental area gets the weight given in the
	// third column of its table row.
	private void setDefaultValues() {
		// A fresh map is built so the previous value object is not changed; when two rows share an
		// id, the later row's weight wins.
		resultMap = new HashMap<String,String>();
		Iterator iter = rows.iterator();
		while (iter.hasNext()) {
			Vector row = (Vector)iter.next();
			String key = (String) row.get(0);
			String value = (String)row.get(2);
			resultMap.put(key, value);
		}
		setCurrentValue(resultMap);
	}
	/**
	 * Suggested names for the numbered areas, indexed by area number minus one.
	 */
	public static final String[] ENV_AREA_DEFAULT_LABELS = { 
		"HazMat/Toxic Waste",
		"Air Quality", 
		"Water Quality", 
		"Geology/Soils", 
		"Threatened/Endangered Species",
		"Vegetation/Wildlife", 
		"Cultural Resources", 
		"Noise" 
	};
	/**
	 * Default weights of the environmental areas, in the same order as
	 * ENV_AREA_DEFAULT_LABELS.
	 */
	private static final String[] ENV_AREA_DEFAULT_VALUES = {
			"0.2", // (HazMat/Toxic Waste)
			"0.15", // (Air Quality)
			"0.15", // (Water Quality)
			"0.15", // (Geology/Soils)
			"0.1", // (Threatened/Endangered Species)
			"0.1", // (Vegetation/Wildlife)
			"0.1", // (Cultural Resources)
			"0.05" // (Noise)		
	};
	
	/**
	 * Builds an id, label and weight row for an area id; "Env_Area3" strips to "3", giving index
	 * 2, which yields "Water Quality" and "0.15".
	 */
	private Vector<String> createEnvAreaRow(String envId) {
		Vector<String> envAreaTableRow = new Vector<String>();
		final String PREFIX = "Env_Area";
		String idString = envId.replaceFirst(PREFIX, "");
		String label = "";
		// Used when the id does not end in a number after the prefix is removed.
		String value = ".1";
		try {
			// The parsed number must lie between 1 and 8, the length of both default arrays.
			final int envIndex = (Integer.parseInt(idString) - 1);
			label = ENV_AREA_DEFAULT_LABELS[envIndex]; 
			value = ENV_AREA_DEFAULT_VALUES[envIndex]; 
		} catch (NumberFormatException nfe) {
			// Not a numbered area id; keep the defaults.
		}
		// Id
		envAreaTableRow.add(envId);
		// Label (Default)
		envAreaTableRow.add(label);
		// Weight (Default)
		envAreaTableRow.add(value);
		return envAreaTableRow;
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
		if (value != null) {
			// A null value is ignored, leaving the current map and rows unchanged.
			resultMap = (Map<String, String>) value;
			handleUpdate();
		}
	}
	
	public void setIndexFields(String[] indexFieldNames) {
	}

	
	/**
	 * Copies the map before writing the edited weight, so a map handed out earlier is not changed
	 * in place, then drops any entry stored under the empty key.
	 */
	public void updateRow(String key, String value) {
		HashMap newMap = new HashMap();
		newMap.putAll(resultMap);
		newMap.put(key, value);
		resultMap = newMap;
		resultMap.remove("");
		fieldUpdated();
	}

	
	public TableDataset getEnvironmentalAreasTable() {
		return environmentalAreasTable;
	}
	
	public void setEnvironmentalAreasTable(
			TableDataset environmentalAreasTable) {
		// The dataset is stored even when null; only a non-null one triggers a rebuild.
		this.environmentalAreasTable = environmentalAreasTable;
		
		// If null, no csv file loaded yet.
		if (environmentalAreasTable != null) {
			// Force an update
			handleUpdate();
		}
	}
}
