/*
 * Stands in for Nebula CompositeTable (org.eclipse.swt.nebula.widgets.compositetable), an SWT widget
 * that no registry serves: shows one row composite per item of a collection under a header, both
 * of the caller's classes. Written from this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * The caller first creates a header (optional) and a row as children of the table; these are
 * templates. setRunTime(true) hides them and builds the table from their classes' (Composite,
 * int) constructors: one header, and as many rows as fit, reused while the user scrolls. Each row
 * shown is filled by the content providers with the item at its index.
 */
public class CompositeTable extends Composite {

	private boolean m_RunTime;
	private int m_NumRows;
	/** Index of the item in the first row shown. */
	private int m_TopRow;

	private Control m_RowTemplate;
	private Control m_Header;
	/** Row controls made so far; the first m_ShownRows are in view. */
	private List<Control> m_Rows = new ArrayList<Control>();
	private int m_ShownRows;

	private List<IRowContentProvider> m_ContentProviders = new ArrayList<IRowContentProvider>();
	private List<IRowFocusListener> m_FocusListeners = new ArrayList<IRowFocusListener>();
	/** The row holding the focus and the index of its item; null and -1 for none. */
	private Control m_FocusRow;
	private int m_FocusIndex = -1;

	public CompositeTable(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		setLayout(new TableLayout());
		final ScrollBar bar = getVerticalBar();
		bar.setVisible(false);
		bar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				m_TopRow = bar.getSelection();
				refreshAllRows();
			}
		});
	}

	/**
	 * With true, builds the header and rows from the templates made so far: the last child is the
	 * row template and a child before it the header template.
	 */
	public void setRunTime(boolean runTime) {
		if (runTime && !m_RunTime) {
			Control[] templates = getChildren();
			if (templates.length > 0) {
				m_RowTemplate = templates[templates.length - 1];
				m_RowTemplate.setVisible(false);
				if (templates.length > 1) {
					templates[0].setVisible(false);
					m_Header = create(templates[0]);
				}
			}
		}
		m_RunTime = runTime;
		if (layoutRows())
			refreshAllRows();
	}

	/** The number of items; rows show the items 0 to count - 1. */
	public void setNumRowsInCollection(int count) {
		m_NumRows = count;
		layoutRows();
		refreshAllRows();
	}

	public void addRowContentProvider(IRowContentProvider provider) {
		m_ContentProviders.add(provider);
		refreshAllRows();
	}

	public void addRowFocusListener(IRowFocusListener listener) {
		m_FocusListeners.add(listener);
	}

	/** Fills every row in view again from the content providers. */
	public void refreshAllRows() {
		for (int i = 0; i < m_ShownRows; i++)
			for (IRowContentProvider provider : new ArrayList<IRowContentProvider>(m_ContentProviders))
				provider.refresh(this, m_TopRow + i, m_Rows.get(i));
	}

	/** The column widths of the header, or null when the table has none. */
	public int[] getHeaderColumnWidths() {
		return m_Header instanceof AbstractNativeHeader ? ((AbstractNativeHeader) m_Header).getColumnWidths() : null;
	}

	/** Called by the header when a column changes width: the rows follow. */
	void headerColumnsResized() {
		for (Control row : m_Rows)
			if (row instanceof Composite)
				((Composite) row).layout(true);
	}

	/** A new control of the template's class, made by its (Composite, int) constructor. */
	private Control create(Control template) {
		try {
			Constructor<? extends Control> constructor = template.getClass().getDeclaredConstructor(Composite.class, int.class);
			constructor.setAccessible(true);
			return constructor.newInstance(this, template.getStyle());
		} catch (Exception e) {
			throw new SWTException(SWT.ERROR_INVALID_ARGUMENT, template.getClass().getName() + ": " + e);
		}
	}

	private Control createRow() {
		final Control row = create(m_RowTemplate);
		Listener focusIn = new Listener() {
			public void handleEvent(Event e) {
				rowFocused(row);
			}
		};
		hookFocus(row, focusIn);
		m_Rows.add(row);
		return row;
	}

	private void hookFocus(Control control, Listener focusIn) {
		control.addListener(SWT.FocusIn, focusIn);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				hookFocus(children[i], focusIn);
		}
	}

	private void rowFocused(Control row) {
		int index = m_TopRow + m_Rows.indexOf(row);
		if (row == m_FocusRow && index == m_FocusIndex)
			return;
		for (IRowFocusListener listener : new ArrayList<IRowFocusListener>(m_FocusListeners)) {
			if (m_FocusRow != null)
				listener.depart(this, m_FocusIndex, m_FocusRow);
			listener.arrive(this, index, row);
		}
		m_FocusRow = row;
		m_FocusIndex = index;
	}

	/** Sizes the table for all its items; lays it out by layoutRows. */
	private class TableLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			int width = 0, height = 0;
			if (m_Header != null) {
				Point size = m_Header.computeSize(wHint, SWT.DEFAULT, flushCache);
				width = size.x;
				height = size.y;
			}
			if (m_RowTemplate != null) {
				Point size = m_RowTemplate.computeSize(wHint, SWT.DEFAULT, flushCache);
				width = Math.max(width, size.x);
				height += size.y * Math.max(m_NumRows, 1);
			}
			return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
		}

		protected void layout(Composite composite, boolean flushCache) {
			if (layoutRows())
				refreshAllRows();
		}
	}

	/**
	 * Places the header on top and as many rows below it as fit, one row height each. Answers
	 * whether other items are in view now, so the rows need filling.
	 */
	private boolean layoutRows() {
		if (!m_RunTime || m_RowTemplate == null)
			return false;
		Rectangle area = getClientArea();
		int y = area.y;
		if (m_Header != null) {
			int height = m_Header.computeSize(area.width, SWT.DEFAULT).y;
			m_Header.setBounds(area.x, y, area.width, height);
			y += height;
		}
		int rowHeight = Math.max(m_RowTemplate.computeSize(area.width, SWT.DEFAULT).y, 1);
		int fit = Math.max((area.y + area.height - y) / rowHeight, 1);
		int shown = Math.min(fit, m_NumRows);
		int top = Math.max(Math.min(m_TopRow, m_NumRows - fit), 0);
		boolean changed = shown != m_ShownRows || top != m_TopRow;
		m_TopRow = top;
		m_ShownRows = shown;
		while (m_Rows.size() < shown) {
			createRow();
			changed = true;
		}
		for (int i = 0; i < m_Rows.size(); i++) {
			Control row = m_Rows.get(i);
			if (i < shown)
				row.setBounds(area.x, y + i * rowHeight, area.width, rowHeight);
			row.setVisible(i < shown);
		}
		ScrollBar bar = getVerticalBar();
		bar.setValues(m_TopRow, 0, Math.max(m_NumRows, 1), Math.max(Math.min(fit, m_NumRows), 1), 1, fit);
		bar.setVisible(m_NumRows > fit);
		return changed;
	}
}
