/*
 * Field-selection page of the aggregate-to-polygon wizard: rows of check box and aggregation combo
 * scroll above a button row that checks or clears every row. NewParametersPage's dataset listener
 * feeds it numeric field names through setFields. Each time the page is shown, setVisible reads
 * that page's selected dataset and presets the combos from the dataset's table metadata.
 * createParameters then emits one "fields" map from each checked field to its function text.
 */
package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.tasks.AggregateToPolygonTask;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewFieldSelectionPage extends BaseParametersPage {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Outer one-column container holding the scroller and the button row; this container, not the
     * scroller, is the page's control.
     */
    private Composite splitContainer;

    protected ScrolledComposite scroller;
    protected Composite main;
    private Map<String, Button> buttons = new HashMap<String, Button>();
    private Map<String, Combo> aggFuncs = new HashMap<String, Combo>();

    public NewFieldSelectionPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
        super(plugin, pageName, scenario);
    }

    public NewFieldSelectionPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    @Override
    public void createControl(Composite parent) {
        splitContainer = EclipseUtils.createFormishContainer(parent, 1, true, 0, SWT.DEFAULT);

        scroller = new ScrolledComposite(splitContainer, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        scroller.setAlwaysShowScrollBars(true);

        // Bottom row buttons
        Composite composite = EclipseUtils.createButtonRow(EclipseUtils.createFormishContainer(
                splitContainer, 2, false, 0, SWT.DEFAULT), 3, 1);

        // A label comes first, then All and None push buttons that call updateButtons to set every
        // check box at once.
        EclipseUtils.createLabel(composite, Messages.getString("NewFieldSelectionPage.select"),
                0, 1);

        EclipseUtils.createButton(composite, Messages.getString("NewFieldSelectionPage.all"),
                SWT.PUSH, 1, null).addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons(true);
            }

        });

        EclipseUtils.createButton(composite, Messages.getString("NewFieldSelectionPage.none"),
                    SWT.PUSH, 1, null).addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtons(false);
            }

        });

        setControl(splitContainer);
    }

    /**
     * Only check boxes change, so each combo keeps its chosen function whatever the selection.
     */
    private void updateButtons(boolean selected){
        for(String field : buttons.keySet()){
            buttons.get(field).setSelection(selected);
        }
    }

    @Override
    protected void createParameters() {
        Map map = new HashMap();

        // Only checked fields enter the map, each mapped to its combo's displayed item text rather
        // than an index.
        for(String field : buttons.keySet()) {
            if(buttons.get(field).getSelection()) {
                Combo combo = aggFuncs.get(field);
                map.put(field, combo.getItem(combo.getSelectionIndex()));
            }
        }

        StringMapParameter param = new StringMapParameter(map);
        param.setName("fields");

        // Replacing the list on each call keeps repeated calls from stacking duplicate parameters.
        parameters = new LinkedList();
        parameters.add(param);
    }

    @Override
    protected void dialogModified() {
    }

    @Override
    protected void init() {
        setDescription(Messages.getString("FieldSelectionPage.description.selectFields"));
        setTitle(Messages.getString("FieldSelectionPage.title.aggregateToPolygon"));
    }

    public void setFields(List<String> fields) {
        // Calls that arrive before createControl are dropped and leave no rows.
        if(main == null) {
            return;
        }

        clearFieldControls();

        buttons.clear();
        aggFuncs.clear();

        for(String field : fields) {
            // Don't show the generated fields
            if (! (field.equalsIgnoreCase("ID") ||
                   field.equalsIgnoreCase("LAT") ||
                   field.equalsIgnoreCase("LONG"))) {
                // Names equal to ID, LAT or LONG in any case are treated as generated and get no
                // row.
                createFieldEntry(field);
            }
        }

        // Layout runs first and the minimum size is then taken from the laid-out content, so the
        // scroller's range covers every new row.
        main.layout();
        scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        main.redraw();
    }

    private void clearFieldControls() {
        // Disposing the container removes all rows at once; setFields clears the maps right after
        // so no entry points at a disposed widget.
        main.dispose();
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        // The page's control stays the outer split container, not the scroller.
        setControl(splitContainer);
    }

    public void createFieldEntry(String field) {
        // Create the button
        Button button = EclipseUtils.createFillingButton(main, field, SWT.CHECK, null);
        ((GridData) button.getLayoutData()).horizontalAlignment = SWT.BEGINNING;
        ((GridData) button.getLayoutData()).grabExcessHorizontalSpace = false;
        button.setSelection(true);
        buttons.put(field, button);

        // Generate the combo box
        Combo combo = EclipseUtils.createReadOnlyItemCombo(main, null,
                AggregateToPolygonTask.getFunctions(), Messages.getString("FieldSelectionPage.average"),1, 1, null);

        // Choices come from AggregateToPolygonTask.getFunctions, with the localized average entry
        // shown at first.
        aggFuncs.put(field, combo);
    }

    private void updateAggregationFunctionButtons(FeatureDataset ds){
        // Without metadata, no combo is changed and no relayout happens.
        if(ds.getMetadata() != null){
            TableMetadata tm = (TableMetadata)ds.getMetadata();
            try {
                // Feature access is the step that can raise IOException; if it does, the error is
                // logged, no combo is updated, and the relayout below still runs.
                ds.getFeatureSource().getFeatures();

                for(String fieldName : aggFuncs.keySet()){
                    // Fields with no column entry in the metadata keep whatever function their
                    // combo already shows.
                    if(tm.getDataForColumn(fieldName) != null){
                        String aggName = getAggregationString(tm.getDataForColumn(fieldName).getAggType());
                        Combo box = aggFuncs.get(fieldName);
                        // An aggregation type that matches no known function falls back to the
                        // localized average entry.
                        if(aggName != null){
                            box.setText(aggName);
                        } else {
                            box.setText(Messages.getString("FieldSelectionPage.average"));
                        }
                    }

                }

            } catch (IOException ex) {
                logger.error("Could not read the dataset features", ex);
            }

            main.layout();
            scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            main.redraw();
        } else {
            return;
        }
        
    }

    /**
     * Returns the function list's own spelling for a case-insensitive match, or null for a null or
     * unknown type; for example, if the list held "Sum", the type "SUM" gives "Sum".
     */
    private String getAggregationString(String type){
        if(type == null){
            return null;
        } else {
            for(String str : AggregateToPolygonTask.getFunctions()){
                if(str.equalsIgnoreCase(type)){
                    return str;
                }
            }

            return null;
        }
    }

    @Override
    public void setVisible(boolean visible){
        if(visible){
            NewParametersPage page =(NewParametersPage)getWizard().getPage("parameters");
            updateAggregationFunctionButtons(page.getSelectedDataset());
        }
        super.setVisible(visible);
    }
}
