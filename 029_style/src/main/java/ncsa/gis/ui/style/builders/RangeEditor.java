/*
 * Builds a style editor panel that sorts a layer's features into colored ranges by a numeric
 * attribute. initialize reads the current style and, if it carries the maeviz-type:ranged tag,
 * restores its class count, field and digits. internalBuild then creates the field,
 * classification, palette and preview groups in that order. A change to the field, class count,
 * method or palette runs refreshValues and updateStyleView, which call generateStyle to classify
 * all features and show the resulting rules in the preview table. Double-clicking a rule edits its
 * color and bounds in place, but the next regeneration replaces the whole style and those edits
 * with it.
 */
package ncsa.gis.ui.style.builders;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.style.filter.function.ClassificationFunction;
import ncsa.gis.ui.style.filter.function.EqualIntervalFunction;
import ncsa.gis.ui.style.filter.function.QuantileFunction;
import ncsa.gis.ui.style.filter.function.StandardDeviationFunction;
import ncsa.gis.ui.style.filter.function.StyleGenerator;
import ncsa.gis.ui.style.providers.ColorBrewerContentProvider;
import ncsa.gis.ui.style.providers.ColorBrewerLabelProvider;
import ncsa.gis.ui.style.providers.RangedStyleContentProvider;
import ncsa.gis.ui.style.providers.RangedStyleLabelProvider;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.gis.util.MiscUtils;
import ncsa.gis.util.RangeEntry;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.geotools.brewer.color.BrewerPalette;
import org.geotools.brewer.color.ColorBrewer;
import org.geotools.feature.AttributeType;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.filter.AttributeExpression;
import org.geotools.filter.function.Classifier;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.geotools.styling.Symbolizer;
import org.opengis.filter.expression.Expression;

/**
 * Relies on inherited state and helpers: tmpStyle, layer, ff, name, numColumns and createGroup.
 */
public class RangeEditor extends AbstractStyleEditor {

    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Palette whose colors fill the classes; it starts as the first loaded palette and then
     * follows the color table's selection.
     */
    private BrewerPalette palette;
    /**
     * Holds every palette read by loadPalettes and feeds both the palette table and the starting
     * palette.
     */
    private ColorBrewer cb = new ColorBrewer();
    private TableViewer rangedStyleViewer;
    private TableViewer colorViewer;

    /**
     * One listener is shared by the field combo, the class spinner and the method combo, so a
     * change to any of them regenerates the style.
     */
    private ModifyListener modifyListener = new MyModifyListener();

    private Spinner classesSpinner;
    private Combo valueCombo;
    private ComboViewer functionViewer;
    /**
     * Empty means no field is chosen, in which case generateStyle returns null and the preview
     * keeps its previous rows.
     */
    private String fieldName = "";
    /**
     * Starts at 3. A previously ranged style replaces it with its rule count, and generateStyle
     * rereads it from the spinner.
     */
    private int numClasses = 3;
    /**
     * Style shown in the preview table and returned by getRangedStyle; the double-click dialog
     * edits its rules in place.
     */
    private Style rangedStyle;
    /**
     * Identifiers from the earlier style that start with maeviz but not maeviz-type:. They are
     * appended to every regenerated style so they carry over.
     */
    private List<String> maevizSetting = new java.util.LinkedList<String>();
    private Group classificationGroup;
    /**
     * True only when the earlier style was ranged; it sets the starting enabled state of the
     * classification group.
     */
    private boolean classificationEnable = false;
    /**
     * Significant digits used for range labels; generateStyle replaces -1 with the user
     * preference.
     */
    private int sigDigit;

