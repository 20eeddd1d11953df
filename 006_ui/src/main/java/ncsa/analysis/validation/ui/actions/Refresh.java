/*
 * Reloads validation entries through the ValidationManager singleton and then redraws the
 * ValidationView, serving both as a view toolbar action and as a context-menu action. Either init
 * or setActivePart supplies the view, which run needs for the error dialog's shell and for the
 * final redraw.
 */
package ncsa.analysis.validation.ui.actions;

import ncsa.analysis.validation.ValidationManager;
import ncsa.analysis.validation.ui.views.ValidationView;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class Refresh implements IViewActionDelegate, IObjectActionDelegate {
  /** Logger for this class */

  private final Logger logger = Logger.getLogger(getClass());
  /**
   * Set by init or setActivePart; a part of any other type fails the cast with a
   * ClassCastException.
   */
  private ValidationView view;

  public void init(IViewPart part) {
    view = (ValidationView) part;
  }

  public void setActivePart(IAction action, IWorkbenchPart part) {
    view = (ValidationView) part;
  }

  public void run(IAction action) {
    try {
      ValidationManager.getInstance().refresh();
    }
    catch (DeserializationException e) {
      logger.error("Could not reload validation entries", e);
      MessageDialog.openError(view.getSite().getShell(), "Refresh",
          "Could not reload validation entries: " + e.getMessage());
    }
    
    // Runs even after a failed reload, so the table re-reads whatever entries the manager still
    // holds.
    view.refresh();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    logger.debug("Selection: " + selection);
  }
}
