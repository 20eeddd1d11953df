/*
 * Stands in for Nebula CompositeTable's AbstractNativeHeader, which no registry serves: a table
 * header drawn by a native SWT Table that holds no items. Written from this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The header's width is shared among its columns by their weights whenever it is resized; the
 * user may then drag the column borders. A click on a column asks sortOnColumn to sort by it.
 */
public abstract class AbstractNativeHeader extends Composite {

	private final Table m_Table;
	private int[] m_Weights = new int[0];

	public AbstractNativeHeader(Composite parent, int style) {
		super(parent, style);
		m_Table = new Table(this, SWT.NONE);
		m_Table.setHeaderVisible(true);
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				Rectangle area = getClientArea();
				m_Table.setBounds(area);
				applyWeights(area.width);
			}
		});
	}

	public void setWeights(int[] weights) {
		m_Weights = weights;
		applyWeights(getClientArea().width);
	}

	/** Replaces the columns by one per text. */
	public void setColumnText(String[] texts) {
		TableColumn[] old = m_Table.getColumns();
		for (int i = 0; i < old.length; i++)
			old[i].dispose();
		Listener columnListener = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Selection)
					sort((TableColumn) e.widget);
				else if (getParent() instanceof CompositeTable)
					((CompositeTable) getParent()).headerColumnsResized();
			}
		};
		for (int i = 0; i < texts.length; i++) {
			TableColumn column = new TableColumn(m_Table, SWT.LEFT);
			column.setText(texts[i]);
			column.addListener(SWT.Selection, columnListener);
			column.addListener(SWT.Resize, columnListener);
		}
		applyWeights(getClientArea().width);
	}

	/**
	 * Sorts the rows by a column, SWT.UP or SWT.DOWN. Answers whether it sorted, which shows the
	 * column as sorted. This header does not sort.
	 */
	protected boolean sortOnColumn(int column, int direction) {
		return false;
	}

	/** The current width of each column. */
	public int[] getColumnWidths() {
		TableColumn[] columns = m_Table.getColumns();
		int[] widths = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
			widths[i] = columns[i].getWidth();
		return widths;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int[] widths = getColumnWidths();
		for (int i = 0; i < widths.length; i++)
			width += widths[i];
		int height = m_Table.getHeaderHeight();
		if (height <= 0)
			height = m_Table.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(wHint != SWT.DEFAULT ? wHint : trim.width, hHint != SWT.DEFAULT ? hHint : trim.height);
	}

	/** First click on a column sorts it SWT.DOWN, a further click turns the direction. */
	private void sort(TableColumn column) {
		int direction = m_Table.getSortColumn() == column && m_Table.getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN;
		if (sortOnColumn(m_Table.indexOf(column), direction)) {
			m_Table.setSortColumn(column);
			m_Table.setSortDirection(direction);
		}
	}

	/** Shares a width among the columns by weight; a column without a weight counts the mean one. */
	private void applyWeights(int width) {
		TableColumn[] columns = m_Table.getColumns();
		if (width <= 0 || columns.length == 0)
			return;
		int given = 0;
		for (int i = 0; i < m_Weights.length; i++)
			given += m_Weights[i];
		int mean = m_Weights.length > 0 ? Math.max(given / m_Weights.length, 1) : 1;
		int total = 0;
		for (int i = 0; i < columns.length; i++)
			total += i < m_Weights.length ? m_Weights[i] : mean;
		int left = width;
		for (int i = 0; i < columns.length; i++) {
			int w = i == columns.length - 1 ? left : width * (i < m_Weights.length ? m_Weights[i] : mean) / Math.max(total, 1);
			columns[i].setWidth(Math.max(w, 0));
			left -= w;
		}
	}
}
