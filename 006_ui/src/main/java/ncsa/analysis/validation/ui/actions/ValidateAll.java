/*
 * Runs the use case of every entry currently shown in the ValidationView, skipping entries whose
 * parameters are not valid. A compile failure is recorded on that entry as not validated with a
 * message, and the loop moves on to the next entry.
 */
package ncsa.analysis.validation.ui.actions;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.validation.ValidationEntry;
import ncsa.analysis.validation.ui.views.ValidationView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ValidateAll implements IViewActionDelegate {

  private ValidationView view;

  //---------------------------------------------------------------------------
  public void init(IViewPart part) {
    view = (ValidationView) part;
  }

  //---------------------------------------------------------------------------
  public void run(IAction action) {
    // The array the view's content provider cached on its last fetch, not a fresh read from the
    // manager.
    ValidationEntry[] all = view.getValidationEntries();

    for (ValidationEntry entry : all) {
      if (!entry.isValid()) {
        continue;
      }

      try {
        AnalysisManager.getInstance().executeUseCase(entry.getUseCase());
      }
      catch (CompilationException e) {
        // Marks only this entry; the remaining entries still run.
        entry.setValidated(false);
        entry.setMessage("Failed to generate script: " + e.getMessage());
      }
    }
  }

  //---------------------------------------------------------------------------
  public void selectionChanged(IAction action, ISelection selection) {
  }
}
