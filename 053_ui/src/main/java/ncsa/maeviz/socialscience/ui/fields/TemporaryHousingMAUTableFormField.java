/*
 * Shows a collapsible "Objectives" table whose rows pair each optimization objective with the
 * limits read from the analysis output. Supplying a dataset through setInput runs handleUpdate,
 * which reads the optimal-limits text file from that dataset and resizes the composite table. The
 * content provider gives each visible row widget this field, the shared result map and its row
 * vector. Row widgets report edits through updateRow, which replaces the map and fires the modify
 * listeners.
 */
package ncsa.maeviz.socialscience.ui.fields;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ncsa.analysis.ui.fields.TabularFormField;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.temphousing.OptimizationObjective;
import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;
import ncsa.maeviz.socialscience.ui.MAURow;
import ncsa.maeviz.socialscience.ui.TempHousingWidgetTableHeader;

import org.apache.log4j.Logger;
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

public class TemporaryHousingMAUTableFormField extends TabularFormField {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Analysis output holding the optimal-limits file; while it is null, handleUpdate leaves the
	 * rows untouched.
	 */
	private TextFilesDataset analyzedData;
	private TempHousingWidgetTableHeader header;
	private MAURow row;
	
	/**
	 * Each row holds an objective name followed by three values taken from one line of the limits
	 * file.
	 */
	private Vector<Vector<String>> rows = new Vector<Vector<String>>();
	protected Map<String, String> resultMap = new HashMap<String,String>();
	
	private ModifyListener rowListener;
	
	public TemporaryHousingMAUTableFormField() {
		
	}
	
	public TemporaryHousingMAUTableFormField(IManagedForm form) {
		super(form);
	}
	
	@Override
	protected Composite createHeader(final Composite parent, int style) {
		
		// Seven columns with seven weights and seven labels; the three must stay the same length.
		header = new TempHousingWidgetTableHeader(parent, style, 7);
		// Define the column weights
		header.setColumnWeights(new int[]{75, 75, 75, 50, 50, 50, 100});
		String[] strArray = {
				"Objective", 
				"Min", 
				"Max", 
				"Potential Improvement", 
				"Potential Improvement",
				"Magnifying Factor (m)",
				"Utility Weight",
		};
		header.setHeaders(strArray);
		return header;
	}
	
	@Override
	protected Composite createRow(Composite parent, int style) {
		// The composite table calls this to make a row widget, so the field keeps only the most
		// recently created one.
		row = new MAURow(parent, style);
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
		if (rowListener == null) {
			rowListener = new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					fieldUpdated();
				}
			};
		}
		return new IRowContentProvider() {
			// Runs for each visible row, also after scrolling, so the widget is reset with the
			// current map and vector every time.
			public void refresh(CompositeTable parent, int index, Control child) {
				MAURow _row = (MAURow) child;
				// Specify the parent TempHousingTableFormField so
				// the current values can be propagated in case the 
				// user scrolls.
				_row.setTempHousingTable(TemporaryHousingMAUTableFormField.this);
				_row.setResultMap(resultMap);
				Vector rowVector = rows.get(index); 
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
		// The table sits in a titled, collapsible section that starts expanded; the inner
		// composite is the section's client, and the section itself is returned as this field's
		// control.
		Section mainSection = getToolkit().createSection(parent,Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		mainSection.setText("Objectives");
		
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
	
	private void handleUpdate() {
		
		// If no analyzed data loaded, return.
		if (analyzedData == null) return; 
		rows.clear();
		
		// Rows are rebuilt from the file on every update, so a read failure leaves the table
		// empty.
		rows.addAll(createRowsFromInput());
		
		if (getCompositeTable() != null) {
			getCompositeTable().setNumRowsInCollection(rows.size());
		}
	}

	
	/**
	 * Lines after the two header lines are matched to objectives by position: the first data line
	 * goes with the first objective, and so on. Reading stops when either the objectives or the
	 * lines run out.
	 */
	private Vector<Vector<String>> createRowsFromInput() {
		
		URI uri = analyzedData.getTextFileURI("output_objectives_optimal_limits.txt");
		
		TemporaryHousingModel tempHousingModel = new TemporaryHousingModel();
		// The model takes its objective list from the same dataset's working directory, so the
		// names and the file describe the same run.
		tempHousingModel.setWorkingDirectoryByDataset(analyzedData);
		List<OptimizationObjective> objectives = tempHousingModel.getOptimizationObjectives();
		
		Vector<Vector<String>> addedRows = new Vector<Vector<String>>();
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(
					uri.toURL().openStream()));
			
			String line = null;
			String[] tokens = null;
			// skip over two lines of header information
			reader.readLine();
			reader.readLine();
			Vector<String> rowEntry = null;
			int objectiveIndex = 0;
			while (objectiveIndex < objectives.size() && (line = reader.readLine()) != null) {
				rowEntry = new Vector<String>();
				// the objective name comes first
				rowEntry.add(objectives.get(objectiveIndex).getName());
				
				// Splits on each single whitespace character, so runs of spaces leave empty tokens
				// that still count toward the index. For "a b c d 0.1 0.9 0.5", tokens 4 to 6 give
				// the row [name, 0.1, 0.9, 0.5].
				tokens = line.split("\\s");
				// A line with seven or fewer tokens adds no row, but it still uses up its
				// objective, so the later objectives stay aligned with their lines.
				if (tokens.length > 6) {
					rowEntry.add(tokens[4]);
					rowEntry.add(tokens[5]);
					rowEntry.add(tokens[6]);
					addedRows.add(rowEntry);
				}
				objectiveIndex++;
			}
		} catch (IOException e) {
			// An I/O error is logged, and any rows read before it are still returned.
			logger.error("Could not read optimal limits information", e);
		} finally {
			// The reader is closed on every path once it has been opened.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("Could not close optimal limits file", e);
				}
			}
		}
		
		return addedRows;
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

	public void setCurrentValue(Object value) {
		// A null value is ignored; a non-null one replaces the map and rebuilds the rows.
		if (value != null) {
			resultMap = (Map<String, String>) value;
			handleUpdate();
		}
	}

	public void setInput(TextFilesDataset dataset) {
		
		// A null dataset is stored, and handleUpdate then returns without changing the rows.
		this.analyzedData = dataset;
		handleUpdate();
	}
}
