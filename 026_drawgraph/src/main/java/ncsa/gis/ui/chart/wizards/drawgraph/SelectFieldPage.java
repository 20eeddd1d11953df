/*
 * Builds the wizard page where the user picks an aggregation, an x-axis field, the numeric series
 * to plot, a chart type and optional rounding of decimals, all pre-filled from a ChartMetadata.
 * Field names come from a ChartDataAdapter for the dataset: all fields for the x axis and only
 * numeric ones for the series list. Every widget change goes through dialogModified, which
 * re-validates the page, greys the series list for the count aggregation and caches the parsed
 * decimal places. The getters turn widget state back into stored values, such as the aggregation
 * code and the chart descriptor tag, and can only be used once createControl has built the
 * widgets.
 */
package ncsa.gis.ui.chart.wizards.drawgraph;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.Dataset;
import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.chart.types.ChartFactory;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;

public class SelectFieldPage extends BasePage {

    private final Logger logger = Logger.getLogger(getClass());
    protected static final String PAGE_NAME = SelectFieldPage.class.getName();
    
    /**
     * Check list of numeric field names; its checked items are the chosen series and decide
     * whether the page is valid.
     */
    private CheckboxTableViewer seriesCheckboxViewer;

    private final Dataset dataset;
    /**
     * Replaced by a new list on each getSelectedSeries call.
     */
    private List<String> yColumns = new LinkedList<String>();
    private Combo xCombo;
    private Combo aggCombo;
    private Combo chartTypeCombo;
    private Composite mainContainer;
    private Composite xAxisContainer;
    private Composite yAxisContainer;
	/**
	 * Source of the pre-filled values, read only while createControl builds the widgets.
	 */
	private ChartMetadata initialState;
	private Button roundCheckbox;
	private Text placesText;
	/**
	 * Last decimal-places value that parsed as an int in dialogModified; it keeps that value while
	 * the text is invalid.
	 */
	private int places;

    /**
     * Constructor for SelectFieldPage.
     */
    public SelectFieldPage(AbstractUIPlugin plugin, Dataset dataset, ChartMetadata initialState) {
        super(plugin, PAGE_NAME);
        this.dataset = dataset;
        this.initialState = initialState;
        setTitle(Messages.getString("SelectFieldPage.selectFields")); //$NON-NLS-1$
        setDescription(Messages.getString("SelectFieldPage.selectFieldsText")); //$NON-NLS-1$
    }

