/*
 * Edits a unique-value style, which maps each distinct value of one attribute to a color string.
 * The values are shown in a table and can be turned into one filtered rule per value. initialize
 * reads an existing style only if its first feature type style carries the "maeviz-type:unique"
 * identifier, and recovers the field name and each value's color from its rules into valueMap.
 * internalBuild lays out a field combo, four push buttons and the table. Each button or combo
 * change edits valueMap, sets it again as the viewer input and refreshes the button states.
 * getValueRule then builds rules from valueMap for the layer's geometry type.
 */
package ncsa.gis.ui.style.builders;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.style.providers.UniqueStyleContentProvider;
import ncsa.gis.ui.style.providers.UniqueStyleLabelProvider;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;
import org.geotools.brewer.color.ColorBrewer;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.AttributeType;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.visitor.UniqueVisitor;
import org.geotools.filter.IllegalFilterException;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.expression.Literal;

public class UniqueEditor extends AbstractStyleEditor {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Loaded with the sequential, diverging and qualitative palettes by loadPalettes during
     * initialize.
     */
    private ColorBrewer colorBrewer=new ColorBrewer();
    private TableViewer uniqueStyleViewer;
    /**
     * Attached to the field combo; picking another field empties valueMap.
     */
    private ModifyListener modifyListener=new MyModifyListener();
    private Combo valueCombo;
    /**
     * Attribute name used as the filter property in every rule; it starts empty until a rule or
     * the combo sets it.
     */
    private String fieldName="";
    /**
     * Set only when initialize finds the unique identifier, and null otherwise; getRangedStyle
     * returns it.
     */
    private Style uniqueStyle;
    
    /**
     * Keeps identifiers that start with "maeviz" but not with "maeviz-type:".
     */
    private List<String> maevizSetting = new LinkedList<String>();
    
    private Label label;
    private String labelText; // pre-specified label text
    private SelectionAdapter mySelectionListener;
 
    private Composite buttonBox; //The button box control; created by <code>getButtonBoxControl</code>
    private Button addButton;
    private Button addAllButton;
    private Button removeButton;
    private Button removeAllButton;
 
    private Composite parentComposite;
 
    /**
     * Value string to color string, shared by the table input, the buttons and getValueRule.
     * Because it is a HashMap, rules come out in its iteration order, and adding a value that is
     * already present replaces its color.
     */
    private Map<String, String> valueMap=new HashMap<String, String>();
    
    /**
     * Initialize editor.
     */
    @Override
    protected void initialize(String style) {
        // Initialise any defaults
        name = Messages.getString("UniqueEditor.SelectUniqueValLabel");
        // Single column for the editor's own layout; createControl sets a two-column grid on the
        // group.
        numColumns = 1;
        
        loadPalettes();
        
        boolean isUniqueSetting=false;
        // Expects at least one feature type style, since index 0 is read without a check.
        String settings[]=tmpStyle.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
        // For example "maeviz-type:unique" sets the flag but is not kept, "maeviz-x" is kept, and
        // identifiers without the "maeviz" prefix are ignored.
        for (String str : settings) {
            if (str.startsWith("maeviz")) {
                if (str.equals("maeviz-type:unique")) {
                    isUniqueSetting=true;
                }
                
                if (!str.startsWith("maeviz-type:")) {
                    maevizSetting.add(str);
                }
            }
        }
        
        if (isUniqueSetting) {
            uniqueStyle=tmpStyle;
            
            Rule[] rules=tmpStyle.getFeatureTypeStyles()[0].getRules();
            for (Rule rule : rules) {
                // This local map shadows the field, which is why the put below goes through
                // this.valueMap.
                Map<String, String> valueMap=StyleXMLUtils.getValuePairFromUniqueStyle(rule);
                
                // Every rule overwrites fieldName, so the last rule's field wins.
                fieldName=valueMap.get("fieldname");
                
                String value=valueMap.get("value");

                // get color from rule
                String color="";
                
                // Only the first symbolizer is read: the first mark's fill for points, the stroke
                // for lines and the fill for polygons. Any other kind leaves the empty color
                // string.
                Symbolizer symbo=rule.getSymbolizers()[0];
                if (symbo instanceof PointSymbolizer) {
                    PointSymbolizer ps=(PointSymbolizer)symbo;                 
                    color=ps.getGraphic().getMarks()[0].getFill().getColor().toString();
                } else if (symbo instanceof LineSymbolizer) {
                    LineSymbolizer ls=(LineSymbolizer)symbo;
                    color=ls.getStroke().getColor().toString();
                } else if (symbo instanceof PolygonSymbolizer) {
                    PolygonSymbolizer ps=(PolygonSymbolizer)symbo;
                    color=ps.getFill().getColor().toString();
                }
                
                // If two rules share a value, the later rule's color is kept.
                this.valueMap.put(value, color);
            }
        }
    }
    
