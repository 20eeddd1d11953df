package ncsa.gis.ui.tableview.views;

import static org.junit.Assert.assertEquals;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.types.SelectedDatasetItems;
import ncsa.gis.ui.actions.models.TableViewModel;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import de.kupzog.ktable.KTableModel;

/**
 * A dataset's table, opened as ShowTable opens it: one column per attribute (the geometry hidden),
 * a header row and one row per feature; selected rows are handed on as the dataset's features.
 */
public class TableViewTest {

	private Shell shell;

	@BeforeClass
	public static void platform() {
		TableTestSupport.start();
	}

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void showsTheRowsAndSelectsFeatures() throws Exception {
		FeatureDataset dataset = TableTestSupport.sites();
		TableView view = open(dataset);

		assertEquals("Table: Sites", view.getPartName());
		KTableModel model = view.table.getModel();
		assertEquals(2, model.getColumnCount());
		assertEquals(4, model.getRowCount());
		assertEquals("name", model.getContentAt(0, 0));
		assertEquals("loss", model.getContentAt(1, 0));
		assertEquals("b", model.getContentAt(0, 2));
		assertEquals("60.00", model.getContentAt(1, 3));

		view.selectRows(new int[] { 2 });
		SelectedDatasetItems items = (SelectedDatasetItems) ((IStructuredSelection) view.getSelection())
				.getFirstElement();
		FeatureCollection selected = (FeatureCollection) items.getSelectionSet(dataset);
		assertEquals(1, selected.size());
		assertEquals("b", ((Feature) selected.iterator().next()).getAttribute("name"));
	}

	/**
	 * Select by Filter on a table sorted by loss, down (two clicks on its header): the row the
	 * filter matches is the one selected.
	 */
	@Test
	public void selectsTheRowAFilterMatchesInTheSortedTable() throws Exception {
		FeatureDataset dataset = TableTestSupport.sites();
		TableView view = open(dataset);
		KTableModel model = view.table.getModel();
		view.table.setSize(400, 300);
		Event click = new Event();
		click.button = 1;
		click.x = model.getColumnWidth(0) + model.getColumnWidth(1) / 2;
		click.y = model.getRowHeight(0) / 2;
		view.table.notifyListeners(SWT.MouseDown, click);
		view.table.notifyListeners(SWT.MouseDown, click);
		assertEquals("c", model.getContentAt(0, 1));

		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("name", "a", MatchStatement.EQUALS));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		view.selectByFilter(filter);
		SelectedDatasetItems items = (SelectedDatasetItems) ((IStructuredSelection) view.getSelection())
				.getFirstElement();
		FeatureCollection selected = (FeatureCollection) items.getSelectionSet(dataset);
		assertEquals(1, selected.size());
		assertEquals("a", ((Feature) selected.iterator().next()).getAttribute("name"));
	}

	/** Opens the dataset's table as ShowTable does and waits until its 4 rows are read. */
	private TableView open(FeatureDataset dataset) throws Exception {
		shell = new Shell(Display.getDefault());
		TableView view = new TableView();
		view.init(TableTestSupport.site());
		try {
			view.createPartControl(shell);
		} catch (IllegalStateException noWorkbench) {
			// its last step gives the table a help context, which needs the running workbench
		}
		ITableDataModel tdm = dataset.getTableDataModel();
		view.setModel(tdm.getFriendlyName(), new TableViewModel(tdm));
		view.setSource(dataset);
		final KTableModel model = view.table.getModel();
		TableTestSupport.readEventsUntil(new TableTestSupport.Condition() {
			public boolean holds() {
				return model.getRowCount() == 4;
			}
		});
		return view;
	}
}
