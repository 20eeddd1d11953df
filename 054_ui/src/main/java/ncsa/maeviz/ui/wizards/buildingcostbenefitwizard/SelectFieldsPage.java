/*
 * Shows one check box per numeric field of the loss dataset chosen on the "parameters" page, and
 * turns the checked boxes into a "fieldlist" parameter. Whenever the page becomes visible,
 * setVisible pulls the field list from that page and rebuilds the boxes inside a scrolled
 * container, with every box checked. The All and None buttons set every current box at once.
 * createParameters reads the buttons map, so it reflects the most recent rebuild.
 */
package ncsa.maeviz.ui.wizards.buildingcostbenefitwizard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.StringMapParameter;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectFieldsPage extends BaseParametersPage {

    private final Logger logger = Logger.getLogger(getClass());

    private Composite splitContainer;

    protected ScrolledComposite scroller;

    protected Composite main;

    /**
     * Maps each shown field name to its check box; setFields rebuilds it, and updateButtons and
     * createParameters read it.
     */
    private Map<String, Button> buttons = new HashMap<String, Button>();

    public SelectFieldsPage(AbstractUIPlugin plugin, String name,
            Scenario scenario) {
        super(plugin, name, scenario);
    }

    public SelectFieldsPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    public void createControl(Composite parent) {
        // Outer container that holds the scrolled check box area and, below it, the select row.
        splitContainer = EclipseUtils.createFormishContainer(parent, 1, true, 0, -1);
        scroller = new ScrolledComposite(splitContainer, (SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL));
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Expanding in both directions lets the content fill the viewport, while the minimum size
        // set in setFields decides when the scroll bars take effect.
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, -1);
        scroller.setContent(main);
        scroller.setAlwaysShowScrollBars(true);

        /* Create select all and none controls. */
        Composite outerButtonComp = EclipseUtils.createFormishContainer(splitContainer, 2, false, 0, -1);
        Composite buttonComp = EclipseUtils.createButtonRow(outerButtonComp, 3, 1);
        EclipseUtils.createLabel(buttonComp, Messages.getString("SelectFieldsPage.SelectLbl"), SWT.NONE, 1); //$NON-NLS-1$
        Button select = EclipseUtils.createButton(buttonComp, Messages.getString("SelectFieldsPage.AllLbl"), SWT.PUSH, 1, null); //$NON-NLS-1$
        select.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateButtons(true);
            }
        });
        Button disable = EclipseUtils.createButton(buttonComp, Messages.getString("SelectFieldsPage.NoneLbl"), SWT.PUSH, 1, null); //$NON-NLS-1$
        disable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateButtons(false);
            }
        });

        setControl(splitContainer);
    }

    /**
     * Sets every current check box to the given state; when no fields are shown it does nothing.
     */
    private void updateButtons(boolean isSelected) {
        Iterator<String> fieldNames = buttons.keySet().iterator();
        while (fieldNames.hasNext()) {
            String name = fieldNames.next();
            Button button = buttons.get(name);
            button.setSelection(isSelected);
        }
    }

    protected void createParameters() {
        parameters = new LinkedList<>();
        // find which fields have been checked
        Iterator<String> fieldNames = buttons.keySet().iterator();
        // Each checked name maps to itself, so checking loss and count gives {loss=loss,
        // count=count}; if nothing is checked, the map is empty but the parameter is still added.
        Map<String, String> selectedFields = new HashMap<String, String>();
        while (fieldNames.hasNext()) {
            String name = fieldNames.next();
            Button button = buttons.get(name);
            if (button.getSelection()) { // the field name is used as both key
                                  // and value
                selectedFields.put(name, name);
            }
        }

        StringMapParameter fields = new StringMapParameter(selectedFields);
        fields.setName("fieldlist");
        parameters.add(fields);
    }

    /**
     * Left empty, so the base page's dialogModified handling does not run for this page.
     */
    protected void dialogModified() {
    }

    protected void init() {
        setDescription(Messages.getString("SelectFieldsPage.PageDescription"));
        setTitle(Messages.getString("SelectFieldsPage.PageTitle"));
    }

    private void setFields(List<String> fields) {
        // Returns early if called before createControl has built the container.
        if (main == null) {
            return;
        }

        // Old boxes and map entries are dropped first, so fields from a previously chosen dataset
        // do not linger.
        clearFieldControls();
        buttons.clear();

        Iterator<String> fieldsItr = fields.iterator();
        while (fieldsItr.hasNext()) {
            String field = fieldsItr.next();
            // ID, LAT and LONG are skipped in any letter case, so "Lat" is left out as well.
            if (field.equalsIgnoreCase("ID")
                || field.equalsIgnoreCase("LAT")
                || field.equalsIgnoreCase("LONG")) continue;
            createFieldEntry(field);

        }
        // Lays out the new boxes before measuring, so the minimum size given to the scroller
        // matches them.
        main.layout();

        // Update to reflect new controls.
        scroller.setMinSize(main.computeSize(-1, -1));
        main.redraw();
    }

    private void clearFieldControls() {
        // Old check boxes are disposed with their container, and the scroller gets a new empty
        // one.
        main.dispose();
        main = EclipseUtils.createFormishContainer(scroller, 2, true, 0, -1);
        scroller.setContent(main);
        setControl(splitContainer);
    }

    public void createFieldEntry(String key) {

        // Each box is labeled with the field name, which is also its key in the map.
        Button control = EclipseUtils.createFillingButton(main, key, SWT.CHECK, null);
        // added to keep from growing controls to fill dialog.
        ((GridData) control.getLayoutData()).horizontalAlignment = SWT.BEGINNING;
        ((GridData) control.getLayoutData()).grabExcessHorizontalSpace = false;
        // New boxes start checked, so by default every listed field is selected.
        control.setSelection(true);
        buttons.put(key, control);
    }

    // only set the fields if we are currently visible, but set them anytime we
    // are made visible.
    public void setVisible(boolean visible) {
        // Fields are read only when the page is shown, so they reflect the dataset most recently
        // picked on the parameters page.
        if (visible) {

            CostBenefitParametersPage prevPage =
                (CostBenefitParametersPage) getWizard().getPage("parameters");
            List<String> fields = prevPage.getFields();
            setFields(fields);
        }
        // Runs after the rebuild, so the page appears with its new boxes already in place.
        super.setVisible(visible);
    }

}
