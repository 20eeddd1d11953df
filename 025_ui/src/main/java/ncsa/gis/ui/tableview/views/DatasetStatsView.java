/*
 * Workbench view that lists the numeric fields of a table model and shows statistics and a value
 * histogram for the selected field. A model arrives through setModel, setDataset or setLayer,
 * which reset the per-field statistics cache and refill the list. Choosing a field runs
 * StatCalculator in a background job and caches the result; a UI-thread runnable then fills the
 * info pane and replaces the chart. When linked through toggleLink, a workbench selection listener
 * feeds layers and datasets chosen in ScenariosView into the view. createPartControl must run
 * before any model is set, since the list, info pane and parent composite are created there.
 */
package ncsa.gis.ui.tableview.views;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.eclipse.core.interfaces.LinkSelectable;
import ncsa.eclipse.core.providers.StringArrayContentProvider;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Dataset;
import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.BarChart;
import ncsa.gis.chart.types.Chart;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.chart.types.StackedBars;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Task;
import ncsa.gis.ui.chart.composite.CustomChartComposite;
import ncsa.gis.ui.tableview.types.StatCalculator;
import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class DatasetStatsView extends ViewPart implements LinkSelectable {
    
    
    private final Logger logger = Logger.getLogger(getClass());
    
    public static final String ID = 
        "ncsa.gis.ui.tableview.views.DatasetStatsView"; //$NON-NLS-1$

    /**
     * These localized strings are both the labels shown in the info pane and the keys of
     * StatCalculator's result map, which TestStats also reads. Because the result is a TreeMap,
     * the pane lists them in the sort order of this text, not in declaration order.
     */
    public static final String STAT_MEAN = 
        Messages.getString("DatasetStatsView.mean"); //$NON-NLS-1$
    public static final String STAT_MIN = 
        Messages.getString("DatasetStatsView.minimum"); //$NON-NLS-1$
    public static final String STAT_MAX = 
        Messages.getString("DatasetStatsView.maximum"); //$NON-NLS-1$
    public static final String STAT_DEV = 
        Messages.getString("DatasetStatsView.standardDev"); //$NON-NLS-1$
    public static final String STAT_COUNT = 
        Messages.getString("DatasetStatsView.count"); //$NON-NLS-1$
    public static final String STAT_MEDIAN = 
        Messages.getString("DatasetStatsView.median"); //$NON-NLS-1$
    public static final String STAT_SUM = 
        Messages.getString("DatasetStatsView.sum"); //$NON-NLS-1$

    public static final String[] ALL_STATS = new String[] {
        STAT_MEAN, STAT_MIN, STAT_MAX, STAT_DEV, STAT_COUNT, STAT_SUM };
    
    /**
     * Null until a model is set; it is read by the background job, the tooltip provider and the
     * histogram builder.
     */
    protected ITableDataModel model;
    
    /**
     * Starts false, so createPartControl registers selectionListener only if toggleLink has
     * already been called.
     */
    protected boolean isLinked = false;
    protected ISelectionListener selectionListener = 
        new MyGlobalSelectionListener(this);

    protected static final String STATS_LABEL = 
        Messages.getString("DatasetStatsView.datasetStatsTitle"); //$NON-NLS-1$
    

    protected TableViewer tableViewer;
    protected Composite infoPane;
    /**
     * Statistics per field id for the current model; the job in showStats reads it and fills it.
     */
    protected Map<String, Map<String, Double>> statCache 
    		= new HashMap<String, Map<String, Double>>();

    /**
     * Inner grid composite created in createPartControl and laid out again by redrawPane.
     */
    private Composite parent;
    private CustomChartComposite chartComposite;

	
	/*
	 * ########################################################################
	 * LAYER Selection
	 * #######################################################################
	 */
    
    /** 
     * Convenience method to allow setting the view to point to a particular
     * dataset. If the dataset does not implement ITabular, nothing will 
     * be set.
     */
    public boolean setDataset(Dataset dataset) {
        // Only ITabular datasets are accepted; for any other, the current model stays as it was
        // and false is returned.
        if (dataset instanceof ITabular) {
            this.setModel(((ITabular)dataset).getTableDataModel());
            updateFieldList();
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Same as setDataset but for a map layer: returns false and leaves the view unchanged when the
     * layer is not ITabular.
     */
    public boolean setLayer(GISMapLayer layer) {
        if (layer instanceof ITabular) {
            this.setModel(((ITabular)layer).getTableDataModel());
            updateFieldList();
        } else {
            return false;
        }
        return true;
    }
    
    public void setModel(ITableDataModel model) {
        this.model = model;
        // A fresh cache per model, so figures computed for a field of the same id in an earlier
        // model are never shown.
        statCache = new HashMap<String,Map<String,Double>>();
        updateFieldList();
    }
    
	/*
	 * ########################################################################
	 * SELECTION HANDLING
	 * #######################################################################
	 */
	
    private void updateFieldList() {
        // Needs a non-null model and the viewer from createPartControl. The list input is only the
        // numeric field ids, so non-numeric fields never appear.
        setPartName(STATS_LABEL + ": " + model.getFriendlyName()); //$NON-NLS-1$
        tableViewer.setInput(model.getNumericFieldIds());
        redrawPane();
    }

    
    private void clearInfoPane() {
        // Disposes every child so each caller can rebuild the pane from scratch.
        for (Control c : infoPane.getChildren()) {
            c.dispose();
        }
    }
    
    private void redrawPane() {
        // The outer composite is laid out before the info pane so that added or disposed children
        // get sized, and then the pane is repainted.
        parent.layout();
        infoPane.layout();
        infoPane.redraw();
    }
    
    /**
     * Runs in three stages: a wait label is shown at once on the calling thread, the statistics
     * are fetched or computed in a job, and a UI runnable then rebuilds the pane and queues the
     * histogram.
     */
    protected void showStats(final String fieldId) {
    	// draw a wait text...

        clearInfoPane();
        EclipseUtils.createLabel(infoPane, Messages.getString("DatasetStatsView.calcStats"), 1, 2); //$NON-NLS-1$ 
         
        redrawPane();

        
        Task t = new Task() {
            public void execute(IProgressMonitor monitor) throws TaskException {
            	
            	// get the stats
            	Map<String, Double> stats = statCache.get(fieldId);
            	// A cache hit skips StatCalculator; a miss scans every row of the model and stores
            	// the map under the field id.
            	if (stats == null) {
            		stats = getFieldStatistics(fieldId); 
            		statCache.put(fieldId, stats);
            	}

            	if (stats==null) {
            		EclipseUtils.createLabel(infoPane, 
            				Messages.getString("DatasetStatsView.noneAvailable"), 1, 2); //$NON-NLS-1$ 
            	}
            	
            	// the rest on the UI thread...
            	final Map<String, Double> 
            		statsToShow = stats;
            	
            	// The pane rebuild is posted to the display thread, since the job runs on another
            	// thread.
            	Display.getDefault().asyncExec(new Runnable() {
		            public void run() {

		                clearInfoPane();
		            	
		            	// add field name
		                EclipseUtils.createLabel(infoPane, fieldId, 1, 2);
		            	
		            	// field friendly name
		            	String fm = MetadataUtil.getFieldFriendlyDisplay(model.getSourceDataset(), fieldId);
		            	// The second label shows the friendly name taken from the source dataset's
		            	// metadata for this field id.
		            	EclipseUtils.createLabel(infoPane, fm, SWT.NONE, 2);
		            	
		            	// the rest of the stats
		            	Iterator<String> keys = statsToShow.keySet().iterator();
		            	while (keys.hasNext()) {
		            		String key = keys.next();
		            		Double dbl = statsToShow.get(key);
            				String val = FormatUtils.formatDouble(dbl, 4);
		            		
		            		// Whole values print without decimals. A count of 24.0 has longValue
		            		// 24, equal to the double, so "24" is shown, while 305.3 keeps the
		            		// FormatUtils text.
		            		if (dbl.longValue() == dbl.doubleValue()) {
		            			val = Long.toString(dbl.longValue());
		            		}
		            		// Each statistic becomes a labelled text field, set read-only below.
		            		Text t = 
		            			EclipseUtils.createLabelledText(
		            					infoPane, key, val, null);
		            		t.setEditable(false);
		            	}
		            	
		            	redrawPane();
		            	
		            	// Draw a temporary chart
		   
		        		StackedBars chart = new StackedBars();
		        		// A placeholder chart with a progress title is shown first and is replaced
		        		// once the histogram is built.
		        		chart.setTitle("Drawing histogram..."); //$NON-NLS-1$
		        		setChart(chart);
		            	
		    
		            	// Posted as a separate runnable, so histogram building starts only after
		            	// this runnable has returned with the pane already laid out.
		            	Display.getDefault().asyncExec(new Runnable() {
		                    public void run() {
		                    	generateHistogramChart(statsToShow, fieldId);
		                    }
		            	});

		            	
		            	
		            }
		        });
            }
        };
        // TaskManager turns the task into a Job and schedules it; showStats returns at once,
        // before any statistic is computed.
        Job job = TaskManager.getInstance().createJobFrom(t, 
        		Messages.getString("DatasetStatsView.generatingStatsView")); //$NON-NLS-1$
        TaskManager.getInstance().scheduleJobHidden(job);
 
    }
    
	/*
	 * ########################################################################
	 * STATISTICS
	 * #######################################################################
	 */
    
    
    /**
     * Get stats for a field
     * @param fieldId
     * @return the statistics map keyed by the <code>STAT_</code> constants
     */
    public Map<String, Double> getFieldStatistics(String fieldId) {
    	// Creates a new calculator per call, bound to the current model; it returns null when the
    	// field id is not among the model's fields.
    	StatCalculator sc = new StatCalculator(model);
        return sc.getFieldStatistics(fieldId);
    }
    
    /**
     * Builds a bar chart from the source dataset, using the field as both row label and category,
     * with rounding on and a count aggregate. The rounding places come from the field's min and
     * max, aiming at about ten columns.
     */
    private void generateHistogramChart(Map<String, Double> stats, String fieldId) {
        double min = stats.get(STAT_MIN).doubleValue();
        double max = stats.get(STAT_MAX).doubleValue();
        
        int DESIRED_NUM_COLUMNS = 10;
        int numPlaces = 
        		calcPlacesToRoundTo(min,max,DESIRED_NUM_COLUMNS);

        Chart chart = new BarChart();

        try {
            Dataset ds = model.getSourceDataset();
            ChartDataAdapter chartAdapter 
            		= ChartDataAdapterFactory.getChartDataAdapter(ds);
            chartAdapter.setDataset(ds);
            chartAdapter.setRowLabelField(fieldId);
            chartAdapter.setRounding(true, numPlaces);
            chartAdapter.addCategory(fieldId);
            ChartData chartData = chartAdapter.createChartData();
            chartData.setRangeBySeries(false);
            chartData.setAggregate("count"); //$NON-NLS-1$
            chart.setChartData(chartData);
            chart.setTitle(Messages.getString("DatasetStatsView.frequencyOfValues")); //$NON-NLS-1$
            this.setChart(chart);
            // Returning here skips the error title below, which is reached only when the adapter
            // lookup or chart data creation throws.
            return;
        } catch (UnknownExtensionException e) {
            logger.error("Could not display chart", e); //$NON-NLS-1$
        } catch (DatasetAdaptationException e) {
            logger.error("Could not display chart", e); //$NON-NLS-1$
        }
        
        // Fall through if exceptions occur
        chart.setTitle(Messages.getString("DatasetStatsView.errorDisplayingHistogram")); //$NON-NLS-1$
    }

    
    /**
     * Find out how many decimal places to use when displaying a numeric 
     * field for a histogram chart. This is a <b>very</b> rough calculation,
     * trying to optimise spread of data into desired number of columns.
     * 
     * @param min Minimum value
     * @param max Maximum value
     * @param desiredColumns
     * @return the number of decimal places to round to
     */
    private int calcPlacesToRoundTo(double min, double max, int desiredColumns) {
        // Delta is the width of one of desiredColumns equal bins; the result is the rounded
        // negative log10 of that width plus one. For min 0 and max 1, delta is 0.1, -log10 gives
        // 1, so 2 places. For 51.837 to 835.9, delta ≈ 78.4, and -log10 ≈ -1.89 rounds to -2,
        // giving -1. When min equals max, delta is 0, and Math.round(+Infinity) is Long.MAX_VALUE,
        // whose int cast is -1, so 0 is returned.
        double delta = (max - min) / desiredColumns;
        int numPlaces = (int) Math.round(-Math.log10(delta))+1;
        return numPlaces;
    }
    
	/*
	 * ########################################################################
	 * CREATE VIEW
	 * #######################################################################
	 */
    
    public void createPartControl(Composite parentTmp) {
    
    	// new comp for scroll
    	ScrolledComposite scrollComposite = new ScrolledComposite(parentTmp, 
				  SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    	
    	// The view body is a 3-column grid composite inside a scrolled composite. The scrolled
    	// composite stretches its content to fill the view and scrolls once the view is smaller
    	// than the size computed for 250 by 250 hints.
    	Composite superParent = new Composite(scrollComposite, SWT.NONE);
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 3;
    	superParent.setLayout(layout);
    	superParent.setSize(400, 400);
    	
    	scrollComposite.setContent(superParent);
    	scrollComposite.setExpandHorizontal(true);
    	scrollComposite.setExpandVertical(true);
    	scrollComposite.setMinSize(
    			superParent.computeSize(250, 250));
    	
        
    	
    	
    	
    	// existing comp
    	parent = superParent;
    	
        this.setPartName(STATS_LABEL);
       
        ISelectionService ss = 
            getSite().getWorkbenchWindow().getSelectionService();
        // The listener is added here only if linking was enabled earlier; otherwise toggleLink
        // adds it later.
        if (isLinked) {
            ss.addSelectionListener(selectionListener);
        }
        
        GridData layoutD = new GridData(GridData.VERTICAL_ALIGN_FILL);
        layoutD.grabExcessVerticalSpace = true;
		
        tableViewer = new TableViewer(parent, 
        		SWT.BORDER | SWT.V_SCROLL);
        
        tableViewer.setContentProvider(new StringArrayContentProvider());
        
        // A single headerless column of field ids. Its tooltip lookup reads model, so hovering
        // relies on a model having been set.
        TableViewerColumn idcolumn = 
        	new TableViewerColumn(tableViewer, SWT.NONE);
        idcolumn.getColumn().setWidth(100);
        idcolumn.getColumn().setText(""); //$NON-NLS-1$
        idcolumn.getColumn().setMoveable(true);
        // the tooltip shows the field's friendly name
        idcolumn.setLabelProvider(new ColumnLabelProvider()  {
            public String getText(Object element) {
                return element.toString();
            }
        	public String getToolTipText(Object element) {
        		return MetadataUtil.getFieldFriendlyName(
        				model.getSourceDataset(), element.toString());
        	}
        });
        // Column tooltips from getToolTipText appear only after tooltip support is enabled on the
        // viewer.
        ColumnViewerToolTipSupport.enableFor(tableViewer);
        
        tableViewer.addSelectionChangedListener(new MyStatFieldListener());
        
        tableViewer.getTable().setHeaderVisible(false);
        tableViewer.getTable().setLinesVisible(false);
        // The initial input is the view site until setModel replaces it with the numeric field
        // ids.
        tableViewer.setInput(getViewSite());
        tableViewer.getControl().setLayoutData(layoutD);
        
        
		// use layout data to position now...
		GridData otherLayoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		otherLayoutData.grabExcessHorizontalSpace = true;

		Composite rightSide = new Composite(parent, SWT.NONE);
		rightSide.setLayoutData(otherLayoutData);
		
		GridData otherLayoutData2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		
		// The right side holds the info pane and the chart composite; the pane starts with the
		// select-field prompt.
		infoPane = EclipseUtils.createFormishContainer(rightSide, true, SWT.BORDER);
		infoPane.setLayoutData(otherLayoutData2);
        EclipseUtils.createLabel(infoPane, Messages.getString("DatasetStatsView.selectField"), SWT.NONE, 2); //$NON-NLS-1$ 
        
        chartComposite = 
        	new CustomChartComposite(
        			rightSide, SWT.BORDER, null, true);
        // An empty untitled chart is set so the chart area has content before any field is chosen.
        StackedBars chart = new StackedBars();
		chart.setTitle(""); //$NON-NLS-1$
		setChart(chart);

        // The sash is created after both controls it separates, since it takes them as arguments.
        EclipseUtils.createSash(rightSide, infoPane, chartComposite,
				50, false);
    }

 
    
	/*
	 * ########################################################################
	 * LISTENERS
	 * #######################################################################
	 */
    
    /**
     * Used to listen for selection events on the table
     */
    private class MyStatFieldListener implements ISelectionChangedListener {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ISelectionChangedListener
         *                                              #selectionChanged
         *                (org.eclipse.jface.viewers.SelectionChangedEvent)
         */
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            // The field id is the first selected element's string. An empty or non-structured
            // selection returns the pane to the select-field prompt.
            if ((selection instanceof IStructuredSelection)) {
                Object obj = ((IStructuredSelection) selection)
                        .getFirstElement();
                if (obj != null) {
                    showStats(obj.toString());
                    return;
                }
            }
            showBlankInfoPane();
        }
    }
  
    /**
     * Listener for global selection changes.
     */
    private class MyGlobalSelectionListener implements ISelectionListener {
        private final DatasetStatsView view;

        public MyGlobalSelectionListener(DatasetStatsView view) {
            this.view = view;
        }
        
        public void selectionChanged(IWorkbenchPart sourcepart,
                ISelection selection) {
            // Selections from any other part are ignored. From ScenariosView the selection is cast
            // to IStructuredSelection and only its first element is used.
            if (!(sourcepart instanceof ScenariosView)) {
                // only react to selections in the scenarios view
                return;
            }
            Object o = ((IStructuredSelection) selection).getFirstElement();
            // Both checks run, so an object that is both a GISMapLayer and a Dataset is applied
            // twice, with the dataset last; any other object is ignored.
            if (o instanceof GISMapLayer) {
                GISMapLayer layer = (GISMapLayer) o;
                this.view.setLayer(layer);
            }
            if (o instanceof Dataset) {
                Dataset dataset = (Dataset) o;
                this.view.setDataset(dataset);
            }
        }
    }

    /** 
     * Show a blank field info pane
     */
    private void showBlankInfoPane() {
        clearInfoPane();
        EclipseUtils.createLabel(infoPane, Messages.getString("DatasetStatsView.selectField"), SWT.NONE, 2); //$NON-NLS-1$     	
        redrawPane();
    }
    
	/*
	 * ########################################################################
	 * CHART
	 * #######################################################################
	 */
    
    /**
     * Replaces the chart shown in the chart composite.
     * @param chart
     */
    public void setChart(Chart chart) {
    	// The composite is hidden while the chart is swapped, then shown again before the redraw.
    	chartComposite.setVisible(false);
        chartComposite.setChart(chart.getChart());
        chartComposite.setVisible(true);
        chartComposite.redraw();
    }
        
  
	/*
	 * ########################################################################
	 * MISC METHODS
	 * #######################################################################
	 */
    
	public void setFocus() {
	}
	
	public boolean isLinked() {
		return isLinked;
	}
	
	/**
	 * Flips linking by adding or removing the global selection listener and returns the new state,
	 * true when the view is now linked.
	 */
	public boolean toggleLink() {
		ISelectionService ss = 
			getSite().getWorkbenchWindow().getSelectionService();
		if (isLinked) {
			ss.removeSelectionListener(selectionListener);
			isLinked = false;
		} else {
			ss.addSelectionListener(selectionListener);
			isLinked = true;
		}	
		return isLinked;
	}
    
}
