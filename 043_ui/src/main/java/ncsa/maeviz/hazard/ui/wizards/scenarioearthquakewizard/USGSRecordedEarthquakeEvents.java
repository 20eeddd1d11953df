/*
 * Wizard page that shows recent recorded earthquakes in a sortable table and turns the chosen row
 * into an epicenter map. createControl first loads the last-hour feed, builds columns from it, and
 * binds a TableViewer whose elements are Object[] copies of each table row. Three buttons reload
 * the last hour, day or seven days through addTableDataset. Selecting a row fills result and,
 * unless standalone, pushes the same map to the wizard's "epicenterparameters" page, then marks
 * the page complete. In that wizard mode Next jumps to "attenuationselection".
 */
package ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.hazard.ui.wizards.EpicenterEventParameters;
import ncsa.maeviz.hazard.util.HazardEventUtil;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.Feature;

/**
 * Fields are shared by createControl, the button listener and the selection listener;
 * setStandalone should be called before rows are picked, since the selection listener and
 * getNextPage read the flag at event time.
 */
public class USGSRecordedEarthquakeEvents extends HelpPage implements IEpicenterSelectorPage {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Copy of the loaded feed that the viewer shows; stays null when the first feed load returns
	 * null, which also keeps initColumns from creating any columns.
	 */
	private TableDataset seismicSourceTable = null;
	/**
	 * Dataset whose column names built the table headers; columns are created once, so later
	 * reloads keep these headers.
	 */
	private TableDataset eventsTable;
	private TableViewer tv;

	private Button usgsButtonLast7Days;
	private Button usgsButtonLastDay;
	private Button usgsButtonLastHour;
	/**
	 * Kept across visibility changes so setVisible can restore the completion state.
	 */
	private boolean pageComplete = false;

	private boolean isStandalone = false;	//true:standalone, false:MAeViz page
	/**
	 * Epicenter map from the most recent row selection, null until a row is picked; a later empty
	 * selection clears completion but leaves this map as it is.
	 */
	private Map<String, String> result;

	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.hazard.ui.usgs_latest_earthquakes_page";

	public USGSRecordedEarthquakeEvents(AbstractUIPlugin plugin, Scenario scenario) {
		super(plugin);
		init();
	}

	public USGSRecordedEarthquakeEvents(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
		super(plugin, pageName);
		init();
	}

	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	public void setStandalone(boolean isStandalone) {
		this.isStandalone = isStandalone;
	}

	public void init() {
		setDescription(Messages.getString("USGSRecordedEarthquakeEvents.PageDescription"));
		setTitle(Messages.getString("USGSRecordedEarthquakeEvents.PageTitle"));
	}

	/**
	 * Left empty; completion on this page is driven only by the row selection listener.
	 */
	protected void dialogModified() {
	}

