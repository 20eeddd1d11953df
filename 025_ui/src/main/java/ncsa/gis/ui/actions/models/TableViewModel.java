/*
 * Adapts an ITableDataModel to a read-only KTable sorted model. View row 0 is a fixed header
 * showing each field id with its unit suffix, and view row r shows data row r - 1. Display columns
 * are translated through colMap into data-model column indices before every lookup. The row count
 * starts as an estimate and is replaced by the exact count once a background job computes it.
 * Cells in result fields, and cells the model gives a highlight level above zero, use a colored
 * renderer.
 */
package ncsa.gis.ui.actions.models;

import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableSortedModel;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.FixedCellRenderer;

import java.util.ArrayList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.tableview.types.ColoredCellRenderer;
import ncsa.gis.units.UnitUtil;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class TableViewModel extends KTableSortedModel {
	private static final String RESULT_COLOR = "ncsa.gis.ui.tableview_result_color"; //$NON-NLS-1$

	ITableDataModel tableDataModel;

	/**
	 * fieldIds is the data model's full column list, and its indices are the column numbers passed
	 * to tableDataModel; displayColumns holds the ids shown, in display order.
	 */
	List<String> fieldIds;
	List<String> displayColumns;

	/**
	 * The background job in calcExactRowCount writes this and the table reads it, which is why it
	 * is volatile: the updated count becomes visible to the reading thread.
	 */
	volatile int rowCount;
	int colCount;
	/**
	 * Holds, for each display column, the index of the same id in fieldIds; for example, display
	 * [b, a] over fields [a, b, c] gives {1, 0}.
	 */
	int[] colMap;

	private static final int ROW_ESTIMATE = 1000;

	// cell renderers
	protected KTableCellRenderer headerCellRenderer = new FixedCellRenderer(
			92);
	protected KTableCellRenderer defaultCellRenderer = new DefaultCellRenderer(
			0);
	
	protected DefaultCellRenderer resultCellRenderer = new ColoredCellRenderer(
			0);
	
	public TableViewModel(ITableDataModel tableDataModel) {
		this.tableDataModel = tableDataModel;
		fieldIds = this.tableDataModel.getFieldIds();
		// fieldIds must be assigned before this call, because setDisplayColumns looks up each
		// display column in it.
		setDisplayColumns(fieldIds);
		rowCount = this.tableDataModel.getRowCountEstimate(ROW_ESTIMATE);
		colCount = fieldIds.size();

		// setup renderers
		resultCellRenderer.setBackground(getResultColor());
		// Count the exact number of rows in a background job
		calcExactRowCount();
		initialize();
	}


	private Color getResultColor() {
		ColorRegistry reg = UIPlugin.getDefault().getColorRegistry();
		// Puts the RGB under RESULT_COLOR on every call, replacing any earlier entry, then returns
		// the Color that the registry holds for it.
		reg.put(RESULT_COLOR, new RGB(210, 225, 255));
		return reg.get(RESULT_COLOR);
	}
	
	private void calcExactRowCount() {
		Job job = new Job("Calculating number of rows") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				int count = tableDataModel.getRowCount();
				TableViewModel.this.rowCount = count;
				return Status.OK_STATUS;
			}			
		};
		// Runs as a system job rather than a user job, so no progress dialog appears; until the
		// job finishes, doGetRowCount uses the estimate.
		job.setUser(false);
		job.schedule();
	}

	public void setDisplayColumns(List<String> columns) {
		displayColumns = new ArrayList<String>(columns.size());
		displayColumns.addAll(columns);
		colMap = new int[columns.size()];
		int idx = 0;
		// A display id with no match in fieldIds keeps the default entry 0 and so maps to the
		// first field.
		for (String col : columns) {
			String colId = columns.get(idx);
			// do a look up
			int ddidx = 0;
			for (String ddCol : fieldIds) {
				if (colId.equals(ddCol)) {
					colMap[idx] = ddidx;
					break;
				}
				ddidx++;
			}
			idx++;
		}
	}

	public List<String> getDisplayColumns() {
		return displayColumns;
	}

	/**
	 * Returns the actual column for the column in the passed table view
	 * @param col
	 */
	protected int mapDisplayColumn(int col) {
		// Gives -1 for an out-of-range column, and callers treat -1 as "no field".
		if (col >= colMap.length || col < 0)
			return -1;
		return colMap[col];
	}

	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {
		return null;
	}

	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		if (row == 0)
			return headerCellRenderer;

		int mapped = this.mapDisplayColumn(col);
		if (mapped >= fieldIds.size() || mapped < 0)
			return defaultCellRenderer;

		String field = fieldIds.get(mapped);
		// Result fields always use the colored renderer; for other fields the model's highlight
		// level decides, and row - 1 turns the view row into a data row.
		if(MetadataUtil.isFieldResult(tableDataModel.getMetadata(), field)) {
			return resultCellRenderer;
		}
		
		// Diff mode
		if(this.tableDataModel.getHighlightLevel(row -1, mapped) > 0) {
			return resultCellRenderer;
		}
		
		return defaultCellRenderer;
	}

	@Override
	public int doGetColumnCount() {
		return colMap.length;
	}

	protected String getUnitAppender(int col) {
		if (col >= fieldIds.size() || col < 0)
			return "";

		String f0 = fieldIds.get(col);
		String units = null;
		units = MetadataUtil.getTableMetadataUnits(tableDataModel
				.getMetadata(), f0);
		String suffix = "";
		units = UnitUtil.getUnitAbbreviation(units);
		// For example, an abbreviation of m gives the suffix " (m)"; null or empty units give an
		// empty suffix.
		if (units != null && units.length() > 0) {
			suffix += " (" + units + ")";
		}
		return suffix;
	}

	public Object doGetContentAt(int col, int row) {
		return doGetContentAt(col, row, true);
	}
	
	public Object doGetContentAt(int col, int row, boolean formatted) {
		int mapped = mapDisplayColumn(col);
		if (mapped >= fieldIds.size() || mapped < 0)
			return "";

		String f0 = fieldIds.get(mapped);
		Metadata metadata = tableDataModel.getMetadata();

		// Header row: shows the raw field id plus its unit suffix; getUnitAppender takes the
		// mapped data-model index.
		if (row == 0) {
			String friendlyName = f0;
			String suffix = getUnitAppender(mapped);
			return friendlyName + suffix;
		}

		// Data rows are shifted by one to make room for the header; with formatted false, the
		// value is returned exactly as the model gives it, and tooltips use this.
		Object value = tableDataModel.getValue(row - 1, mapped);
		if (formatted) {
			return FormatUtils.formatDatasetValue(value, metadata,
					f0);
		} 
		return value;
	}

	@Override
	public int doGetRowCount() {
		return rowCount + 1; // Include space for
		// header
	}

	@Override
	public void doSetContentAt(int col, int row, Object obj) {
	}

	@Override
	public int getInitialColumnWidth(int col) {
		return 125;
	}

	@Override
	public int getInitialRowHeight(int rows) {
		return 18;
	}

	@Override
	public int getFixedHeaderColumnCount() {
		return 0;
	}

	@Override
	public int getFixedHeaderRowCount() {
		return 1;
	}

	@Override
	public int getFixedSelectableColumnCount() {
		return 0;
	}

	@Override
	public int getFixedSelectableRowCount() {
		return 0;
	}

	@Override
	public int getRowHeightMinimum() {
		return 18;
	}

	@Override
	public boolean isColumnResizable(int arg0) {
		return true;
	}

	@Override
	public boolean isRowResizable(int arg0) {
		return false;
	}

	@Override
	public String doGetTooltipAt(int col, int row) {
		String colToolTip = getToolTipForColumn(col);
		Object value = this.doGetContentAt(col, row, false);
		// If the friendly name equals the raw content, as for a header Depth with no units, the
		// text is returned once instead of twice.
		if(colToolTip.equals(value)) {
			// We already have the value, so just return it
			return colToolTip;
		}
		
		if(row == 0) {
			return colToolTip + "\n\n" + value; //$NON-NLS-1$
		}
		// Now the values
		int mapped = mapDisplayColumn(col);
		// Data cells show the friendly name, a blank line, then the unformatted value followed by
		// the column's unit suffix.
		return colToolTip + "\n\n" + value + this.getUnitAppender(mapped); //$NON-NLS-1$
	}
	
	
	private String getToolTipForColumn(int col) {
		int mapped = mapDisplayColumn(col);
		if (mapped >= fieldIds.size() || mapped < 0)
			return "";

		String f0 = fieldIds.get(mapped);
		Metadata metadata = tableDataModel.getMetadata();

		return MetadataUtil.getTableMetadataFriendlyName(metadata, f0);
	}
	
	public Object getRowNative(int row) {
		return tableDataModel.getRowNative(row);
	}

	public int nativeToRow(Object nativeRow) {
		return tableDataModel.nativeToRow(nativeRow);
	}

	public Dataset getSourceDataset() {
		return tableDataModel.getSourceDataset();
	}

	public ITableDataModel getTableDataModel() {
		return tableDataModel;
	}

	/**
	 * The full list of fieldIds/columns in the data set (not just the 
	 * ones shown in the table).
	 */
	public List<String> getFieldIds() {
		return fieldIds;
	}
	
	
}
