package ncsa.gis.ui.tableview.views;

import org.apache.log4j.Logger;

/**
 *  A table presenting the delta between two tabular sources.
 */
public class DiffView extends TableView {
    /** I need an ID */
    public static final String ID = "ncsa.gis.ui.tableview.views.TableView"; //$NON-NLS-1$

    /** The logger */
    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Hides the inherited constant; TableView.setModel still reads its own, because static fields
     * are not overridden.
     */
    protected static final String TABLE_TITLE = Messages.getString("TableView.TableTitle"); //$NON-NLS-1$
}