    @Override
    protected void internalBuild (Group controlComposite) {
        // Sets labelText to "Unique Style".
        init("Unique Style" , "Unique Style"); 
        createControl(controlComposite);
        // Stored so getNewInputObject can open its wizard on this shell.
        parentComposite=controlComposite.getParent();
    }
 
    /**
     * Sets up this selector with the given parameters, as if its constructor had
     * been called.
     * 
     * @param title container title text
     * @param label label text
     */
    protected void init(String title, String label) {
        // Both texts must be non-null; a null fails the assertion before anything is stored.
        Assert.isNotNull(title);
        Assert.isNotNull(label);
        this.labelText = label;
    }
 
    //something in the style has changed from the persisted version
    protected void handleStyleUpdate() {
    }
    
    //something in the UI controls has changed from the persisted versions
    protected void handleControlUpdate() {
    }

    //create the controls
    private void createControl(Composite parent) {
        // Two columns: the button box goes on the left and the table on the right.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 8;
        parent.setLayout(layout);
 
        doFillIntoGrid(parent, layout.numColumns);
    }

    /**
     * Creates the button box and the table viewer and lays them out
     * in the given parent.
     * 
     * @param parent the parent of the control
     * @param numColumns the number of columns to span.  This SWT GridLayout parameter
     *   is assumed to be appropriate for widgets fill into the specified parent.
     */
    private void doFillIntoGrid(Composite parent, int numColumns) {
        // This first GridData is replaced before it is ever used.
        GridData gd = new GridData();
 
        // Button Box
        buttonBox = getButtonBoxControl(parent);
        gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        buttonBox.setLayoutData(gd);
 
        // TableViewer
        uniqueStyleViewer = getTableViewer(parent);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.FILL;
        // With the two-column layout the span is 1, so the table fills only the right column.
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
        uniqueStyleViewer.getTable().setLayoutData(gd);
 
        // Sets the first button states: remove is off with no selection, and remove-all is on only
        // if initialize filled valueMap. This overrides the disabling done in createButtons.
        selectionChanged();
    }
    
