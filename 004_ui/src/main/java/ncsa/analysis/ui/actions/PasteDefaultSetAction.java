/*
 * Pastes into the default set editor view by delegating to the view; any selection change enables
 * the action.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.DefaultSetEditorView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class PasteDefaultSetAction implements IViewActionDelegate,
   IObjectActionDelegate {

  private DefaultSetEditorView view;

  public void init(IViewPart view) {
    // Both init and setActivePart cast to DefaultSetEditorView, so the delegate works only with
    // that view.
    this.view = (DefaultSetEditorView) view;
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.view = (DefaultSetEditorView) targetPart;
  }

  public void run(IAction action) {
    this.view.pasteDefaultSet();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    action.setEnabled(true);
  }
}
