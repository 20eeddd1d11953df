/*
 * Wizard page that lists field names as check boxes inside a scrolling container, each paired with
 * a read-only combo of aggregation functions. setFields rebuilds the rows whenever a new field
 * list arrives. createParameters turns the checked rows into one "fields" parameter that maps each
 * field name to its chosen function. createControl must run before setFields, which otherwise does
 * nothing.
 */
package ncsa.gis.analysis.ui.wizards.aggregatetopolygon;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.tasks.AggregateToPolygonTask;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FieldSelectionPage extends BaseParametersPage {
    private final Logger logger = Logger.getLogger(getClass());

    protected ScrolledComposite scroller;
    protected Composite main;
    /**
     * Check box and combo for each displayed field, keyed by field name; createFieldEntry fills
     * both maps together and setFields clears them together.
     */
    private Map<String, Button> buttons = new HashMap<String, Button>();
    private Map<String, Combo> aggFuncs = new HashMap<String, Combo>();

    public FieldSelectionPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
        super(plugin, pageName, scenario);
    }

    public FieldSelectionPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    @Override
    public void createControl(Composite parent) {
        scroller = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        scroller.setAlwaysShowScrollBars(true);

        setControl(scroller);
    }

    @Override
    protected void createParameters() {
        Map map = new HashMap();

        // Unchecked fields are left out of the map entirely; the stored value is the combo's
        // displayed item text, not its index.
        for(String field : buttons.keySet()) {
            if(buttons.get(field).getSelection()) {
                Combo combo = aggFuncs.get(field);
                map.put(field, combo.getItem(combo.getSelectionIndex()));
            }
        }

        StringMapParameter param = new StringMapParameter(map);
        param.setName("fields");

        // A fresh list replaces any earlier result, so repeated calls never pile up parameters.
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
        // Before createControl has built the container there is nothing to populate, so the call
        // is ignored.
        if(main == null) {
            return;
        }

        clearFieldControls();

        buttons.clear();
        aggFuncs.clear();

        // Example: fields [ID, POP, lat, AREA] produce rows for POP and AREA only, because the
        // skip test ignores case.
        for(String field : fields) {
            // Don't show the generated fields
            if (! (field.equalsIgnoreCase("ID") ||
                   field.equalsIgnoreCase("LAT") ||
                   field.equalsIgnoreCase("LONG"))) {
                createFieldEntry(field);
            }
        }

        // Recomputing the minimum size after layout lets the scroller size its scroll bars to the
        // new rows.
        main.layout();
        scroller.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        main.redraw();
    }

    private void clearFieldControls() {
        // Disposing the container takes every row widget with it, which is why setFields clears
        // both maps right after.
        main.dispose();
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, SWT.DEFAULT);
        scroller.setContent(main);
        setControl(scroller);
    }

    public void createFieldEntry(String field) {
        // Create the button
        Button button = EclipseUtils.createFillingButton(main, field, SWT.CHECK, null);
        ((GridData) button.getLayoutData()).horizontalAlignment = SWT.BEGINNING;
        ((GridData) button.getLayoutData()).grabExcessHorizontalSpace = false;
        // New rows start checked, so every shown field is aggregated unless the user clears it.
        button.setSelection(true);
        buttons.put(field, button);

        // Generate the combo box
        Combo combo = EclipseUtils.createReadOnlyItemCombo(main, null,
                AggregateToPolygonTask.getFunctions(), Messages.getString("FieldSelectionPage.average"), 1, 1, null);

        // The combo offers AggregateToPolygonTask's function names and starts on the localized
        // average entry.
        aggFuncs.put(field, combo);
    }
}