    /**
     * Created lazily; the dispose listener clears the field so a later call builds a new label.
     * Reusing the label requires the same parent.
     */
    public Label getLabelControl(Composite parent) {
        if (label == null) {
                label = new Label(parent, SWT.LEFT);
                label.setFont(parent.getFont());
                String text = getLabelText();
                if (text != null)
                        label.setText(text);
                label.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(DisposeEvent event) {
                                label = null;
                        }
                });
        } else {
                checkParent(label, parent);
        }
        return label;
        }


    
    public String getLabelText() {
        return labelText;
    }

    public TableViewer getTableViewer(Composite parent) {
        // The cast below relies on createFillingTable having set GridData on the table.
        Table table = EclipseUtils.createFillingTable(parent, SWT.MULTI | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        // Get table layout data to help lay it out correctly
        GridData gd = (GridData) table.getLayoutData();
        gd.heightHint = 100;
        gd.minimumHeight = 100;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        
        // Also assigns the field, which doFillIntoGrid then sets again with the returned viewer.
        uniqueStyleViewer = new TableViewer(table);
        final TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData(new ColumnWeightData(33, false));
        tableLayout.addColumnData(new ColumnWeightData(33, false));
        tableLayout.addColumnData(new ColumnWeightData(33, false));
        uniqueStyleViewer.getTable().setSize(300, 100);
        uniqueStyleViewer.getTable().setLayout(tableLayout);
        uniqueStyleViewer.getTable().setLinesVisible(true);
        uniqueStyleViewer.setContentProvider(new UniqueStyleContentProvider());
        uniqueStyleViewer.setLabelProvider(new UniqueStyleLabelProvider(parent));
        TableColumn column = new TableColumn(uniqueStyleViewer.getTable(), SWT.LEFT);
        column.setWidth(20);
        column.setText(Messages.getString("UniqueEditor.ColorLabel"));
         
        column = new TableColumn(uniqueStyleViewer.getTable(), SWT.LEFT);
        column.setWidth(70);
        column.setText(Messages.getString("UniqueEditor.ValueLabel"));
        
        // Table selections reach the shared listener, which calls selectionChanged for them.
        uniqueStyleViewer.getTable().addSelectionListener(getSelectionListener());
        
        // Values loaded by initialize are shown right away; an empty map sets no input until a
        // button does.
        if (valueMap.size()>0) {
            uniqueStyleViewer.setInput(valueMap);
        }
        
        return uniqueStyleViewer;
    }
    
    /**
     * Built once; disposal nulls the combo, the buttons and the box, so the next call rebuilds
     * them all. Reuse asserts the same parent.
     */
    public Composite getButtonBoxControl(Composite parent) {
        if (buttonBox == null) {
            buttonBox = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            buttonBox.setLayout(layout);
            createButtons(buttonBox);
            buttonBox.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    valueCombo = null;
                    addButton = null;
                    addAllButton = null;
                    removeButton = null;
                    removeAllButton = null;
                    buttonBox = null;
                }
            });
 
        } else {
            checkParent(buttonBox, parent);
        }
        return buttonBox;
    }
    
    private void createButtons(Composite box) {
        // The combo lists the layer schema's attribute names, or only "NONE" when there is no
        // layer.
        valueCombo=EclipseUtils.createReadOnlyItemCombo(box, Messages.getString("UniqueEditor.FieldNameLabel"), createFieldNames(), null, modifyListener);
        // indexOf gives -1 when fieldName, such as the initial empty string, is not an item.
        valueCombo.select(valueCombo.indexOf(fieldName));
        addButton = createPushButton(box, "Add a value"); //$NON-NLS-1$
        addAllButton = createPushButton(box, "Add all values"); //$NON-NLS-1$
        removeButton = createPushButton(box, "Remove a value"); //$NON-NLS-1$
        removeAllButton = createPushButton(box, "Remove All"); //$NON-NLS-1$
        removeButton.setEnabled(false);
        removeAllButton.setEnabled(false);
    }
    
    private Button createPushButton(Composite parent, String key) {
        Button button = new Button(parent, SWT.PUSH);
        // The text is looked up through JFaceResources with the given literal as the key.
        button.setText(JFaceResources.getString(key));
        button.setFont(parent.getFont());
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The width is the larger of the standard dialog button width and the button's preferred
        // width.
        int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
        data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true).x);
        button.setLayoutData(data);
        // Every button shares one listener, which tells them apart by widget identity.
        button.addSelectionListener(getSelectionListener());
        return button;
    }
    
    protected int convertHorizontalDLUsToPixels(Control control,int dlus)
    {
    	// The GC holds an OS resource, so it is disposed as soon as the font metrics are read.
    	GC gc=new GC (control);
    	gc.setFont(control.getFont());
    	int averageWidth=gc.getFontMetrics().getAverageCharWidth();
    	gc.dispose();
    	
    	// One horizontal dialog unit is a quarter of the average character width; for example, a 6
    	// px average gives 1.5 px, so 50 DLUs round to 75 px.
    	double horizontalDialogUnitSize=averageWidth*0.25;
    	
    	return (int)Math.round(dlus*horizontalDialogUnitSize);
    	
    }
    
    /**
     * Needs the buttons and the viewer to exist, so it is called only after both are built.
     */
    private void selectionChanged() {
        ISelection value=uniqueStyleViewer.getSelection();
        
        removeButton.setEnabled(value!=null && !value.isEmpty());
        removeAllButton.setEnabled(!valueMap.isEmpty());
    }
    
    /**
     * Returns this field editor's selection listener.
     * The listener is created if nessessary.
     * 
     * @return the selection listener
     */
    private SelectionListener getSelectionListener() {
        if (mySelectionListener == null)
            createSelectionListener();
        return mySelectionListener;
    }
 
    public void createSelectionListener() {
        mySelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Widget widget = event.widget;
                if (widget == addButton) {
                    addPressed();
                } else if (widget == removeButton) {
                    removePressed();
                } else if (widget == addAllButton) {
                    addAllPressed();
                } else if (widget == removeAllButton) {
                    removeAllPressed();
                } else if (widget == uniqueStyleViewer.getTable()) {
                    selectionChanged();
                }
            }
        };
    }
    
    /**
     * Sets the input even after a cancelled wizard, which only refreshes the unchanged table.
     */
    private void addPressed() {
        getNewInputObject();
        uniqueStyleViewer.setInput(valueMap);
        selectionChanged();
    }
 
    private void removePressed() {
        // Each selected element is cast to String[], and its first entry is the valueMap key.
        IStructuredSelection selection=(IStructuredSelection)uniqueStyleViewer.getSelection();
        if (selection.size()>0) {
            
            Iterator iter=selection.iterator();
            
            while( iter.hasNext() ) {
                String[] next=(String[])iter.next();
                valueMap.remove(next[0]);
                
                // The viewer is reset after each removal, so it always reflects the entries left
                // so far.
                uniqueStyleViewer.setInput(valueMap);
                selectionChanged();
            }
        }
    }
 
    private void addAllPressed() {
        FeatureSource featureSource = layer.getFeatureSource();
        // Once the values are read, previous entries and their colors are dropped. Every distinct
        // value then gets a random color.
        try {
            FeatureCollection featureCollection = featureSource.getFeatures();
            FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
            // Collects the distinct values of the current fieldName property across all features
            // of the layer.
            UniqueVisitor uniqueVisitor = new UniqueVisitor(filterFactory.property(fieldName));
            featureCollection.accepts(uniqueVisitor, null);
            List uniqueList=uniqueVisitor.getResult().toList();
            valueMap.clear();
            
            for (int i=0; i<uniqueList.size(); i++) {
                // Values become keys through toString, so they match the literal strings used in
                // the rule filters.
                String val=uniqueList.get(i).toString();
                String color=UIUtils.randomColor(new String[0]);
                valueMap.put(val, color);
            }
            
            uniqueStyleViewer.setInput(valueMap);
            selectionChanged();
        } catch (IOException e) {
            // On a read failure the old entries and the table stay unchanged.
            logger.error("Failed to read the values of " + fieldName, e); //$NON-NLS-1$
        }
    }
 
    private void removeAllPressed() {
        valueMap.clear();
        
        uniqueStyleViewer.setInput(valueMap);
        
        selectionChanged();
    }

    protected void getNewInputObject() {
        // The wizard is given the layer and the current field.
        CreateValueWizard wizard=new CreateValueWizard(layer, fieldName);
        WizardDialog wizardDialog=new WizardDialog(parentComposite.getShell(), wizard);

        // open() blocks until the dialog closes and returns its status.
        int status=wizardDialog.open();
        
        // A cancelled wizard adds nothing. Any other result stores the entered value and color.
        if (status==Window.CANCEL) {
            return;
        } else {
            String val=wizard.getValueString();
            String hexColor=wizard.getHexColor();
            
            valueMap.put(val, hexColor);
        }
    }
 
    /**
     * Throws an assertion failure when a reused control would be placed under a different parent.
     */
    protected void checkParent(Control control, Composite parent) {
        Assert.isTrue(control.getParent() == parent, "Different parents");
    }
    
    /**
     * Get the rule from the unique value graphic
     *
     */
    public Rule[] getValueRule() {
        // Rules are built only for the exact geometry names "Point", "MultiPoint", "LineString",
        // "MultiLineString", "Polygon" and "MultiPolygon". Any other type yields an empty array.
        StyleBuilder sb=new StyleBuilder();
        
        // Each value gets a PropertyIsEqualTo filter on fieldName, and its color string becomes a
        // literal. That literal fills the first point mark, colors a 1.0-width line stroke, or
        // fills a polygon.
        FilterFactory filterFactory=CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
        
        List<Rule> ruleList=new LinkedList<Rule>();
        
        Set<String> set = valueMap.keySet();
        Iterator it=set.iterator();
        while(it.hasNext()) {
            String val=(String)it.next();
            try {
                // If building the filter throws IllegalFilterException, the stack trace is printed
                // and only that value is skipped.
                PropertyIsEqualTo filter=filterFactory.equals(filterFactory.property(fieldName),
                        filterFactory.literal(val));
                
                Rule rule=null;
                
                Literal hex=filterFactory.literal(valueMap.get(val));
                
                // The geometry type is read from the dataset again for each value and each
                // comparison.
                if (layer.getDataset().getFeatureGeometryType().equals("Point") || layer.getDataset().getFeatureGeometryType().equals("MultiPoint")) { //$NON-NLS-1$ //$NON-NLS-2$
                    PointSymbolizer pointSymbolizer=sb.createPointSymbolizer(sb.createGraphic());
                    pointSymbolizer.getGraphic().getMarks()[0].getFill().setColor(hex);
                    rule=sb.createRule(pointSymbolizer);
                    
                    rule.setFilter(filter);
                    ruleList.add(rule);
                } else if (layer.getDataset().getFeatureGeometryType().equals("LineString") || layer.getDataset().getFeatureGeometryType().equals("MultiLineString")) { //$NON-NLS-1$ //$NON-NLS-2$
                    LineSymbolizer lineSymbolizer=sb.createLineSymbolizer(1.0);
                    lineSymbolizer.getStroke().setColor(hex);
                    rule=sb.createRule(lineSymbolizer);
                    
                    rule.setFilter(filter);
                    ruleList.add(rule);
                } else if (layer.getDataset().getFeatureGeometryType().equals("Polygon") || layer.getDataset().getFeatureGeometryType().equals("MultiPolygon")) { //$NON-NLS-1$ //$NON-NLS-2$
                    PolygonSymbolizer polygonSymbolizer=sb.createPolygonSymbolizer();
                    polygonSymbolizer.getFill().setColor(hex);
                    rule=sb.createRule(polygonSymbolizer);
                    
                    rule.setFilter(filter);
                    ruleList.add(rule);
                }
                
            } catch (IllegalFilterException e) {
                e.printStackTrace();
            }
        }
        
        return ruleList.toArray(new Rule[ruleList.size()]);
    }
    
    /**
     * Returns the live map, so changes made by the caller change what the editor shows and builds.
     */
    public Map<String, String> getValueMap() {
        return valueMap;
    }
    
    /**
     * Schema attribute local names in the schema's order. A non-null layer's dataset is cast to
     * FeatureDataset.
     */
    private String[] createFieldNames() {
        if (layer==null) {
            return new String[] {"NONE"}; //$NON-NLS-1$
        }
        FeatureType featureType=((FeatureDataset)layer.getDataset()).getSchema();
        
        List<String> ls=new LinkedList<String>();
        
        AttributeType[] attrtypes=featureType.getAttributeTypes();
        
        for (AttributeType attr : attrtypes) {
            ls.add(attr.getLocalName());
        }
        
        return ls.toArray(new String[ls.size()]);
    }
    
    /**
     * Each stream is closed in its finally block even when loading fails, and a null stream is not
     * closed. The first IOException skips the remaining palettes and is logged.
     */
    @SuppressWarnings("unchecked")
    private void loadPalettes() {
        try {
            // Load the three palettes
            InputStream in1 = getInputFileStream("resources/sequential.xml"); //$NON-NLS-1$
            try {
                colorBrewer.loadPalettes(in1, ColorBrewer.SEQUENTIAL);
            } finally {
                if (in1 != null) in1.close();
            }
            
            InputStream in2 = getInputFileStream("resources/diverging.xml");     //$NON-NLS-1$
            try {
                colorBrewer.loadPalettes(in2, ColorBrewer.DIVERGING);
            } finally {
                if (in2 != null) in2.close();
            }
            
            InputStream in3 = getInputFileStream("resources/qualitative.xml"); //$NON-NLS-1$
            try {
                colorBrewer.loadPalettes(in3, ColorBrewer.QUALITATIVE);
            } finally {
                if (in3 != null) in3.close();
            }
            
        } catch (IOException e) {
            logger.error("Failed to load the colorbrewer palettes", e); //$NON-NLS-1$
        }
    }
    
    public String getFieldName() {
        return fieldName;
    }
    
    /**
     * Unlike a combo change, this setter leaves valueMap as it is.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Null unless initialize read an existing unique style.
     */
    public Style getRangedStyle() {
        return uniqueStyle;
    }
    
    /**
     * Reacts to changes in the field combo.
     */
    private class MyModifyListener implements ModifyListener {

        public void modifyText(ModifyEvent e) {
            // Reset the value list when the field is changed
            if (layer==null || uniqueStyleViewer==null) {
                return;
            }
            try {
                // With no selection, getItem(-1) throws; the broad catch below logs it and leaves
                // the map as it was.
                fieldName=valueCombo.getItem(valueCombo.getSelectionIndex());
                
                valueMap.clear();
                uniqueStyleViewer.setInput(valueMap);
                
                selectionChanged();
            } catch (Exception ex) {
                logger.error("Failed to create style", ex); //$NON-NLS-1$
            }
        }
        
    }
}
