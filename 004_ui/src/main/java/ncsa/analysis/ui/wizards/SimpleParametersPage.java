/*
 * Parameter page that builds its controls in a fixed order. Subclasses declare fields in
 * createFields, then the group is laid out inside an "Input" group, initialised, and validated
 * again on each edit so the page's completion tracks the inputs.
 */
package ncsa.analysis.ui.wizards;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.types.Scenario;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class SimpleParametersPage extends BaseParametersPage {

    public SimpleParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
        super(plugin, pageName, scenario);
    }

    public SimpleParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
        super(plugin, scenario);
    }

    public void createControl(Composite parent) {
        container = EclipseUtils.createFormishContainer(parent);
        // Fields must exist before the enclosing group is made, because its column count comes
        // from inputGroup.getMaxColumns.
        createFields();
        Group g1 = EclipseUtils.createFillingGroup(container, "Input", inputGroup.getMaxColumns(), 2, true);
        inputGroup.preInit();
        inputGroup.build(g1);
        inputGroup.init();
        inputGroup.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                inputGroup.validate();
                dialogModified();
            }
        });
        // Validates once up front so the page opens with the right error message and completion
        // before any edit.
        inputGroup.validate();
        dialogModified();
        setControl(container);
    }
    
    /**
     * Adds the page's parameter fields to inputGroup; createControl calls it once, before laying
     * out the group.
     */
    protected abstract void createFields();
}
