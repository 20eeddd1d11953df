package ncsa.gis.collectiondataset.ui.views;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.CollectionDataset;
import ncsa.gis.types.DatasetDataChangedListener;
import ncsa.gis.ui.chart.composite.CustomChartComposite;
import ncsa.gis.ui.chart.types.ChartClickListener;
import ncsa.gis.ui.collectiondataset.ktablemodel.CollectionTableViewModel;
import ncsa.gis.ui.tableview.util.KTableUtil;
import ncsa.gis.ui.views.ScenarioBasedView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.DefaultIntervalXYDataset;
import org.jfree.data.xy.DefaultXYDataset;

/**
 * A view for displaying the details of the current selected collection dataset.
 * The view displays a graph and table of the properties that user selected.
 * Clicking on the graph selects the dataset, the dataset can also be selected
 * by selecting a row in the table.
 */
public class CollectionDatasetDetailsView extends ScenarioBasedView implements
		DatasetDataChangedListener {
	public static final String ID = "ncsa.gis.collectiondataset.ui.views.CollectionDatasetDetailsView";

	private CustomChartComposite chartComposite;

	private CollectionDataset dataset;

	private String[] fieldCache;

	private Combo xAxisCombo;

	private Combo yAxisCombo;

	private CollectionTableViewModel tableViewModel;

	// used to prevent infinite loops
	private boolean isGraphChanging = false;

	private boolean isTableChanging = false;

	private KTableCellSelectionListener tableSelectionListener;

	private KTable table;

	// keys are the index of the dataset on the plot (only optimal datasets are
	// plotted)
	// values are the original dataset index
	private Map<Integer, Integer> optimalAssociations = new HashMap<Integer, Integer>();  

	public void createPartControl(Composite parent) {
		parent.setLayout(new FormLayout());
		Composite top = new Composite(parent, SWT.BORDER);
		top.setLayoutData(FormLayoutUtils.newFillingFormData());
		Composite graphComposite = createGraphPane(top);
		Composite rightPane = createRightPane(top);
		EclipseUtils.createSash(top, graphComposite, rightPane, 45, false);
	}

	/**
	 * Creates the pane holding the scatter graph.
	 */
	public Composite createGraphPane(Composite parent) {
		chartComposite = new CustomChartComposite(parent, SWT.NONE, null, true);
		// declare the JFreeChart
		JFreeChart chart = ChartFactory.createScatterPlot("Scatter",
				"xaxis", "yaxis", new DefaultIntervalXYDataset(),
				PlotOrientation.HORIZONTAL, false, false, false);

		// Prepare the updating of the chart
		chart.setTitle("no data");
		// The chart starts with an empty data set and a "no data" title until setDataset supplies
		// data.
		chartComposite.setVisible(false);

		// now update the chart
		chartComposite.setChart(chart);

		// activate the changes and redraw
		chartComposite.setVisible(true);
		chartComposite.redraw();

		chartComposite.addChartClickListener(new ChartClickListener() {
			public void chartClicked(ChartEntity entity) {

				if (entity != null && entity instanceof XYItemEntity
						&& dataset != null) {

					// Series indexes follow the addSeries order in refreshGraph: 0 is the selected
					// point, 1 the optimal points, 2 all data. Items of series 2 are already
					// positions in the property list. Items of series 1 must be mapped back
					// through optimalAssociations.
					if (((XYItemEntity) entity).getSeriesIndex() == 2) {
						int datasetIndex = ((XYItemEntity) entity)
								.getItem();

						// While set, dataChanged skips its graph refresh. The graph is redrawn
						// once below, after the flag is cleared.
						isGraphChanging = true;

						dataset.setActiveDataset(datasetIndex);

						isGraphChanging = false;

						refreshGraph();
					}						
					else if(((XYItemEntity) entity).getSeriesIndex() == 1){
						int optimalDatasetIndex = ((XYItemEntity) entity)
						.getItem();							
						// Every optimal item has an entry, because the map is rebuilt together
						// with the optimal series in refreshGraph.
						int datasetIndex = optimalAssociations.get(optimalDatasetIndex);
						
						// to prevent infinite loop
						isGraphChanging = true;

						dataset.setActiveDataset(datasetIndex);

						isGraphChanging = false;

						refreshGraph();
					}							
				}
			}
		});
		return chartComposite;
	}

	public Composite createRightPane(Composite parent) {
		Composite rightSideComposite = new Composite(parent, SWT.BORDER);
		rightSideComposite.setLayout(new FormLayout());

		Composite controlPanelContainer = createControlPanel(rightSideComposite);
		controlPanelContainer.setLayoutData(FormLayoutUtils
				.newStandardSizeTopSide(controlPanelContainer));
		Composite tablePane = createPropertiesTable(rightSideComposite);
		tablePane.setLayoutData(FormLayoutUtils
				.newFillingAttachTop(controlPanelContainer));

		return rightSideComposite;
	}

	/**
	 * Control panel with axes selection
	 */
	public Composite createControlPanel(Composite parent) {
		Composite controlPanel = EclipseUtils.createFormishContainer(parent);
		ModifyListener l = new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				refreshGraph();
			}
		};
		xAxisCombo = EclipseUtils.createCombo(controlPanel, Messages
				.getString("CollectionDatasetDetailsView.graphXAxis"), //$NON-NLS-1$
				l, 1, true);

		yAxisCombo = EclipseUtils.createCombo(controlPanel, Messages
				.getString("CollectionDatasetDetailsView.graphYAxis"), //$NON-NLS-1$
				l, 1, true);

		return controlPanel;
	}

	/**
	 * Creates the table listing the properties of each dataset.
	 */
	public Composite createPropertiesTable(Composite parent) {
		// simple composite container
		Composite me = new Composite(parent, SWT.NONE);
		me.setLayout(new FormLayout());
		// a KTable is like a JTable that uses a model
		table = new KTable(me, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(FormLayoutUtils.newFillingFormData());
		// tableModel will keep track of the data and expose simple
		// methods
		tableViewModel = new CollectionTableViewModel();
		table.setModel(tableViewModel);

		tableSelectionListener = new KTableCellSelectionListener() {
			public void cellSelected(int col, int row, int statemask) {
				// While set, dataChanged leaves the table alone, so the row the user just picked
				// is not reselected.
				isTableChanging = true;

				// Row 0 is the header row, so table row r maps to dataset index r - 1.
				// refreshTable applies the inverse.
				dataset.setActiveDataset(row - 1);

				isTableChanging = false;
			}

			public void fixedCellSelected(int col, int row, int statemask) {
			}
		};

		table.addCellSelectionListener(tableSelectionListener);

		KTableUtil.setTableCursors(table);

		return me;
	}

	public void setFocus() {

	}

	/**
	 * Replaces current data set.
	 * 
	 * @param dataset
	 */
	public void setDataset(CollectionDataset dataset) {
		// Detach from the old dataset so its changes no longer refresh this view.
		if (this.dataset != null)
			this.dataset.removeUnderlyingDataChangedListener(this);

		this.dataset = dataset;
		// Field names are cached per dataset and must be rebuilt for the new one.
		fieldCache = null;

		refreshGraph();
		refreshTable();
		refreshControls();

		this.dataset.addUnderlyingDataChangedListener(this);
	}

	/**
	 * Returns the fields associated with the dataset.
	 */
	public String[] getFields() {
		// Sorted union of keys across all property maps, so a key present in only some maps still
		// gets a column. An empty property list gives an empty array.
		if (fieldCache == null) {
			SortedSet set = new TreeSet(); // sort the columns
			List<Map<String, String>> props = dataset.getCollectionProperties();
			for (Map<String, String> col : props) {
				set.addAll(col.keySet());
			}
			fieldCache = (String[]) set.toArray(new String[set.size()]);
		}
		return fieldCache;
	}

	/**
	 * Returns the currently selected attributes that should be used as X and Y
	 * axes in the graph.
	 */
	private String[] getAxes() {
		String[] axes = { xAxisCombo.getText(), yAxisCombo.getText() };
		return axes;
	}

	// Rebuilds the scatter graph from the dataset's collection properties
	private void refreshGraph() {
		// Each property map is one point. Its x and y come from the entries named by the two combo
		// selections. A missing key leaves the coordinate at 0, as a non-numeric value does.
		List plist = dataset.getCollectionProperties();
		DefaultXYDataset xydataset = new DefaultXYDataset();
		String[] axisSelection = getAxes();
		int count = plist.size();

		double[][] list = new double[axisSelection.length][count];
		// Stays at 0,0 if the active index matches no map.
		double[][] activeList = new double[axisSelection.length][1];

		int activeDatasetIndex = dataset.getActiveDatasetIndex();

		int index = 0;
		String select = null;
		String value = null;
		double num = 0.0d;

		// values that are not numbers are plotted as 0
		for (Map map : (List<Map>) plist) {
			for (Object key : map.keySet()) {
				select = (String) key;
				value = (String) map.get(key);
				num = 0.0d;
				try {
					num = Double.parseDouble(value);
				} catch (NumberFormatException e) {
				}
				for (int j = 0; j < axisSelection.length; j++) {
					if (axisSelection[j].equals(select)) {
						list[j][index] = num;

						if (activeDatasetIndex == index)
							activeList[j][0] = num;
					}
				}
			}
			index++;
		}

		// optimal solutions...need to do this separately
		List<double[]> optimals = new LinkedList<double[]>();

		// reset associations
		optimalAssociations.clear();
		
		for (int i = 0; i < count; i++) {
			boolean optimal = isOptimalSolution(list, i);

			if (optimal) {
				// Key is the position in the optimal series, value is the index in list. Example:
				// optimal points at indexes 0 and 3 give {0→0, 1→3}.
				optimalAssociations.put(optimals.size(), i);
				optimals
						.add(new double[] { list[0][i], list[1][i] });
			}
		}

		// from list back to array

		double[][] optimalsArray = new double[axisSelection.length][optimals
				.size()];
		index = 0;
		for (double[] o : optimals) {
			optimalsArray[0][index] = o[0];
			optimalsArray[1][index] = o[1];
			index++;
		}

		// add an extra series of data for the selected dataset

		xydataset.addSeries("selected", activeList);
		xydataset.addSeries("Pairwise Optimal Solution", optimalsArray);
		xydataset.addSeries("Data", list);

		// For the specified dataset return a chart
		JFreeChart chart = ChartFactory.createScatterPlot("Scatter",
				axisSelection[0], axisSelection[1], xydataset,
				PlotOrientation.HORIZONTAL, false, false, false);

		chart.setTitle(axisSelection[0]
				+ Messages.getString("CollectionDatasetDetailsView.vs")
				+ axisSelection[1]);

		chartComposite.setVisible(false);
		chartComposite.setChart(chart);
		chartComposite.setVisible(true);

		chartComposite.redraw();
	}

	// a point is optimal when no other point is smaller in both coordinates
	private boolean isOptimalSolution(double[][] list, int i) {
		// Only rows 0 and 1 (x and y) are compared. Example: among (1,5), (2,2) and (3,3), only
		// (3,3) is beaten in both coordinates, by (2,2). The comparison is strict, so equal points
		// do not exclude each other and a point never excludes itself.
		double x = list[0][i];
		double y = list[1][i];

		for (int j = 0; j < list[0].length; j++) {
			double vx = list[0][j];
			double vy = list[1][j];

			if (vx < x && vy < y)
				return false;
		}

		return true;
	}

	private synchronized void refreshTable() {
		tableViewModel.setDataset(dataset, getFields());
		// The listener is detached while the selection is set here, so it does not call
		// setActiveDataset back. Column 1 is selected, and the row is the active index + 1 to skip
		// the header.
		table.removeCellSelectionListener(tableSelectionListener);
		// set selection
		table.setSelection(new Point[] { new Point(1,
				dataset.getActiveDatasetIndex() + 1) }, true);
		// readd because user might click it while textField changes.

		table.addCellSelectionListener(tableSelectionListener);
	}

	/**
	 * Populates the combo boxes used to control the graph.
	 * 
	 */
	private void refreshControls() {
		String[] fields = getFields();
		xAxisCombo.setItems(fields);
		// The first two sorted fields become the default x and y axes.
		if (fields.length > 0)
			xAxisCombo.setText(fields[0]);
		yAxisCombo.setItems(fields);
		if (fields.length > 1)
			yAxisCombo.setText(fields[1]);
	}

	@Override
	public void dispose() {
		// Unregister so the dataset no longer calls back into the disposed view.
		if (dataset != null)
			dataset.removeUnderlyingDataChangedListener(this);
		super.dispose();
	}

	/**
	 * Called whenever the underlying data of the dataset changes and updates
	 * accordingly.
	 */
	public void dataChanged(Dataset dataset, String propertyName, Object value) {
		// The flags are set by the chart and table listeners while they change the active dataset.
		if (!isGraphChanging)
			refreshGraph();

		if (!isTableChanging)
			refreshTable();
	}

	/**
	 * @return Returns the dataset.
	 */
	public CollectionDataset getDataset() {
		return dataset;
	}
}
