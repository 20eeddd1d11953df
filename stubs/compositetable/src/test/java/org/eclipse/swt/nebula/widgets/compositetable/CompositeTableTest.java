package org.eclipse.swt.nebula.widgets.compositetable;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * Drives a CompositeTable as the program's tabular fields do: header and row templates, run-time
 * mode, a row count and a content provider, then a scroll.
 */
public class CompositeTableTest {

	/** Like the program's headers: its texts are static, set before the table makes it. */
	public static class Header extends AbstractNativeHeader {
		static String[] texts = { "Temp" };

		public Header(Composite parent, int style) {
			super(parent, style);
			setWeights(new int[] { 1, 3 });
			setColumnText(texts);
		}
	}

	public static class Row extends AbstractSelectableRow {
		Label name, value;

		public Row(Composite parent, int style) {
			super(parent, style);
			setLayout(new ResizableGridRowLayout());
			name = new Label(this, SWT.NONE);
			value = new Label(this, SWT.NONE);
		}
	}

	@Test
	public void showsOneRowPerItemUnderTheHeader() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			CompositeTable table = new CompositeTable(shell, SWT.NONE);
			new Header(table, SWT.NONE);
			Header.texts = new String[] { "Name", "Value" };
			new Row(table, SWT.NONE);
			table.setRunTime(true);
			table.setNumRowsInCollection(100);
			table.addRowContentProvider(new IRowContentProvider() {
				public void refresh(CompositeTable t, int index, Control row) {
					((Row) row).name.setText("item " + index);
					((Row) row).value.setText(String.valueOf(index * index));
				}
			});
			shell.setSize(400, 300);
			shell.open();
			shell.layout(true, true);

			Control[] children = table.getChildren();
			Header header = (Header) children[2];
			assertEquals("Value", ((Table) header.getChildren()[0]).getColumn(1).getText());
			Row first = (Row) children[3];
			assertEquals("item 0", first.name.getText());
			// the row's columns follow the header's, shared 1:3
			int[] widths = table.getHeaderColumnWidths();
			assertEquals(widths[0], first.value.getBounds().x);
			assertEquals(3.0, (double) widths[1] / widths[0], 0.1);
			int shown = 0;
			for (int i = 3; i < children.length; i++)
				if (children[i].getVisible())
					shown++;
			// as many rows as fit below the header, fewer than the items
			assertEquals((table.getClientArea().height - header.getBounds().height) / first.getBounds().height, shown);

			// scrolling shows later items in the same rows
			table.getVerticalBar().setSelection(10);
			table.getVerticalBar().notifyListeners(SWT.Selection, new Event());
			assertEquals("item 10", first.name.getText());
			assertEquals("100", first.value.getText());
		} finally {
			shell.dispose();
		}
	}
}