	/**
	 * Re-validates after any change and sets the page's completeness and error message; the first
	 * failing check returns early.
	 */
	protected void dialogModified() {
    	boolean checkRequired = true;
    	// The count aggregation needs no series, so the list is greyed and cleared and the
    	// at-least-one-checked rule is dropped.
    	if(getAggType().equals("count")) {
    		seriesCheckboxViewer.setAllGrayed(true);
    		seriesCheckboxViewer.setAllChecked(false);
    		checkRequired = false;
    	} else {
    		seriesCheckboxViewer.setAllGrayed(false);
    	}
   	    // Marked incomplete first so that every early return below leaves the page unfinishable.
   	    setPageComplete(false);
		if(checkRequired && seriesCheckboxViewer.getCheckedElements().length == 0) {
    		setErrorMessage(Messages.getString("SelectFieldPage.mustSelect1")); //$NON-NLS-1$
    		return;
		}

		if (xCombo.getText() == null) {
    		setErrorMessage(Messages.getString("SelectFieldPage.mustSelectXAxis")); //$NON-NLS-1$
    		return;			
		}
		
		try {
			// Parsed on every change, so places holds the last valid entry: "2" gives 2, while
			// "2.5" or "" fails and keeps the previous value.
			places = Integer.parseInt(placesText.getText());
		} catch(NumberFormatException e) {
    		setErrorMessage(Messages.getString("SelectFieldPage.numDemicalPlacesMustBeInt")); //$NON-NLS-1$
    		return;		
		}
		// The places text is enabled only while the rounding checkbox is ticked; this step is
		// reached only when every check above passes.
		placesText.setEnabled(roundCheckbox.getSelection());
    	setErrorMessage(null);
 	    setPageComplete(true);
	}

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // Stacks three sections: the aggregation combo, a group with the x-axis combo and the
        // series check list, then the chart type and rounding controls. Each widget gets its
        // initial value before its listener is attached.
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new FormLayout());
        GridLayout topLayout = new GridLayout();
        topLayout.numColumns = 1;
        topLayout.verticalSpacing = 9;
        
        //Create the Aggregate Type Options
        Composite labelOptions = EclipseUtils.createFormishContainer(top, 2, true, SWT.NONE);
        // Keys are the display names shown in the combo and values are the aggregation codes
        // stored in ChartMetadata; the loop below looks a stored code up in reverse and keeps the
        // last key that matches.
        Map aggs = ChartData.getAggregationTranslation();
        String[] aggNames = (String[])aggs.keySet().toArray(new String[0]);
        String aggSelected = initialState.getAggregateType();
        String aggName = null;
        for(Object key : aggs.keySet()) {
        	if(((String)aggs.get(key)).equals(aggSelected)) {
        		aggName = (String)key;
        	}
        }
        // A stored code that is null or not in the map falls back to the first key in the map's
        // iteration order.
        if(aggName == null) {
        	aggName = aggNames[0];
        }
        aggCombo = EclipseUtils.createReadOnlyItemCombo(labelOptions, Messages.getString("SelectFieldPage.aggType"), aggNames, aggName, null); //$NON-NLS-1$
        aggCombo.addModifyListener(new MyChangeListener());

        //Create the Label Options
        Group labelContainer = new Group(top, SWT.NONE);
        labelContainer.setText(Messages.getString("SelectFieldPage.fieldsToChart")); //$NON-NLS-1$
        labelContainer.setLayout(new FormLayout());
        mainContainer = labelContainer;
        
        xAxisContainer = EclipseUtils.createFormishContainer(mainContainer, 2, false, SWT.NONE);
        // The x axis offers every field; with no dataset, or when adaptation fails, the only entry
        // is the no-fields placeholder, which then becomes the default.
        String[] fields = createFieldNames(false);
        String abscissa = initialState.getRowLabelField();
        if(abscissa == null) {
        	abscissa = fields[0];
        }
        xCombo = EclipseUtils.createReadOnlyItemCombo(xAxisContainer, Messages.getString("SelectFieldPage.XAxis"), fields, abscissa, null);
        xCombo.addModifyListener(new MyChangeListener());
        xAxisContainer.setLayoutData(FormLayoutUtils.newStandardSizeTopSide(xAxisContainer));

        yAxisContainer = new Composite(labelContainer, SWT.NONE);
        yAxisContainer.setLayout(new FormLayout());
        Label lbl1 = new Label(yAxisContainer, SWT.NONE);
        lbl1.setText(Messages.getString("SelectFieldPage.seriesToPlot")); //$NON-NLS-1$

        seriesCheckboxViewer = CheckboxTableViewer.newCheckList(yAxisContainer, SWT.BORDER | SWT.V_SCROLL);
        MyLabelProvider myLabelProvider = new MyLabelProvider();
        seriesCheckboxViewer.setLabelProvider(myLabelProvider);
        seriesCheckboxViewer.setContentProvider(new MyContentProvider());
        // The content provider ignores this input and always calls createFieldNames(true); setting
        // an input is what fills the list.
        seriesCheckboxViewer.setInput(getWizard());
        
        String[] categories = initialState.getCategories().toArray(new String[0]);
        // Re-checks the previously chosen series. This runs after the list is filled so the names
        // can match its elements.
        seriesCheckboxViewer.setCheckedElements(categories);
        seriesCheckboxViewer.addSelectionChangedListener(new MyChangeListener());
        
        FormLayoutUtils.layoutControlsVertically(new Control[]{lbl1, seriesCheckboxViewer.getControl()}, 1);
        yAxisContainer.setLayoutData(FormLayoutUtils.newFillingAttachTop(xAxisContainer));

        Composite bottomContainer = EclipseUtils.createFormishContainer(top, 2, true, SWT.NONE);
        // Descriptor names are shown in the combo and their tags are stored; the loop finds the
        // name whose tag equals the stored chart type.
        BaseDescriptor[] chartdescriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.chart.ChartType");
        String[] names = new String[chartdescriptors.length];
        String typeSelected = initialState.getChartType();
        String typeName = null;
        for(int i = 0; i < chartdescriptors.length; i++) {
        	names[i] = chartdescriptors[i].getName();
        	if(chartdescriptors[i].getTag().equals(typeSelected)) {
        		typeName = names[i];
        	}
        }
        if(typeName == null) {
        	typeName = ChartFactory.getDefaultChartName();
        }
        chartTypeCombo = EclipseUtils.createReadOnlyItemCombo(bottomContainer, Messages.getString("SelectFieldPage.chartType"), names, typeName, null); //$NON-NLS-1$
        chartTypeCombo.addModifyListener(new MyChangeListener());
        
        // A check button reports selection events, not modify events, so it gets its own listener;
        // default and normal selection both re-validate.
        roundCheckbox = EclipseUtils.createButton(bottomContainer, Messages.getString("SelectFieldPage.roundToX"), SWT.CHECK, 1, new SelectionListener() { //$NON-NLS-1$

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				dialogModified();
			}
        	
        });
        roundCheckbox.setSelection(initialState.isRoundDoubles());
        placesText = EclipseUtils.createText(bottomContainer, Integer.toString(initialState.getRoundDoublesToPlaces()),
				new MyChangeListener());
        
        FormLayoutUtils.layoutControlsVertically(new Control[]{labelOptions, labelContainer, bottomContainer}, 1);

        setControl(top);
        // First validation once every widget exists; it also sets places from the pre-filled text
        // and greys the series list when the stored aggregation is count.
        dialogModified();
    }

	/**
	 * Return the selected series: the attribute types of the checked field names in the dataset's
	 * schema. A dataset without one, such as a table, gives null entries.
	 */
	public AttributeType[] getSelectedFields() {
		Object[] fields =  seriesCheckboxViewer.getCheckedElements();
		AttributeType[] result = new AttributeType[fields.length];
		for(int i = 0; i < fields.length; i++) {
			if(dataset instanceof FeatureDataset)
				result[i] = ((FeatureDataset)dataset).getSchema().getAttributeType((String)fields[i]);
		}
		return result;
	}
	
	/**
	 * Create the feature type names for display the GUI.
	 */
	private String[] createFieldNames(boolean numericOnly) {
		// Placeholder result, returned when there is no dataset or when the adapter lookup or
		// adaptation fails; both failures are logged as warnings.
		String[] result = new String[] {Messages.getString("SelectFieldPage.noFields")}; //$NON-NLS-1$
		if (dataset == null) {
			return result;
		}
		try {
			ChartDataAdapter adapter = ChartDataAdapterFactory.getChartDataAdapter(dataset);
			List<String> fields = null;
			if(numericOnly) {
				fields = adapter.getNumericFields();
			} else {
				fields = adapter.getFields();
			}
			result = fields.toArray(new String[fields.size()]);
		} catch(UnknownExtensionException e) {
			logger.warn(e);
			return result;
        } catch (DatasetAdaptationException e) {
        	logger.warn(e);
        	return result;
		}

        return result;
	}
	
	public boolean canFlipToNextPage() {
		// Looks only at the checked count, without dialogModified's count-aggregation exception,
		// so with count selected and the list cleared this gives false.
		if(seriesCheckboxViewer.getCheckedElements().length > 0){
			return true;
		} else {
			return false;
		}
	}

	public List<String> getSelectedSeries() {
		// With nothing checked, as under count, the first list element is used instead: list [pop,
		// area] with nothing checked gives [pop], and with area checked gives [area].
		Object[] fields = seriesCheckboxViewer.getCheckedElements();
		yColumns = new LinkedList<String>();
		if(fields.length == 0 && seriesCheckboxViewer.getElementAt(0) != null) {
			yColumns.add(seriesCheckboxViewer.getElementAt(0).toString());
		}
		for(Object field : fields) {
			String shortName = (String)field;
			yColumns.add(shortName);			
		}
		return yColumns;
	}
	
	public String getXAxis() {
		return xCombo.getText();
	}
	
	public String getAggType() {
		// Translates the displayed name back to its aggregation code; dialogModified compares this
		// code with "count".
		return (String)ChartData.getAggregationTranslation().get(aggCombo.getText());
	}
	
	public String getChartType() {
		BaseDescriptor[] chartdescriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.chart.ChartType");
		// With no registered chart types, logs an error and falls back to the tag barChart.
		if(chartdescriptors.length < 1) {
			logger.error("No chart descriptors found...trying to use bar chart");
			return "barChart";
		}
		String chartSelected = chartTypeCombo.getText();
		for(BaseDescriptor descriptor : chartdescriptors) {
			if(descriptor.getName().equals(chartSelected)) {
				return descriptor.getTag();
			}
		}
		// A combo text that matches no descriptor name gives the first descriptor's tag.
		return chartdescriptors[0].getTag();
	}
	
	public boolean getRoundDoubles() {
		return roundCheckbox.getSelection();
	}

	public int getRoundDoublesToPlaces() {
		// The value cached by dialogModified, not a fresh parse of the current text.
		return places;
	}
	
	/**
	 * Shared by the combos, the places text and the check list, so any edit re-runs
	 * dialogModified.
	 */
	private class MyChangeListener implements ModifyListener, ISelectionChangedListener {
		public void modifyText(ModifyEvent event) {
	    	dialogModified();
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
	    	dialogModified();
		}
	}
	
	// ===========================================================
	// Inner Class
	// ===========================================================

	private class MyLabelProvider extends TableLabelAdapter {
		@Override
		public String getColumnText(Object element, int tableColumn) {
			if(element instanceof String) {
				return (String)element;
			}
			return super.getColumnText(element, tableColumn);
		}
	}

	// ===========================================================
	// Inner Class
	// ===========================================================
	private class MyContentProvider extends StructuredContentAdapter {
		public Object[] getElements(Object inputElement) {
	    	try {
	    		// Catches any Throwable so a failure while reading fields logs an error and leaves
	    		// the list empty.
	    		return createFieldNames(true);
			} catch(Throwable e) {
				logger.error("Failed", e);
		    	return new String[0];
			}
		}
	}
}
