package ncsa.gis.ui.actions;

import java.io.File;

import ncsa.gis.managers.Manager;
import ncsa.gis.ui.util.ErrorMessage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Subclasses supply the manager that receives the imported member.
 */
public abstract class AbstractImportMemberAction extends MultiTypeAction {
  
  /**
   * Bring up a file dialog to import a member from an XML file.
   */
  @Override
  public void run(IAction action) {
    FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
    dialog.setText(Messages.getString("AbstractImportMemberAction.openForImport"));
    // A null filter path leaves the starting folder to the platform dialog.
    dialog.setFilterPath(null);
    dialog.setFilterExtensions(new String[] { "*.xml" });
    String path = dialog.open();
    // Return if the dialog was cancelled...
    if (path == null) {
      return;
    }
    // A name typed without the extension gets ".xml" appended, so "roads" becomes "roads.xml".
    if (!path.regionMatches(true, path.length() - 4, ".xml", 0, 4)) {
      path += ".xml";
    }
    // A null result from the manager counts as a failed import and is reported to the user.
    if (getManagerInstance().addMemberFromFile(new File(path)) == null) {
      ErrorMessage.showSimpleErrorDlg(getShell(), Messages.getString("AbstractImportMemberAction.errorDuringImport"),
          Messages.getString("AbstractImportMemberAction.importErrorDetail"));
    }
  } // end of run()
  
  protected abstract Manager getManagerInstance();

  /**
   * This action is always enabled.
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    action.setEnabled(true);
  } // end of selectionChanged() 
} // end of AbstractImportMemberAction.java
