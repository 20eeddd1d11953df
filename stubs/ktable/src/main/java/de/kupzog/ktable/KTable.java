/*
 * Stands in for KTable (de.kupzog.ktable.KTable), an SWT table widget that no registry serves: a
 * canvas that draws the cells of a KTableModel with the model's renderers, selects cells or rows,
 * opens the model's cell editors and lets the user resize columns and rows. Written from this
 * program's callers.
 */
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * The fixed rows (header and fixed selectable) stay on top and the fixed columns on the left; the
 * others scroll by whole rows and columns. With SWT.FULL_SELECTION a click selects the whole row,
 * with SWT.MULTI Ctrl and Shift add to the selection. A click on a fixed cell is reported to
 * fixedCellSelected and selects nothing. A double-click, Return or F2 opens the model's editor
 * for the cell.
 */
public class KTable extends Canvas {

	/** Pixels either side of a border where a drag resizes the column or row. */
	private static final int RESIZE_MARGIN = 3;

	private KTableModel m_Model;
	private final boolean m_RowSelectionMode;
	private final boolean m_MultiSelectMode;

	/** First scrollable row and column shown. */
	private int m_TopRow;
	private int m_LeftColumn;

	/** Selected cells as (col, row); in row selection mode col is always 0. */
	private Set<Point> m_Selection = new LinkedHashSet<Point>();
	private Point m_Focus;
	/** Column and row count at the last paint. */
	private Point m_PaintedCounts = new Point(-1, -1);
	/** Header cell under the pressed mouse button. */
	private Point m_Clicked;

	private KTableCellEditor m_CellEditor;

	private List<KTableCellSelectionListener> m_SelectionListeners = new ArrayList<KTableCellSelectionListener>();
	private List<KTableCellDoubleClickListener> m_DoubleClickListeners = new ArrayList<KTableCellDoubleClickListener>();

	private Cursor m_DefaultCursor;
	private Cursor m_RowResizeCursor;
	private Cursor m_ColumnResizeCursor;

	/** The column or row being resized by a drag, -1 for none, and where the drag started. */
	private int m_ResizeColumn = -1;
	private int m_ResizeRow = -1;
	private int m_ResizeStart;
	private int m_ResizeStartSize;

