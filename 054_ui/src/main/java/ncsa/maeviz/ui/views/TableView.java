/*
 * Shows a TableDataset's table model as a read-only Swing JTable inside an Eclipse view, through
 * the SWT–AWT bridge. createPartControl builds the embedded composite, the AWT frame and a
 * one-column panel, and adds a table only if a dataset is already set. setTableDataset stores the
 * dataset and rebuilds the panel, so it relies on createPartControl having created the panel
 * first.
 */
package ncsa.maeviz.ui.views;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import ncsa.gis.datasets.TableDataset;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class TableView extends ViewPart {

	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = TableView.class.getName();
	private Composite parent;
	private Composite container;
	private Frame frame;
	private JPanel panel;
	private TableDataset tableDataset;

	public TableView()
	{
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent)
	{
		this.parent = parent;

		// SWT.EMBEDDED is what lets SWT_AWT.new_Frame host an AWT frame inside this composite.
		container = new Composite(parent, SWT.EMBEDDED);
		frame = SWT_AWT.new_Frame(container);
		// Zero rows with one column lets the single scroll pane fill the panel.
		panel = new JPanel(new GridLayout(0, 1));
		if (tableDataset != null)
		{
			JTable table = new JTable(tableDataset.getTableModel())
			{
				@Override
				public boolean isCellEditable(int row, int column)
				{
					return false;//cells are not editable
				}
			};
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

			panel.add(new JScrollPane(table));
		}

		frame.add(panel);
	}

	private void update()
	{
		panel.removeAll();
		JTable table = new JTable(tableDataset.getTableModel())
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;//cells are not editable
			}
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		panel.add(new JScrollPane(table));
		// The panel is re-laid out after its children are swapped, so the new table is shown.
		panel.validate();
	}

	public void setFocus()
	{
	}

	public void setTableDataset(TableDataset tableDataset)
	{
		this.tableDataset = tableDataset;
		update();
	}
	
}
