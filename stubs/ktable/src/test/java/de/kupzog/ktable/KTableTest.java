package de.kupzog.ktable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.kupzog.ktable.editors.KTableCellEditorText2;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Drives a KTable as the program's views do: a model with a header row, a click that selects and
 * is drawn as selected, and a double-click that edits a cell through the model's text editor.
 */
public class KTableTest {

	private static final int WIDTH = 80, HEIGHT = 20;

	@Test
	public void drawsSelectsAndEditsCells() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			final String[][] cells = { { "a", "b", "c" }, { "a1", "b1", "c1" }, { "a2", "b2", "c2" } };
			final KTable table = new KTable(shell, SWT.FULL_SELECTION);
			table.setModel(new KTableDefaultModel() {
				private final KTableCellEditor editor = new KTableCellEditorText2();

				public Object doGetContentAt(int col, int row) {
					return cells[row][col];
				}

				public void doSetContentAt(int col, int row, Object value) {
					cells[row][col] = (String) value;
				}

				public KTableCellEditor doGetCellEditor(int col, int row) {
					return row > 0 ? editor : null;
				}

				public KTableCellRenderer doGetCellRenderer(int col, int row) {
					return row == 0 ? new FixedCellRenderer(0) : new TextCellRenderer(0);
				}

				public int doGetRowCount() {
					return cells.length;
				}

				public int doGetColumnCount() {
					return 3;
				}

				public int getInitialColumnWidth(int col) {
					return WIDTH;
				}

				public int getInitialRowHeight(int row) {
					return HEIGHT;
				}

				public int getFixedHeaderRowCount() {
					return 1;
				}

				public int getFixedHeaderColumnCount() {
					return 0;
				}

				public int getFixedSelectableRowCount() {
					return 0;
				}

				public int getFixedSelectableColumnCount() {
					return 0;
				}

				public int getRowHeightMinimum() {
					return 10;
				}

				public boolean isColumnResizable(int col) {
					return true;
				}

				public boolean isRowResizable(int row) {
					return false;
				}
			});
			final int[] selected = new int[2];
			table.addCellSelectionListener(new KTableCellSelectionListener() {
				public void cellSelected(int col, int row, int statemask) {
					selected[0] = col;
					selected[1] = row;
				}

				public void fixedCellSelected(int col, int row, int statemask) {
				}
			});
			shell.setSize(400, 200);
			shell.open();

			// click cell (1, 2): the listener hears it and the whole row is drawn selected
			mouse(table, SWT.MouseDown, WIDTH + 10, 2 * HEIGHT + 5);
			assertArrayEquals(new int[] { 1, 2 }, selected);
			assertArrayEquals(new int[] { 2 }, table.getRowSelection());
			Image image = new Image(display, 400, 200);
			GC gc = new GC(image);
			Event paint = new Event();
			paint.gc = gc;
			table.notifyListeners(SWT.Paint, paint);
			gc.dispose();
			ImageData data = image.getImageData();
			image.dispose();
			RGB selection = display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
			assertEquals(selection, data.palette.getRGB(data.getPixel(3 * WIDTH - 5, 2 * HEIGHT + 15)));
			assertEquals(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(),
					data.palette.getRGB(data.getPixel(3 * WIDTH - 5, HEIGHT + 15)));

			// double-click cell (0, 1): the text editor opens on its content, Return writes it back
			mouse(table, SWT.MouseDoubleClick, 10, HEIGHT + 5);
			Text text = (Text) table.getChildren()[0];
			assertEquals("a1", text.getText());
			text.setText("edited");
			Event traverse = new Event();
			traverse.detail = SWT.TRAVERSE_RETURN;
			text.notifyListeners(SWT.Traverse, traverse);
			assertEquals("edited", cells[1][0]);
			assertEquals(0, table.getChildren().length);
		} finally {
			shell.dispose();
		}
	}

	private static void mouse(KTable table, int type, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		table.notifyListeners(type, e);
	}
}