    /**
     * Public entry point that reruns the same refresh path as a control change.
     */
    public void refresh() {
        try {
            refreshValues();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the state the create methods read (palette, numClasses, fieldName, rangedStyle)
     * from the current tmpStyle.
     */
    protected void initialize(String token) {

        name = Messages.getString("RangeEditor.selectRanges"); //$NON-NLS-1$
        numColumns = 2;

        //
        // Load up the palettes
        //
        loadPalettes();
        // Default palette until the user picks one; this index expects loadPalettes to have found
        // at least one palette.
        palette = cb.getPalettes()[0];

        // Only the first feature type style is inspected. Example: identifiers maeviz-type:ranged,
        // maeviz-a and other give rangedPreviously true and maevizSetting [maeviz-a], while other
        // is ignored.
        String[] intentifiers = this.tmpStyle.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
        boolean rangedPreviously = false;
        for (String sid : intentifiers) {
            if (sid.startsWith("maeviz")) { //$NON-NLS-1$
                if (sid.startsWith("maeviz-type:ranged")) { //$NON-NLS-1$
                    rangedPreviously = true;
                }
                if (!sid.startsWith("maeviz-type:")) { //$NON-NLS-1$
                    maevizSetting.add(sid);
                }
            }
        }
        // Reuses the earlier ranged style as the starting preview: its rule count becomes the
        // class count and its first rule names the classified field.
        if (rangedPreviously) {
            classificationEnable = true;
            rangedStyle = this.tmpStyle;
            FeatureTypeStyle fts = this.tmpStyle.getFeatureTypeStyles()[0];
            numClasses = fts.getRules().length;
            fieldName = StyleXMLUtils.getRangedStyleFieldName(fts.getRules()[0]);
            sigDigit = MetadataUtil.getTableMetadataSigFigs(layer.getDataset().getMetadata(), fieldName);
        }
    }

    /**
     * The style group, and with it rangedStyleViewer, is created last, so MyModifyListener ignores
     * events raised while the earlier groups are built.
     */
    protected void internalBuild(Group main) {
        createFieldGroup(main);
        createClassificationGroup(main);
        createColorGroup(main);
        createStyleGroup(main);
    }

    protected void handleControlUpdate() {
    }

    protected void handleStyleUpdate() {
    }

    private void createFieldGroup(Group main) {
        Group fieldGroup = createGroup(main, Messages.getString("RangeEditor.fieldClassified"), 2); //$NON-NLS-1$
        String[] vals = createFieldNames();
        String lbl = Messages.getString("RangeEditor.value"); //$NON-NLS-1$
        valueCombo = EclipseUtils.createReadOnlyItemCombo(fieldGroup, lbl, vals, null, modifyListener);
        // If fieldName is not among the numeric fields, indexOf gives -1, SWT ignores the
        // out-of-range select, and no field is chosen.
        valueCombo.select(valueCombo.indexOf(fieldName));
    }

    private void createClassificationGroup(Group main) {
        classificationGroup = createGroup(main, Messages.getString("RangeEditor.classification"), 2); //$NON-NLS-1$

        // Allows 1 to 9 classes in steps of 1, starting at numClasses.
        classesSpinner = EclipseUtils.createSpinner(
            classificationGroup,
            Messages.getString("RangeEditor.numberOfClasses"),
            1, 9, numClasses, 1, modifyListener);

        Combo vCombo = EclipseUtils.createReadOnlyItemCombo(
            classificationGroup, Messages
                .getString("RangeEditor.classificationMethod"), //$NON-NLS-1$
            new String[] {}, null, modifyListener);
        MyContentProvider mcp = new MyContentProvider();

        // The viewer fills the empty combo with MyContentProvider's functions once an input is
        // set; the first one, an EqualIntervalFunction, is selected.
        functionViewer = new ComboViewer(vCombo);
        functionViewer.setContentProvider(mcp);
        functionViewer.setLabelProvider(new MyLabelProvider());
        functionViewer.setInput(""); //$NON-NLS-1$
        functionViewer.setSelection(new StructuredSelection(mcp.getDefault()));

        // Stays disabled until refreshValues sees a field chosen, unless the style was already
        // ranged.
        classificationGroup.setEnabled(classificationEnable);

    }

    private void createColorGroup(Group main) {
        Group colorGroup = createGroup(main, Messages.getString("RangeEditor.colorScheme"), 1); //$NON-NLS-1$

        GridData gd = (GridData) colorGroup.getLayoutData();
        gd.grabExcessVerticalSpace = true;

        Table table = EclipseUtils.createFillingTable(colorGroup, SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(false);

        gd = (GridData) table.getLayoutData();
        gd.heightHint = 100;
        gd.minimumHeight = 100;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;

        colorViewer = new TableViewer(table);

        colorViewer.setContentProvider(new ColorBrewerContentProvider());
        colorViewer.setLabelProvider(new ColorBrewerLabelProvider(main));
        colorViewer.setInput(""); //$NON-NLS-1$

        // Reloads only if the load in initialize produced no palettes.
        if (cb.getPalettes().length == 0) {
            loadPalettes();
        }

        // Replaces the empty-string input with the palette store itself.
        colorViewer.setInput(cb);
        colorViewer.getTable().setHeaderVisible(false);

        TableColumn column = new TableColumn(colorViewer.getTable(), SWT.NONE);
        column.setText(Messages.getString("RangeEditor.ColorSchemeLabel")); //$NON-NLS-1$

        colorViewer.getTable().getColumn(0).pack();

        // Resets palette to the first loaded one, the same as initialize does.
        palette = cb.getPalettes()[0];

        // Picking a palette regenerates the whole style with its colors; failures are only logged.
        colorViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {

                IStructuredSelection selection = (IStructuredSelection) colorViewer.getSelection();

                palette = (BrewerPalette) selection.getFirstElement();

                try {
                    updateStyleView();
                }
                catch (Exception e) {
                    logger.error("Failed to set style", e); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * Regenerates rangedStyle from the controls and refreshes the preview. When no field is
     * chosen, the old style and rows stay as they are.
     */
    private void updateStyleView() throws Exception {
        rangedStyle = generateStyle();
        if (rangedStyle != null) {
            rangedStyleViewer.setInput(rangedStyle);
            for (int i = 0; i < rangedStyleViewer.getTable().getColumnCount(); i++) {
                rangedStyleViewer.getTable().getColumn(i).pack();
            }
        }
    }

    private void createStyleGroup(Group main) {
        Group styleGroup = createGroup(main, Messages.getString("RangeEditor.colorScheme"), 1); //$NON-NLS-1$

        GridData gd = (GridData) styleGroup.getLayoutData();
        gd.grabExcessVerticalSpace = true;

        Table table = EclipseUtils.createFillingTable(styleGroup, SWT.SINGLE | SWT.FULL_SELECTION);

        table.setHeaderVisible(true);
        gd = (GridData) table.getLayoutData();
        gd.heightHint = 100;
        gd.minimumHeight = 100;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;

        rangedStyleViewer = new TableViewer(table);

        rangedStyleViewer.getTable().setSize(300, 100);

        rangedStyleViewer.getTable().setLinesVisible(true);
        rangedStyleViewer.setContentProvider(new RangedStyleContentProvider());

        rangedStyleViewer.setLabelProvider(new RangedStyleLabelProvider(main));

        // Column 0 shows the symbol and column 1 the range label, both filled by
        // RangedStyleLabelProvider.
        TableColumn column = new TableColumn(rangedStyleViewer.getTable(), SWT.CENTER);

        column.setText(Messages.getString("RangeEditor.symbol")); //$NON-NLS-1$
        column = new TableColumn(rangedStyleViewer.getTable(), SWT.LEFT);
        column.setText(Messages.getString("RangeEditor.range")); //$NON-NLS-1$

        // Shows a style restored by initialize before any control has changed.
        if (rangedStyle != null) {
            rangedStyleViewer.setInput(rangedStyle);
            for (int i = 0; i < rangedStyleViewer.getTable().getColumnCount(); i++) {
                rangedStyleViewer.getTable().getColumn(i).pack();
            }
        }
        // Edits the color and bounds of the selected rule inside rangedStyle. The table is
        // single-select, so the loop sees one rule.
        rangedStyleViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection) rangedStyleViewer.getSelection();
                if (selection.size() < 1) {
                    return;
                }
                InputDialog dialog = new InputDialog(rangedStyleViewer.getTable().getShell());
                StyleBuilder sb = new StyleBuilder();
                for (Iterator<?> i = selection.iterator(); i.hasNext();) {
                    Rule rule = (Rule) i.next();
                    // Bounds come from the rule's filter, and the current color is added from
                    // whichever kind the first symbolizer is.
                    RangeEntry rangeEntry = StyleXMLUtils.getRangeEntry(rule);
                    Symbolizer sym = rule.getSymbolizers()[0];
                    RangeEntry userEntry = null;
                    if (sym instanceof PointSymbolizer) {
                        PointSymbolizer psym = (PointSymbolizer) sym;
                        // Only the first mark of the graphic is read and recolored.
                        Mark mark = psym.getGraphic().getMarks()[0];
                        rangeEntry.hexColor = mark.getFill().getColor().toString();
                        dialog.setRangeEntry(rangeEntry);
                        userEntry = dialog.open();
                        // Cancel leaves this rule's color, filter and title unchanged and skips
                        // the table refresh.
                        if (userEntry == null) {
                            return;
                        }
                        // The dialog returns a hex color, which is split into an RGB triple for
                        // the style builder.
                        int[] rgb = UIUtils.hexToRgb(userEntry.hexColor);
                        Expression fillColour = sb.colorExpression(new java.awt.Color(rgb[0], rgb[1], rgb[2]));
                        mark.getFill().setColor(fillColour);

                    }
                    else if (sym instanceof LineSymbolizer) {
                        LineSymbolizer psym = (LineSymbolizer) sym;
                        Stroke stroke = psym.getStroke();
                        rangeEntry.hexColor = stroke.getColor().toString();
                        dialog.setRangeEntry(rangeEntry);
                        userEntry = dialog.open();
                        if (userEntry == null) {
                            return;
                        }
                        int[] rgb = UIUtils.hexToRgb(userEntry.hexColor);
                        stroke.setColor(sb.colorExpression(new java.awt.Color(rgb[0], rgb[1], rgb[2])));

                    }
                    else if (sym instanceof PolygonSymbolizer) {
                        PolygonSymbolizer psym = (PolygonSymbolizer) sym;
                        Fill fill = psym.getFill();
                        rangeEntry.hexColor = fill.getColor().toString();
                        dialog.setRangeEntry(rangeEntry);
                        userEntry = dialog.open();
                        if (userEntry == null) {
                            return;
                        }
                        int[] rgb = UIUtils.hexToRgb(userEntry.hexColor);
                        fill.setColor(sb.colorExpression(new java.awt.Color(rgb[0], rgb[1], rgb[2])));

                    }
                    // The new bounds rewrite the rule's filter, and the title becomes min to max,
                    // with each bound formatted by formatDouble using sigDigit.
                    rule.setFilter(StyleXMLUtils.replaceValueInRange(rule.getFilter(), userEntry.min, userEntry.max));
                    String min = StyleXMLUtils.formatDouble(userEntry.min, sigDigit);
                    String max = StyleXMLUtils.formatDouble(userEntry.max, sigDigit);
                    String title = min + " to " + max; //$NON-NLS-1$
                    rule.setTitle(title);
                }
                // Setting the same object as input again makes the table reread the edited rules.
                rangedStyleViewer.setInput(rangedStyle);

            }
        });

    }

    /**
     * Adds a right-click Edit menu to the preview table that changes only a rule's color through a
     * ColorDialog, leaving its bounds and title alone.
     */
    private void createEditAction() {

        final Menu popupMenu = new Menu(this.rangedStyleViewer.getControl());
        MenuItem menuItem = new MenuItem(popupMenu, SWT.NONE);
        menuItem.setText("Edit");
        menuItem.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {

            }

            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) rangedStyleViewer.getSelection();
                if (selection.size() < 1) {
                    return;
                }
                ColorDialog dialog = new ColorDialog(popupMenu.getShell());
                StyleBuilder sb = new StyleBuilder();
                for (Iterator<?> i = selection.iterator(); i.hasNext();) {
                    Rule rule = (Rule) i.next();
                    Symbolizer sym = rule.getSymbolizers()[0];
                    if (sym instanceof PointSymbolizer) {
                        PointSymbolizer psym = (PointSymbolizer) sym;
                        Mark mark = psym.getGraphic().getMarks()[0];
                        // The dialog opens on the rule's current color, parsed from its hex
                        // string.
                        dialog
                            .setRGB(UIUtils.getColorForHex(mark.getFill().getColor().toString()).getRGB());

                        RGB rgb = dialog.open();
                        if (rgb == null) {
                            // Cancel ends the loop without refreshing the table.
                            return;
                        }
                        Expression fillColour = sb.colorExpression(new java.awt.Color(rgb.red, rgb.green,
                            rgb.blue));
                        mark.getFill().setColor(fillColour);

                    }
                    else if (sym instanceof LineSymbolizer) {
                        LineSymbolizer psym = (LineSymbolizer) sym;
                        Stroke stroke = psym.getStroke();
                        dialog.setRGB(UIUtils.getColorForHex(stroke.getColor().toString()).getRGB());
                        RGB rgb = dialog.open();
                        if (rgb == null) {
                            return;
                        }
                        stroke.setColor(sb.colorExpression(new java.awt.Color(rgb.red, rgb.green, rgb.blue)));

                    }
                    else if (sym instanceof PolygonSymbolizer) {
                        PolygonSymbolizer psym = (PolygonSymbolizer) sym;
                        Fill fill = psym.getFill();
                        dialog.setRGB(UIUtils.getColorForHex(fill.getColor().toString()).getRGB());
                        RGB rgb = dialog.open();
                        if (rgb == null) {
                            return;
                        }
                        fill.setColor(sb.colorExpression(new java.awt.Color(rgb.red, rgb.green, rgb.blue)));
                    }
                }
                rangedStyleViewer.setInput(rangedStyle);
            }

        });

        this.rangedStyleViewer.getControl().setMenu(popupMenu);

    }

    /**
     * Builds a new style from the controls: it classifies every feature of the layer on the chosen
     * field, colors each class from the palette and tags the result as ranged.
     */
    public Style generateStyle() throws Exception {
        Style s = new StyleBuilder().createStyle();
        numClasses = classesSpinner.getSelection();
        fieldName = valueCombo.getText();
        // With no field selected it returns null, so callers keep their previous style.
        if (fieldName.equals("")) {
            return null;
        }
        // One color per class, taken from the palette for the current class count.
        Color[] colors = palette.getColors(numClasses);
        //Create the style.
        FeatureCollection fc = layer.getFeatureSource().getFeatures();

        // The function object belongs to the combo's content provider, so setClasses and
        // setExpression change the same instance the combo shows.
        ClassificationFunction function = (ClassificationFunction) ((IStructuredSelection) functionViewer
            .getSelection()).getFirstElement();
        function.setClasses(numClasses);
        AttributeExpression val = ff.createAttributeExpression(fieldName);
        function.setExpression(val);
        if (sigDigit == -1) {
            sigDigit = MiscUtils.getSigFigsPreferences();
        }
        // StyleGenerator receives the classifier computed over the whole collection, the field
        // expression, the palette colors and name, the schema's default geometry and sigDigit.
        FeatureTypeStyle fts = StyleGenerator.createFeatureTypeStyle((Classifier) function.evaluate(fc), val, colors, palette.getName(), fc.getSchema().getDefaultGeometry(), 0, 1.0, null,
            sigDigit);
        // Order is the generator's own identifiers, then maevizSetting, then maeviz-type:ranged so
        // initialize can recognise the style later. Example: generator [g] and maevizSetting
        // [maeviz-a] give [g, maeviz-a, maeviz-type:ranged].
        String[] stids = fts.getSemanticTypeIdentifiers();
        List<String> keyWords = new java.util.LinkedList<String>();

        for (String sid : stids) {
            keyWords.add(sid);
        }
        for (String old : maevizSetting) {
            keyWords.add(old);
        }

        keyWords.add("maeviz-type:ranged"); //$NON-NLS-1$
        fts.setSemanticTypeIdentifiers(keyWords.toArray(new String[keyWords.size()]));
        s.setFeatureTypeStyles(new FeatureTypeStyle[] { fts });
        return s;

    }

    /**
     * Offers only attributes bound to Integer, Long, Double, Short or Float, in schema order, and
     * expects the layer's dataset to be a FeatureDataset. With no layer the combo gets the single
     * item NONE.
     */
    private String[] createFieldNames() {
        if (layer == null) {
            return new String[] { "NONE" }; //$NON-NLS-1$
        }
        FeatureType type = ((FeatureDataset) layer.getDataset()).getSchema();
        List<String> names = new LinkedList<String>();
        for (AttributeType at : type.getAttributeTypes()) {
            Class<?> bin = at.getBinding();
            if (bin.equals(Integer.class) || bin.equals(Long.class) || bin.equals(Double.class) || bin.equals(Short.class) || bin.equals(Float.class)) {
                names.add(at.getLocalName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Shared handler for control changes: it syncs the field and digits, makes sure a palette row
     * is highlighted, then regenerates the preview. Any failure is logged.
     */
    private void refreshValues() {

        try {
            if (!valueCombo.isDisposed()) {
                if (fieldName != valueCombo.getText()) {
                    // Classification and secondary values are now available
                    //
                    classificationGroup.setEnabled(true);
                    fieldName = valueCombo.getText();
                    sigDigit = MetadataUtil.getTableMetadataSigFigs(layer.getDataset().getMetadata(), fieldName);
                }
                IStructuredSelection selection = (IStructuredSelection) colorViewer.getSelection();

                // With no palette row selected, the first row is highlighted. SWT fires no
                // selection event for this, so palette keeps its current value.
                if (palette == null || selection.size() < 1) {
                    colorViewer.getTable().setSelection(0);
                }
                updateStyleView();
            }
        }
        catch (Exception e) {
            logger.error("Failed to create style", e); //$NON-NLS-1$
        }
    }

    /**
     * Returns early until a layer is set and the style table exists, so events raised during
     * control creation do nothing.
     */
    private class MyModifyListener implements ModifyListener {

        public void modifyText(ModifyEvent e) {

            if (layer == null || rangedStyleViewer == null) {
                return;
            }
            refreshValues();

        }
    }

    /**
     * Supplies a fixed list of three functions, and the same instances are reused for every
     * generation.
     */
    private class MyContentProvider extends StructuredContentAdapter {

        private Object[] functions = {
            new EqualIntervalFunction(),
            new QuantileFunction(),
            new StandardDeviationFunction()};

        public ClassificationFunction getDefault() {
            return (ClassificationFunction) functions[0];
        }

        public Object[] getElements(Object input) {
            return functions;
        }
    }

    private class MyLabelProvider extends LabelProvider {

        /**
         * String elements are shown as they are; anything else is taken to be a
         * ClassificationFunction and shown by name.
         */
        public String getText(Object element) {
            if (element instanceof String) {
                return element.toString();
            }
            ClassificationFunction function = (ClassificationFunction) element;
            return function.getName();
        }
    }

    /**
     * Loads the sequential, diverging and qualitative palette sets into cb from bundled XML
     * resources. Each stream is closed before the next opens and the finally block closes the last
     * one; an IOException is logged and stops any remaining loads.
     */
    private void loadPalettes() {
        InputStream is = null;
        try {
            is = getInputFileStream("resources/sequential.xml"); //$NON-NLS-1$
            cb.loadPalettes(is, ColorBrewer.SEQUENTIAL);
            is.close();
            is = getInputFileStream("resources/diverging.xml"); //$NON-NLS-1$
            cb.loadPalettes(is, ColorBrewer.DIVERGING);
            is.close();
            is = getInputFileStream("resources/qualitative.xml"); //$NON-NLS-1$
            cb.loadPalettes(is, ColorBrewer.QUALITATIVE);
        }
        catch (IOException e) {
            logger.error("Failed to load the colorbrewer palettes", e); //$NON-NLS-1$
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    logger.error("Failed to close the palette file", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Sets the field name.
     *
     * @param fieldName The field name to set
     */
    public void setFieldName(String fieldName) {
        // Updates only the field; the combo and preview are not touched.
        this.fieldName = fieldName;
    }

    /**
     * Returns the field name.
     *
     * @return String
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Null until a style is restored or generated with a field chosen; it includes any in-place
     * rule edits.
     */
    public Style getRangedStyle() {
        return rangedStyle;
    }

    public void setRangedStyle(Style rangedStyle) {
        // The preview table is not refreshed by this setter.
        this.rangedStyle = rangedStyle;
    }
}
