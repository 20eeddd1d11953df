/*
 * Removes each selected analysis placeholder from its scenario after the user confirms, then hides
 * any open analysis view that shows that placeholder. selectionChanged keeps the latest non-empty
 * structured selection, and run walks it element by element through the static deleteUseCase,
 * which other code can call with any workbench window.
 */
package ncsa.analysis.ui.actions;

import java.util.Iterator;

import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This action removes an Analysis placeholder from the scenario and, if the
 * placeholder is currently open as an analysis view, closes the view.
 */
public class DeleteSavedUseCase extends MultiTypeAction {

  /**
   * Last non-empty selection; an empty selection disables the action but leaves this value
   * unchanged.
   */
  private IStructuredSelection s;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
   */
  public void run(IAction action) {
    if ((s == null) || s.isEmpty()) {
      return;
    }
    if (!UIUtils.confirmDelete(s, this.getShell())) {
      return;
    }
    System.err.println("Here");
    Iterator itr = s.iterator();
    while (itr.hasNext()) {
      // Every selected element is cast to IAnalysisPlaceholder, so the action expects a selection
      // made only of placeholders.
      IAnalysisPlaceholder iap = (IAnalysisPlaceholder) itr.next();
      DeleteSavedUseCase.deleteUseCase(iap, this.getWindow());
    }
  }

  public static void deleteUseCase(IAnalysisPlaceholder iap, IWorkbenchWindow iw) {
    // The placeholder leaves its scenario first; open views are then matched against it with
    // equals.
    iap.getScenario().removeUseCase(iap);
    IViewReference[] vrs = iw.getActivePage()
        .getViewReferences();
    for (IViewReference vr : vrs) {
      // getView(false) does not restore a view, so views that are not yet created come back null,
      // fail the instanceof test and are skipped.
      IViewPart vp = vr.getView(false);
      if (vp instanceof PrototypeAnalysisView) {
        PrototypeAnalysisView pav = (PrototypeAnalysisView) vp;
        if ((pav.getUseCase() != null) && pav.getUseCase().equals(iap)) {
          System.err.println("Hiding view...");
          iw.getActivePage().hideView(pav);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
   *      org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
    if (selection.isEmpty()) {
      action.setEnabled(false);
      return;
    }
    action.setEnabled(true);
    s = (IStructuredSelection) selection;
  }
}