	public KTable(Composite parent, int style) {
		super(parent, (style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER)) | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		m_RowSelectionMode = (style & SWT.FULL_SELECTION) != 0;
		m_MultiSelectMode = (style & SWT.MULTI) != 0;

		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint:
					paint(e.gc);
					break;
				case SWT.Resize:
					updateScrollBars();
					redraw();
					break;
				case SWT.MouseDown:
					onMouseDown(e);
					break;
				case SWT.MouseUp:
					onMouseUp();
					break;
				case SWT.MouseMove:
					onMouseMove(e);
					break;
				case SWT.MouseDoubleClick:
					onMouseDoubleClick(e);
					break;
				case SWT.KeyDown:
					onKeyDown(e);
					break;
				case SWT.Traverse:
					// Tab and Escape leave the table; arrows and Return are its own keys
					e.doit = e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS
							|| e.detail == SWT.TRAVERSE_ESCAPE;
					break;
				default:
				}
			}
		};
		int[] events = { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseUp, SWT.MouseMove,
				SWT.MouseDoubleClick, SWT.KeyDown, SWT.Traverse };
		for (int i = 0; i < events.length; i++)
			addListener(events[i], listener);

		if (getVerticalBar() != null)
			getVerticalBar().addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					closeCellEditor(true);
					m_TopRow = getFixedRowCount() + getVerticalBar().getSelection();
					redraw();
				}
			});
		if (getHorizontalBar() != null)
			getHorizontalBar().addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					closeCellEditor(true);
					m_LeftColumn = getFixedColumnCount() + getHorizontalBar().getSelection();
					redraw();
				}
			});
	}

	public void setModel(KTableModel model) {
		closeCellEditor(false);
		m_Model = model;
		m_TopRow = getFixedRowCount();
		m_LeftColumn = getFixedColumnCount();
		m_Selection.clear();
		m_Focus = null;
		updateScrollBars();
		redraw();
	}

	public KTableModel getModel() {
		return m_Model;
	}

	public void addCellSelectionListener(KTableCellSelectionListener listener) {
		m_SelectionListeners.add(listener);
	}

	public void removeCellSelectionListener(KTableCellSelectionListener listener) {
		m_SelectionListeners.remove(listener);
	}

	public void addCellDoubleClickListener(KTableCellDoubleClickListener listener) {
		m_DoubleClickListeners.add(listener);
	}

	public void setDefaultCursor(Cursor cursor, Point hotspot) {
		m_DefaultCursor = cursor;
		setCursor(cursor);
	}

	public void setDefaultRowResizeCursor(Cursor cursor) {
		m_RowResizeCursor = cursor;
	}

	public void setDefaultColumnResizeCursor(Cursor cursor) {
		m_ColumnResizeCursor = cursor;
	}

	/**
	 * Replaces the selection by the given cells (x = column, y = row) without telling the
	 * listeners. With scroll, the first cell is scrolled into view.
	 */
	public void setSelection(Point[] cells, boolean scroll) {
		m_Selection.clear();
		for (int i = 0; i < cells.length; i++)
			m_Selection.add(selectionKey(cells[i].x, cells[i].y));
		m_Focus = cells.length > 0 ? new Point(cells[0].x, cells[0].y) : null;
		if (scroll && m_Focus != null)
			scrollToCell(m_Focus.x, m_Focus.y);
		redraw();
	}

	/** The rows holding a selected cell, in ascending order. */
	public int[] getRowSelection() {
		Set<Integer> rows = new TreeSet<Integer>();
		for (Point cell : m_Selection)
			rows.add(cell.y);
		int[] result = new int[rows.size()];
		int i = 0;
		for (Integer row : rows)
			result[i++] = row;
		return result;
	}

	/**
	 * The scrollable cells in view: x and y are the first column and row shown, width and height
	 * the number of columns and rows shown.
	 */
	public Rectangle getVisibleCells() {
		return new Rectangle(m_LeftColumn, m_TopRow, visibleColumns().size() - getFixedColumnCount(),
				visibleRows().size() - getFixedRowCount());
	}

	/** Called by an editor that closes. */
	void editorClosed(KTableCellEditor editor) {
		if (m_CellEditor == editor)
			m_CellEditor = null;
	}

	private void closeCellEditor(boolean save) {
		if (m_CellEditor != null) {
			KTableCellEditor editor = m_CellEditor;
			m_CellEditor = null;
			editor.close(save);
		}
	}

	private void openCellEditor(int col, int row) {
		KTableCellEditor editor = m_Model.getCellEditor(col, row);
		if (editor == null)
			return;
		scrollToCell(col, row);
		Rectangle rect = getCellRect(col, row);
		if (rect == null)
			return;
		closeCellEditor(true);
		m_CellEditor = editor;
		editor.open(this, col, row, rect);
	}

	private int getFixedRowCount() {
		return m_Model == null ? 0 : m_Model.getFixedHeaderRowCount() + m_Model.getFixedSelectableRowCount();
	}

	private int getFixedColumnCount() {
		return m_Model == null ? 0 : m_Model.getFixedHeaderColumnCount() + m_Model.getFixedSelectableColumnCount();
	}

	private boolean isFixedCell(int col, int row) {
		return row < getFixedRowCount() || col < getFixedColumnCount();
	}

	private Point selectionKey(int col, int row) {
		return new Point(m_RowSelectionMode ? 0 : col, row);
	}

	/** Rows drawn, top to bottom: the fixed rows, then from m_TopRow until the area is full. */
	private List<Integer> visibleRows() {
		List<Integer> rows = new ArrayList<Integer>();
		if (m_Model == null)
			return rows;
		int height = getClientArea().height, y = 0, count = m_Model.getRowCount();
		for (int row = 0; row < Math.min(getFixedRowCount(), count) && y < height; row++) {
			rows.add(row);
			y += m_Model.getRowHeight(row);
		}
		for (int row = m_TopRow; row < count && y < height; row++) {
			rows.add(row);
			y += m_Model.getRowHeight(row);
		}
		return rows;
	}

	/** Columns drawn, left to right: the fixed columns, then from m_LeftColumn until full. */
	private List<Integer> visibleColumns() {
		List<Integer> cols = new ArrayList<Integer>();
		if (m_Model == null)
			return cols;
		int width = getClientArea().width, x = 0, count = m_Model.getColumnCount();
		for (int col = 0; col < Math.min(getFixedColumnCount(), count) && x < width; col++) {
			cols.add(col);
			x += m_Model.getColumnWidth(col);
		}
		for (int col = m_LeftColumn; col < count && x < width; col++) {
			cols.add(col);
			x += m_Model.getColumnWidth(col);
		}
		return cols;
	}

	/** Left edge of a column in view, or -1 when it is scrolled out. */
	private int columnX(int col) {
		int x = 0;
		for (int c : visibleColumns()) {
			if (c == col)
				return x;
			x += m_Model.getColumnWidth(c);
		}
		return -1;
	}

	private int rowY(int row) {
		int y = 0;
		for (int r : visibleRows()) {
			if (r == row)
				return y;
			y += m_Model.getRowHeight(r);
		}
		return -1;
	}

	/** The rectangle of a cell in view, without its grid lines, or null when it is scrolled out. */
	private Rectangle getCellRect(int col, int row) {
		int x = columnX(col), y = rowY(row);
		if (x < 0 || y < 0)
			return null;
		return new Rectangle(x, y, m_Model.getColumnWidth(col) - 1, m_Model.getRowHeight(row) - 1);
	}

	/** The cell at a point of the client area, or null past the last row or column. */
	private Point getCellAt(int px, int py) {
		int col = -1, row = -1, x = 0, y = 0;
		for (int c : visibleColumns()) {
			x += m_Model.getColumnWidth(c);
			if (px < x) {
				col = c;
				break;
			}
		}
		for (int r : visibleRows()) {
			y += m_Model.getRowHeight(r);
			if (py < y) {
				row = r;
				break;
			}
		}
		return col < 0 || row < 0 ? null : new Point(col, row);
	}

	private void scrollToCell(int col, int row) {
		if (m_Model == null)
			return;
		Rectangle area = getClientArea();
		if (row >= getFixedRowCount()) {
			if (row < m_TopRow)
				m_TopRow = row;
			// down until the whole row is in view
			while (m_TopRow < row && (rowY(row) < 0 || rowY(row) + m_Model.getRowHeight(row) > area.height))
				m_TopRow++;
		}
		if (col >= getFixedColumnCount()) {
			if (col < m_LeftColumn)
				m_LeftColumn = col;
			while (m_LeftColumn < col && (columnX(col) < 0 || columnX(col) + m_Model.getColumnWidth(col) > area.width))
				m_LeftColumn++;
		}
		updateScrollBars();
		redraw();
	}

	private void updateScrollBars() {
		if (m_Model == null)
			return;
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int scrollable = Math.max(m_Model.getRowCount() - getFixedRowCount(), 0);
			m_TopRow = Math.max(getFixedRowCount(), Math.min(m_TopRow, getFixedRowCount() + Math.max(scrollable - 1, 0)));
			int shown = Math.max(visibleRows().size() - getFixedRowCount(), 1);
			bar.setValues(m_TopRow - getFixedRowCount(), 0, Math.max(scrollable, 1), Math.min(shown, Math.max(scrollable, 1)), 1, shown);
		}
		bar = getHorizontalBar();
		if (bar != null) {
			int scrollable = Math.max(m_Model.getColumnCount() - getFixedColumnCount(), 0);
			m_LeftColumn = Math.max(getFixedColumnCount(), Math.min(m_LeftColumn, getFixedColumnCount() + Math.max(scrollable - 1, 0)));
			int shown = Math.max(visibleColumns().size() - getFixedColumnCount(), 1);
			bar.setValues(m_LeftColumn - getFixedColumnCount(), 0, Math.max(scrollable, 1), Math.min(shown, Math.max(scrollable, 1)), 1, shown);
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.fillRectangle(area);
		if (m_Model == null)
			return;
		// the counts may change behind the table (models count their rows in the background)
		Point counts = new Point(m_Model.getColumnCount(), m_Model.getRowCount());
		if (!counts.equals(m_PaintedCounts)) {
			m_PaintedCounts = counts;
			updateScrollBars();
		}
		List<Integer> rows = visibleRows(), cols = visibleColumns();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		int y = 0;
		for (int row : rows) {
			int height = m_Model.getRowHeight(row), x = 0;
			for (int col : cols) {
				int width = m_Model.getColumnWidth(col);
				Rectangle rect = new Rectangle(x, y, width - 1, height - 1);
				boolean fixed = isFixedCell(col, row);
				boolean selected = !fixed && m_Selection.contains(selectionKey(col, row));
				boolean clicked = m_Clicked != null && m_Clicked.x == col && m_Clicked.y == row;
				KTableCellRenderer renderer = m_Model.getCellRenderer(col, row);
				if (renderer != null) {
					gc.setClipping(rect);
					renderer.drawCell(gc, rect, col, row, m_Model.getContentAt(col, row), selected, fixed, clicked, m_Model);
					gc.setClipping((Rectangle) null);
				}
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				gc.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
				gc.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
				x += width;
			}
			y += height;
		}
	}

	/** The column whose right border is under x in a header row, or -1. */
	private int columnBorderAt(int px, int py) {
		int headerHeight = 0;
		for (int r = 0; r < Math.min(m_Model.getFixedHeaderRowCount(), m_Model.getRowCount()); r++)
			headerHeight += m_Model.getRowHeight(r);
		if (py >= headerHeight)
			return -1;
		int x = 0;
		for (int c : visibleColumns()) {
			x += m_Model.getColumnWidth(c);
			if (Math.abs(px - x) <= RESIZE_MARGIN)
				return m_Model.isColumnResizable(c) ? c : -1;
		}
		return -1;
	}

	/** The row whose bottom border is under y in the first column, or -1. */
	private int rowBorderAt(int px, int py) {
		List<Integer> cols = visibleColumns();
		if (cols.isEmpty() || px >= m_Model.getColumnWidth(cols.get(0)))
			return -1;
		int y = 0;
		for (int r : visibleRows()) {
			y += m_Model.getRowHeight(r);
			if (Math.abs(py - y) <= RESIZE_MARGIN)
				return m_Model.isRowResizable(r) ? r : -1;
		}
		return -1;
	}

	private void onMouseMove(Event e) {
		if (m_Model == null)
			return;
		if (m_ResizeColumn >= 0) {
			m_Model.setColumnWidth(m_ResizeColumn, Math.max(m_ResizeStartSize + e.x - m_ResizeStart, 5));
			updateScrollBars();
			redraw();
			return;
		}
		if (m_ResizeRow >= 0) {
			m_Model.setRowHeight(m_ResizeRow, Math.max(m_ResizeStartSize + e.y - m_ResizeStart, m_Model.getRowHeightMinimum()));
			updateScrollBars();
			redraw();
			return;
		}
		if (columnBorderAt(e.x, e.y) >= 0)
			setCursor(m_ColumnResizeCursor != null ? m_ColumnResizeCursor : getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		else if (rowBorderAt(e.x, e.y) >= 0)
			setCursor(m_RowResizeCursor != null ? m_RowResizeCursor : getDisplay().getSystemCursor(SWT.CURSOR_SIZENS));
		else
			setCursor(m_DefaultCursor);

		Point cell = getCellAt(e.x, e.y);
		String tip = cell == null ? null : m_Model.getTooltipAt(cell.x, cell.y);
		if (tip == null ? getToolTipText() != null : !tip.equals(getToolTipText()))
			setToolTipText(tip);
	}

	private void onMouseDown(Event e) {
		if (m_Model == null || e.button != 1)
			return;
		closeCellEditor(true);
		setFocus();
		int col = columnBorderAt(e.x, e.y);
		if (col >= 0) {
			m_ResizeColumn = col;
			m_ResizeStart = e.x;
			m_ResizeStartSize = m_Model.getColumnWidth(col);
			return;
		}
		int row = rowBorderAt(e.x, e.y);
		if (row >= 0) {
			m_ResizeRow = row;
			m_ResizeStart = e.y;
			m_ResizeStartSize = m_Model.getRowHeight(row);
			return;
		}
		Point cell = getCellAt(e.x, e.y);
		if (cell == null)
			return;
		if (isFixedCell(cell.x, cell.y)) {
			m_Clicked = cell;
			redraw();
			for (KTableCellSelectionListener listener : copy(m_SelectionListeners))
				listener.fixedCellSelected(cell.x, cell.y, e.stateMask);
			return;
		}
		select(cell, e.stateMask);
	}

	/** Selects a body cell as a click with the given modifier keys does, and tells the listeners. */
	private void select(Point cell, int stateMask) {
		Point key = selectionKey(cell.x, cell.y);
		if (m_MultiSelectMode && (stateMask & SWT.MOD1) != 0) {
			if (!m_Selection.remove(key))
				m_Selection.add(key);
		} else if (m_MultiSelectMode && (stateMask & SWT.SHIFT) != 0 && m_Focus != null) {
			m_Selection.clear();
			for (int r = Math.min(m_Focus.y, cell.y); r <= Math.max(m_Focus.y, cell.y); r++)
				for (int c = Math.min(m_Focus.x, cell.x); c <= Math.max(m_Focus.x, cell.x); c++)
					m_Selection.add(selectionKey(c, r));
		} else {
			m_Selection.clear();
			m_Selection.add(key);
		}
		if ((stateMask & SWT.SHIFT) == 0 || m_Focus == null)
			m_Focus = cell;
		redraw();
		for (KTableCellSelectionListener listener : copy(m_SelectionListeners))
			listener.cellSelected(cell.x, cell.y, stateMask);
	}

	private void onMouseUp() {
		m_ResizeColumn = -1;
		m_ResizeRow = -1;
		if (m_Clicked != null) {
			m_Clicked = null;
			redraw();
		}
	}

	private void onMouseDoubleClick(Event e) {
		if (m_Model == null || e.button != 1 || columnBorderAt(e.x, e.y) >= 0 || rowBorderAt(e.x, e.y) >= 0)
			return;
		Point cell = getCellAt(e.x, e.y);
		if (cell == null)
			return;
		boolean fixed = isFixedCell(cell.x, cell.y);
		if (!fixed)
			openCellEditor(cell.x, cell.y);
		for (KTableCellDoubleClickListener listener : copy(m_DoubleClickListeners)) {
			if (fixed)
				listener.fixedCellDoubleClicked(cell.x, cell.y, e.stateMask);
			else
				listener.cellDoubleClicked(cell.x, cell.y, e.stateMask);
		}
	}

	/** Arrow keys move the selection, Return and F2 edit the focused cell. */
	private void onKeyDown(Event e) {
		if (m_Model == null)
			return;
		if (m_Focus == null) {
			if (m_Model.getRowCount() > getFixedRowCount() && m_Model.getColumnCount() > getFixedColumnCount())
				m_Focus = new Point(getFixedColumnCount(), getFixedRowCount());
			else
				return;
		}
		int col = m_Focus.x, row = m_Focus.y;
		switch (e.keyCode) {
		case SWT.ARROW_UP:
			row--;
			break;
		case SWT.ARROW_DOWN:
			row++;
			break;
		case SWT.ARROW_LEFT:
			col--;
			break;
		case SWT.ARROW_RIGHT:
			col++;
			break;
		case SWT.F2:
		case SWT.CR:
		case SWT.KEYPAD_CR:
			openCellEditor(col, row);
			return;
		default:
			return;
		}
		if (row < getFixedRowCount() || row >= m_Model.getRowCount() || col < getFixedColumnCount()
				|| col >= m_Model.getColumnCount())
			return;
		scrollToCell(col, row);
		select(new Point(col, row), e.stateMask & SWT.SHIFT);
	}

	private static <T> List<T> copy(List<T> listeners) {
		return new ArrayList<T>(listeners);
	}
}
