/*
 * Wizard page where the user composes filter text and parses it into a GeoTools Filter against a
 * layer's schema. Built with a MapContext, it adds a layer combo whose selection drives the field
 * list. Built with a layer, it uses that layer and preloads the layer's current regular filter
 * into the text. Operator buttons, double-clicks on fields and double-clicks on unique values all
 * append tokens to one text area. verify, also reached through getFilter, parses that text against
 * the schema of whatever layer the field list currently shows.
 */
package ncsa.gis.ui.wizards.createfilter;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.HelpPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.providers.AttributeTypeLabelProvider;
import ncsa.gis.ui.providers.UniqueValueContentProvider;
import ncsa.gis.util.FilterUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.AttributeType;
import org.geotools.filter.ExpressionBuilder;
import org.geotools.filter.parser.ParseException;
import org.geotools.map.MapContext;
import org.opengis.filter.Filter;

public class GisFilterPage extends HelpPage
{
    private final Logger logger = Logger.getLogger(getClass());

    public static final String KEY_PAGE = GisFilterPage.class.getName();

    public static final String HELP_CONTEXT = "ncsa.gis.ui.dlg_filter";

    /**
     * Set only by the context constructor; when non-null, createControl adds the layer combo and
     * the field list starts on the context's first layer.
     */
    private MapContext context;

    /**
     * Set only by the layer constructor; it supplies the field list input, the preloaded filter
     * text and, when there is no combo, the dataset for unique values.
     */
    private GISMapLayer layer;

    private Text text;

    private TableViewer uniqueViewer;

    /**
     * Kept as a field so the fields double-click listener and the unique-values button can change
     * which attribute it reads values for.
     */
    private UniqueValueContentProvider uniqueProvider;

    private ComboViewer layersViewer;

    private TableViewer fieldsViewer;

    public GisFilterPage(AbstractUIPlugin plugin, MapContext context)
    {
        super(plugin, Messages.getString("MainFilterPage.createFilterName"));
        this.context = context;
        setTitle(Messages.getString("MainFilterPage.createFilterTitle"));
        setDescription(Messages.getString("MainFilterPage.createFilterDescription"));
    }

    public GisFilterPage(AbstractUIPlugin plugin, GISMapLayer layer, Filter filter)
    {
        super(plugin, Messages.getString("MainFilterPage.createFilterName"));
        this.layer = layer;
        setTitle(Messages.getString("MainFilterPage.createFilterTitle"));
        setDescription(Messages.getString("MainFilterPage.createFilterDescription"));
    }

    public String getHelpContextId()
    {
        return HELP_CONTEXT;
    }

