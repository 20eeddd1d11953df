/*
 * Shows a properties panel built by a PropertiesBuilder, which is created with the view's controls
 * and then receives each input passed to setInput.
 */
package ncsa.gis.ui.views;

import ncsa.gis.ui.builders.PropertiesBuilder;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Context sensitive Properties View.
 */
public class ContextPropertiesView extends ViewPart {

    public static final String ID = ContextPropertiesView.class.getName();
    private PropertiesBuilder builder;

    public void createPartControl(Composite parent) {
        builder = new PropertiesBuilder();
        builder.build(parent);
    }

    /**
     * Only valid after createPartControl has created the builder.
     */
    public void setInput(Object input) {
        builder.setInput(input);
    }

    @Override
    public void setFocus() {
    }
}
