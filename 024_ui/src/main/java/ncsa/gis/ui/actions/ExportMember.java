package ncsa.gis.ui.actions;

import ncsa.gis.types.AbstractMember;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Export a member object (something that was extracted from a cart).
 * Note that this does not currently support batching multiple member
 * objects.
 */
public class ExportMember extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(this.getClass());
    private AbstractMember member;
    
    
    /**
     * run depends on member having been set by a selection whose first element is an
     * AbstractMember.
     */
    public void run(IAction action) {
        /* Show up the file selection dialog to allow the user to choose
         * where the export file is going to go.
         * Todo: would be nice if this had familiar and preset end 
         *       extensions depending on the type of the member.
         */
        FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
        fd.setText(Messages.getString("ExportMember.exportToFile"));
        fd.setFilterPath(null);
        
        String [] fileExtensions = new String[] {"*.xml"};
        // Only *.xml is offered as a filter.
        fd.setFilterExtensions(fileExtensions);
        
        // Ask the user for the file name.  If cancel is chosen, then
        // the filename will be null, so we need to bail.
        String filename = fd.open();
        if (filename == null) {
            return;
        }
        
        // Append the file extension if the user left it out
        if (!filename.endsWith(".xml")) {
            // Any other ending gets .xml appended; for example, "roads.txt" becomes
            // "roads.txt.xml".
            filename = filename + ".xml";
        }
        
        try {
            // A serialization failure is logged and shown in a dialog; nothing is thrown out of
            // run.
            XmlUtils.serializeUserFacingBeanToFile(member, filename);
        } catch (SerializationException se) {
            logger.error("serialization error exporting member", se);
            ErrorMessage.showSimpleErrorDlg(
                    getShell(),
                    Messages.getString("ExportMember.failedToExport"),
                    Messages.getString("ExportMember.failedToExportDetail"));
        }
    }

    public void selectionChanged(IAction action, ISelection s) {
        // If the first element is not an AbstractMember, including when the selection is empty,
        // the action is disabled and member keeps its previous value.
        Object sel = getStructuredFirstSelection(s);
        if (sel instanceof AbstractMember) {
            this.member = (AbstractMember) sel;
            action.setEnabled(true);
        }
        else {
            action.setEnabled(false);
        }
    }

}
