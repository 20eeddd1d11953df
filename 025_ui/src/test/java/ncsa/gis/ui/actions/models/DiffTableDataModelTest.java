/*
 * Each test builds two small tables with table() and compares the field "loss". With a guid the
 * diff's columns are guid, first value, second value and difference, otherwise the same without
 * guid. The difference is the first value minus the second, as a Double. Rows come in the first
 * table's order, followed by second-table rows with no partner.
 */
package ncsa.gis.ui.actions.models;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;

import org.junit.Test;

/**
 * The comparison ShowDiff puts in the table view: for each compared field the first table's value,
 * the second's and their difference; rows are paired by guid where the tables have one, else by
 * position.
 */
public class DiffTableDataModelTest {

	@Test
	public void pairsRowsByGuid() {
		ITableDataModel before = table("before", new Object[][] { { "g1", "10" }, { "g2", "20" }, { "g3", "60" } });
		ITableDataModel after = table("after", new Object[][] { { "g3", "50" }, { "g1", "10" }, { "g4", "5" } });
		// The third argument lists the fields compared, here only loss.
		DiffTableDataModel diff = new DiffTableDataModel(before, after, new String[] { "loss" });

		// Three rows from the first table plus g4, which only the second has.
		assertEquals(4, diff.getRowCount());
		assertEquals("g3", diff.getValue(2, 0));
		assertEquals("60", diff.getValue(2, 1));
		// g3 is at position 0 in the second table but 2 in the first, so a match here shows
		// pairing by guid: 60 - 50 = 10.0.
		assertEquals("50", diff.getValue(2, 2));
		assertEquals(10.0, diff.getValue(2, 3));
		// g1 holds 10 in both tables: 10 - 10 = 0.0.
		assertEquals(0.0, diff.getValue(0, 3));
		// g2 is gone from the second table, g4 new in it
		assertEquals(20.0, diff.getValue(1, 3));
		assertEquals("g4", diff.getValue(3, 0));
		assertEquals(-5.0, diff.getValue(3, 3));
		// Highlight level 1 marks a nonzero difference, 0 an equal pair.
		assertEquals(1, diff.getHighlightLevel(2, 3));
		assertEquals(0, diff.getHighlightLevel(0, 3));
	}

	@Test
	public void pairsRowsByPositionWithoutGuid() {
		ITableDataModel before = table("before", new Object[][] { { "10" }, { "20" } });
		ITableDataModel after = table("after", new Object[][] { { "10" }, { "25" } });
		DiffTableDataModel diff = new DiffTableDataModel(before, after, new String[] { "loss" });

		assertEquals(2, diff.getRowCount());
		assertEquals("20", diff.getValue(1, 0));
		assertEquals("25", diff.getValue(1, 1));
		// Without a guid column the columns shift left by one; row 1 pairs 20 with 25: 20 - 25 =
		// -5.0.
		assertEquals(-5.0, diff.getValue(1, 2));
	}

	@Test
	public void rowsPastTheSecondTablesEndAreMissingThere() {
		ITableDataModel before = table("before", new Object[][] { { "10" }, { "20" }, { "30" } });
		ITableDataModel after = table("after", new Object[][] { { "10" }, { "25" } });
		DiffTableDataModel diff = new DiffTableDataModel(before, after, new String[] { "loss" });

		assertEquals(3, diff.getRowCount());
		// The missing second value is the Integer 0, not a string like the values present.
		assertEquals(0, diff.getValue(2, 1));
		// 30 - 0 = 30.0.
		assertEquals(30.0, diff.getValue(2, 2));
	}

	@Test
	public void pairsRowsByGuidWhenTheSecondTableIsShorter() {
		ITableDataModel before = table("before", new Object[][] { { "g1", "10" }, { "g2", "20" }, { "g3", "60" } });
		ITableDataModel after = table("after", new Object[][] { { "g1", "10" }, { "g3", "50" } });
		DiffTableDataModel diff = new DiffTableDataModel(before, after, new String[] { "loss" });

		assertEquals(3, diff.getRowCount());
		assertEquals("50", diff.getValue(2, 2));
		// g3 sits at position 1 of the shorter second table, yet pairs with row 2 of the first.
		assertEquals(10.0, diff.getValue(2, 3));
		assertEquals(20.0, diff.getValue(1, 3));
	}

	/**
	 * Two-column rows get the headers guid and loss, one-column rows only loss; the choice reads
	 * rows[0], so an empty array would throw.
	 */
	private static ITableDataModel table(String name, Object[][] rows) {
		DefaultTableModel model = rows[0].length == 2 ? new DefaultTableModel(new Object[] { "guid", "loss" }, 0)
				: new DefaultTableModel(new Object[] { "loss" }, 0);
		for (Object[] row : rows)
			model.addRow(row);
		TableDataset table = new TableDataset();
		table.setFriendlyName(name);
		table.setTableModel(model);
		return table.getTableDataModel();
	}
}