    public void createControl(Composite parent)
    {
        // Create the main container
        Composite container = EclipseUtils.createFormishContainer(parent);

        // Only the context constructor sets context, so in layer mode layersViewer stays null, and
        // the unique-values button relies on that null check to choose where its layer comes from.
        if (context != null)
        {
            // Combo Container
            Combo layersCombo = EclipseUtils.createCombo(container, Messages.getString("GisFilterPage.layer"), null, 1);
            createLayerProvider(layersCombo);
        }

        // Simple field list
        Composite fieldsContainer = EclipseUtils.createFillingGroup(container, Messages.getString("GisFilterPage.fields"), 1, 2, true);
        Table fieldsTable = EclipseUtils.createTable(fieldsContainer, createGridData(50), SWT.FULL_SELECTION);
        fieldsTable.setHeaderVisible(false);
        createFieldsProvider(fieldsTable);

        // Container for operator buttons
        Composite functionsContainer = EclipseUtils.createFormishContainer(container, false);
        // The operator buttons and the unique-value table are both placed in functionsContainer.
        createButtons(functionsContainer);

        // Container for unique values.
        createUniqueValueComposite(functionsContainer);

        // Filter text
        Composite filterContainer = EclipseUtils.createFillingGroup(container, Messages.getString("GisFilterPage.text"), 1, 2);
        // text must exist before setValues runs below; the appending buttons created earlier only
        // touch it when clicked.
        text = EclipseUtils.createFillingTextArea(filterContainer, null, null, 2, 75, null);

        Composite buttonsContainer = EclipseUtils.createButtonRow(container, 2, 2);

        EclipseUtils.createFillingButton(buttonsContainer, Messages.getString("GisFilterPage.verify"), SWT.PUSH, new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                verify();
            }
        });

        EclipseUtils.createFillingButton(buttonsContainer, Messages.getString("GisFilterPage.clear"), SWT.PUSH, new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                clear();
            }
        });

        setValues();

        setControl(container);
    }

    private void setValues()
    {
        // Filter.INCLUDE means no restriction, so it leaves the text empty. Empty text later makes
        // getFilter return null rather than a filter.
        Filter regularFilter = layer != null ? layer.getRegularFilter() : null;
        if (regularFilter != null && !regularFilter.equals(Filter.INCLUDE))
        {
            String exp = regularFilter.toString();
            exp = FilterUtils.createQuotedString(exp);
            text.setText(exp);
        }
    }

    /**
     * The grid cell fills and grabs space in both directions and spans two columns, with a width
     * hint of 200 and the given height hint: 50 for the field list, 100 for the unique-value list.
     */
    private GridData createGridData(int heightHint)
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.widthHint = 200;
        gridData.horizontalSpan = 2;
        gridData.heightHint = heightHint;
        return gridData;
    }

    /**
     * Empty text gives null, a parse error gives null and shows the error on the page, and
     * otherwise the parsed filter is returned. Input that parses to something other than a Filter
     * makes the cast throw ClassCastException, which is not caught here.
     */
    public Filter verify()
    {
        // Clearing first keeps an earlier parse error from lingering; CreateFilterWizard treats
        // any error message left after getFilter as a failed finish.
        setErrorMessage(null);
        String text = this.text.getText();
        if (text.length() == 0)
            return null;
        ExpressionBuilder builder = new ExpressionBuilder();
        try
        {
            // The schema comes from the field list's current input. In context mode the text is
            // therefore parsed against whichever layer the combo last selected, or against the
            // first layer before any selection.
            Filter filter = (Filter) builder.parser(((GISMapLayer) fieldsViewer.getInput()).getFeatureSource().getSchema(), text);
            System.out.println(filter);
            return filter;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // The parser's own message is appended directly after the localized prefix.
            setErrorMessage(Messages.getString("GisFilterPage.invalidFilter") + e.getMessage());
            return null;
        }
    }

    public void clear()
    {
        text.setText("");
    }

    private void createFieldsProvider(Table table)
    {
        fieldsViewer = new TableViewer(table);
        fieldsViewer.setContentProvider(new FieldsContentProvider());
        fieldsViewer.setLabelProvider(new AttributeTypeLabelProvider());
        // In context mode the context's first layer is shown until the combo changes it; a context
        // with no layers makes the [0] index throw ArrayIndexOutOfBoundsException.
        fieldsViewer.setInput(layer != null ? (Object) layer : (Object) context.getLayers()[0]);
        fieldsViewer.addDoubleClickListener(new FieldsDoubleClickListener());
    }

    private void createLayerProvider(Combo combo)
    {
        layersViewer = new ComboViewer(combo);
        layersViewer.setContentProvider(new LayerContentProvider());
        layersViewer.setLabelProvider(new LayerLabelProvider());
        // The combo itself is only a placeholder input: LayerContentProvider ignores it and lists
        // the context's layers.
        layersViewer.setInput(combo);
        layersViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                    // An empty selection leaves the field list on its previous layer.
                    if (!sel.isEmpty())
                        fieldsViewer.setInput(sel.getFirstElement());
                }
            });
    }

    /**
     * Values load only when the button is pressed, for the field selected in the field list and
     * the dataset of the chosen layer.
     */
    private void createUniqueValueComposite(Composite parent)
    {
        // Create the unique value composite
        Composite uniqueComposite = EclipseUtils.createFormishContainer(parent, 2, true, 0);
        Table table = EclipseUtils.createTable(uniqueComposite, createGridData(100), SWT.FULL_SELECTION);
        table.setHeaderVisible(false);

        uniqueProvider = new UniqueValueContentProvider();
        uniqueViewer = new TableViewer(table);
        uniqueViewer.setContentProvider(uniqueProvider);
        uniqueViewer.setLabelProvider(new LabelProvider());
        uniqueViewer.addDoubleClickListener(new UniqueDoubleClickListener());

        // Create a button for retrieving values
        EclipseUtils.createFillingButton(uniqueComposite, Messages.getString("GisFilterPage.getUniqueValues"), SWT.PUSH, new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    GISMapLayer ml;
                    IStructuredSelection sel = (IStructuredSelection) fieldsViewer.getSelection();
                    // Nothing loads without a selected field. In context mode nothing loads
                    // without a selected layer either, though by then the field name has already
                    // been stored in the provider.
                    if (sel.isEmpty())
                        return;
                    AttributeType type = (AttributeType) sel.getFirstElement();
                    uniqueProvider.setFieldName(type.getLocalName());
                    if (layersViewer != null)
                    {
                        sel = (IStructuredSelection) layersViewer.getSelection();
                        if (sel.isEmpty())
                            return;
                        ml = (GISMapLayer) sel.getFirstElement();
                    }
                    else
                        ml = layer;
                    // The layer's dataset must be a FeatureDataset, or this cast throws
                    // ClassCastException.
                    FeatureDataset dataset = (FeatureDataset) ml.getDataset();
                    uniqueViewer.setInput(dataset);
                    uniqueViewer.refresh();
                }
            });
    }

    /**
     * Thirteen operator buttons in three equal columns fill four full rows and leave Like alone on
     * a fifth.
     */
    private void createButtons(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = true;
        layout.horizontalSpacing = 3;
        layout.verticalSpacing = 3;
        Composite functionTools = new Composite(parent, SWT.NULL);
        functionTools.setLayout(layout);

        createAppendingButton(functionTools, "=");
        createAppendingButton(functionTools, "!=");
        createAppendingButton(functionTools, ">");
        createAppendingButton(functionTools, ">=");
        createAppendingButton(functionTools, "<");
        createAppendingButton(functionTools, "<=");
        createAppendingButton(functionTools, "%");
        createAppendingButton(functionTools, "(");
        createAppendingButton(functionTools, ")");
        createAppendingButton(functionTools, "Or");
        createAppendingButton(functionTools, "And");
        createAppendingButton(functionTools, "Not");

        createAppendingButton(functionTools, "Like");

    }

    /**
     * Each button appends its label followed by a space, so clicking = after double-clicking field
     * NAME gives "NAME = ".
     */
    private void createAppendingButton(Composite parent, final String value)
    {
        EclipseUtils.createFillingButton(parent, value, SWT.PUSH, new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    text.append(value);
                    text.append(" ");
                }
            });
    }

    private class LayerContentProvider extends StructuredContentAdapter
    {

        public Object[] getElements(Object inputElement)
        {
            if (context != null)
                return context.getLayers();
            return new Object[0];
        }
    }

    private class UniqueDoubleClickListener implements IDoubleClickListener
    {
        public void doubleClick(DoubleClickEvent event)
        {
            IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            Object element = sel.getFirstElement();

            // Values are wrapped in double quotes and followed by a space, so after "NAME = " a
            // double-click on Main gives NAME = "Main" with a trailing space.
            text.append("\"");
            text.append(element.toString());
            text.append("\"");
            text.append(" ");
        }
    }

    private class LayerLabelProvider extends LabelProvider
    {

        @Override
        public String getText(Object element)
        {
            // Layers show their name; anything else falls back to LabelProvider's default text,
            // the element's toString.
            if (element instanceof GISMapLayer)
            {
                GISMapLayer ml = (GISMapLayer) element;
                return ml.getName();
            }
            return super.getText(element);
        }
    }

    private class FieldsDoubleClickListener implements IDoubleClickListener
    {
        public void doubleClick(DoubleClickEvent event)
        {
            IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            AttributeType selType = (AttributeType) sel.getFirstElement();
            String name = selType.getLocalName();
            text.append(name);
            text.append(" ");

            // Only a change of field resets the unique list. The provider gets the new field name
            // and the table gets an empty-string input in place of a dataset, which the
            // unique-values button replaces on its next press.
            if (!name.equals(uniqueProvider.getFieldName()))
            {
                uniqueProvider.setFieldName(name);
                uniqueViewer.setInput("");
                uniqueViewer.refresh();
            }
        }
    }

    protected void dialogModified()
    {
    }

    /**
     * Runs verify on every call, so it reparses the text and can set or clear the page's error
     * message.
     */
    public Filter getFilter()
    {
        return verify();
    }

    /**
     * Keeps its own layer reference, separate from the page's layer field, and follows whatever
     * input the field list is given.
     */
    private class FieldsContentProvider extends StructuredContentAdapter
    {
        private GISMapLayer layer;

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // A null input is ignored, so the last layer stays in place. Any other input must be a
            // GISMapLayer or the cast throws.
            if (newInput != null)
                layer = (GISMapLayer) newInput;
        }

        public Object[] getElements(Object inputElement)
        {
            if (layer == null)
                return new Object[0];
            // Elements are the attribute types of the layer's feature schema, which the field list
            // labels and the double-click listener casts back to AttributeType.
            return layer.getFeatureSource().getSchema().getAttributeTypes();
        }

    }

}