	public void createControl(final Composite parent) {
		// Must run before initColumns and setInput, which both read the fields filled here.
		readEventsFromLastHour();

		final Composite composite = EclipseUtils.createFormishContainer(parent);

		// MULTI allows several rows, but the selection listener reads only the first selected one.
		Table table = EclipseUtils.createFillingTable(composite, SWT.FULL_SELECTION | SWT.MULTI);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		initColumns(table);

		tv = new TableViewer(table);
		tv.setContentProvider(new MyTableContentProvider());
		tv.setLabelProvider(new MyTableLabelProvider());
		// The content provider turns this dataset into one Object[] per row, the element type that
		// the listener, sorter and label provider cast to.
		tv.setInput(seismicSourceTable);

		tv.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if (!selection.isEmpty()) {
					// The feed must supply at least eight columns in this order: index 4 latitude,
					// 5 longitude, 6 magnitude, 7 focal depth.
					Object[] row = (Object[])selection.getFirstElement();

					String mag = row[6].toString();
					String lat = row[4].toString();
					String longit = row[5].toString();
					String focaldepth = row[7].toString();

					Map<String, String> epicenterMap = new HashMap<String, String>();
					epicenterMap.put("latitude", lat);
					epicenterMap.put("longitude", longit);
					epicenterMap.put("magnitude", mag);
					epicenterMap.put("focaldepth", focaldepth);

					result = epicenterMap;
					// In wizard mode the map goes straight to the page registered as
					// "epicenterparameters", which must exist and be an EpicenterEventParameters.
					if ( ! isStandalone )
						((EpicenterEventParameters) getWizard().getPage("epicenterparameters")).setEpicenterParameters(epicenterMap);

					pageComplete = true;
				} else {
					pageComplete = false;
				}
				// Runs on every selection change, so clearing the selection disables Next and
				// Finish again.
				setPageComplete(pageComplete);

			}
		});


		Composite buttonsComp = EclipseUtils.createButtonRow(composite, 3, 1);

		usgsButtonLast7Days = EclipseUtils.createButton(buttonsComp, Messages.getString("USGSRecordedEarthquakeEvents.Last7DaysButton"), SWT.PUSH, 1, null);
		usgsButtonLast7Days.setToolTipText(Messages.getString("USGSRecordedEarthquakeEvents.Last7DaysToolTip"));
		usgsButtonLast7Days.addSelectionListener(new ButtonSelectionListener());

		usgsButtonLastDay = EclipseUtils.createButton(buttonsComp, Messages.getString("USGSRecordedEarthquakeEvents.LastDayButton"), SWT.PUSH, 1, null);
		usgsButtonLastDay.setToolTipText(Messages.getString("USGSRecordedEarthquakeEvents.LastDayToolTip"));
		usgsButtonLastDay.addSelectionListener(new ButtonSelectionListener());

		usgsButtonLastHour = EclipseUtils.createButton(buttonsComp, Messages.getString("USGSRecordedEarthquakeEvents.LastHourButton"), SWT.PUSH, 1, null);
		usgsButtonLastHour.setToolTipText(Messages.getString("USGSRecordedEarthquakeEvents.LastHourTooltip"));
		usgsButtonLastHour.addSelectionListener(new ButtonSelectionListener());

		setControl(composite);
	}

	/**
	 * Maps the clicked button to the matching HazardEventUtil feed and hands it to
	 * addTableDataset; a null feed leaves the table unchanged.
	 */
	private class ButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			Button button = (Button)e.getSource();

			TableDataset td = null;
			if (button.equals(usgsButtonLast7Days)) {
				td = HazardEventUtil.getMag1Last7Day();
			} else if (button.equals(usgsButtonLastDay)) {
				td = HazardEventUtil.getMag1LastDay();
			} else if (button.equals(usgsButtonLastHour)) {
				td = HazardEventUtil.getMag1LastHour();
			}

			if (td != null) {
				addTableDataset(td);
			}
		}
	}

	/**
	 * Copies the feed's model into a fresh DefaultTableModel for seismicSourceTable while
	 * eventsTable stays the source of column headers; every cell must be a String or the cast
	 * throws ClassCastException.
	 */
	public void readEventsFromLastHour() {
		this.eventsTable = HazardEventUtil.getMag1LastHour();
		if (eventsTable == null) { return; }

		seismicSourceTable = new TableDataset();

		DefaultTableModel model = eventsTable.getTableModel();

		// init the column names
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < model.getColumnCount(); i++) {
			names.add(model.getColumnName(i));
		}

		// add the data
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		for (int i = 0; i < model.getRowCount(); i++) {
			Vector<String> values = new Vector<String>();
			for (int j = 0; j < model.getColumnCount(); j++) {
				values.add((String)model.getValueAt(i, j));
			}
			rows.add(values);
		}

		seismicSourceTable.setTableModel(new DefaultTableModel(rows, names));
	}

	/**
	 * Builds one SWT column per feed column, named after eventsTable's headers, each with its own
	 * sort toggle.
	 */
	public void initColumns(Table table) {
		if (seismicSourceTable == null) { return; }

		int count = eventsTable.getTableModel().getColumnCount();
		for (int i = 0; i < count; i++) {
			createTableColumn(table, eventsTable.getTableModel().getColumnName(i), i);
		}
	}

	private TableColumn createTableColumn(Table table, String text, int columnNumber) {
		final TableColumn col = new TableColumn(table, SWT.LEFT);
		col.setText(text);
		col.setWidth(80);
		col.addSelectionListener(new SelectionAdapter() {
			// Each header keeps its own toggle, so sorting by one column does not reset another.
			private boolean reverse = false;
			public void widgetSelected(SelectionEvent e) {
				// Toggled before sorting, so the first click passes reverse=true, which
				// MyViewerSorter leaves in compareTo order (ascending); the second click gives
				// descending.
				reverse = !reverse;
				tv.setSorter(new MyViewerSorter(columnNumber, reverse));
			}
		});
		return col;
	}

	private void addTableDataset(Dataset dataset) {
		// seismicSourceTable and tv are reused once they exist, so only the model is swapped.
		// setInput makes the viewer re-read the rows.
		if (seismicSourceTable == null) {
			// Reached only when the initial last-hour read failed: the new dataset becomes the
			// header source and columns are added to the existing table.
			seismicSourceTable = new TableDataset();
			eventsTable = (TableDataset)dataset;
			initColumns(tv.getTable());
		}
		// Rows are rebuilt as Strings the same way as in readEventsFromLastHour, so the
		// String-cell requirement applies here too.
		DefaultTableModel model = ((TableDataset)dataset).getTableModel();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		for (int i = 0; i < model.getRowCount(); i++) {
			Vector<String> values = new Vector<String>();
			for (int j = 0; j < model.getColumnCount(); j++) {
				values.add((String)model.getValueAt(i, j));
			}
			rows.add(values);
		}

		Vector<String> names = new Vector<String>();
		for (int i = 0; i < model.getColumnCount(); i++) {
			names.add(model.getColumnName(i));
		}

		seismicSourceTable.setTableModel(new DefaultTableModel(rows, names));
		tv.setInput(seismicSourceTable);
	}

	/**
	 * Compares two rows by the value at one column index; this viewer's elements are Object[], so
	 * the Object[] branch picks the cells.
	 */
	private class MyViewerSorter extends ViewerSorter {
		private final int column;
		private final boolean reverse;

		public MyViewerSorter(int column, boolean reverse) {
			this.column = column;
			this.reverse = reverse;
		}

		public int compare(Viewer viewer, Object object1, Object object2) {
			Object o1 = object1;
			Object o2 = object2;

			if (object1 instanceof Feature) {
				Feature f1 = (Feature)object1;
				Feature f2 = (Feature)object2;
				o1 = f1.getAttribute(column);
				o2 = f2.getAttribute(column);
			}

			if (object1 instanceof Object[]) {
				o1 = ((Object[])object1)[column];
				o2 = ((Object[])object2)[column];
			}

			int rc;
			// Feed cells are Strings, so ordering is lexicographic: "10.2" sorts before "9.1".
			if(o1 instanceof Comparable) {
				rc = ((Comparable)o1).compareTo(o2);
			} else {
				// Cells that are not Comparable fall back to ViewerSorter's default comparison.
				rc = super.compare(viewer, o1, o2);
			}

			// If descending order, flip the direction
			if(!reverse) {
				rc = -rc;
			}
			return rc;
		}
	}

	public class MyTableContentProvider extends StructuredContentAdapter {

		/**
		 * Reads the model on each call, so setInput after a model swap yields the new rows; each
		 * row becomes an Object[] of the raw cell values.
		 */
		public Object[] getElements(Object arg0) {
			TableDataset td = (TableDataset)arg0;
			int columnCount = td.getTableModel().getColumnCount();
			int rowCount = td.getTableModel().getRowCount();
			Object[] result = new Object[rowCount];
			for (int i = 0; i < rowCount; i++) {
				Object[] row = new Object[columnCount];
				for (int j = 0; j < columnCount; j++) {
					row[j] = td.getTableModel().getValueAt(i, j);
				}
				result[i] = row;
			}
			return result;
		}
	}

	public class MyTableLabelProvider extends TableLabelAdapter {

		public String getColumnText(Object element, int columnIndex) {
			// Cell text is the value's toString, so cells are expected to be non-null.
			return ((Object[])element)[columnIndex].toString();
		}
	}

	/**
	 * Reapplies the stored completion flag each time the page is shown, so returning to it keeps
	 * the state of an earlier row selection.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			setPageComplete(pageComplete);
		}
		super.setVisible(visible);
	}

	/**
	 * Outside standalone mode the wizard skips ahead to the "attenuationselection" page regardless
	 * of page order.
	 */
	public IWizardPage getNextPage() {
		if ( isStandalone ) {
			return super.getNextPage();
		} else {
			return getWizard().getPage("attenuationselection");
		}
	}

	/**
	 * Null until a row has been selected.
	 */
	public Map<String, String> getEpicenterMap() { return this.result; }
}
