/*
 * Runs the use case of each ValidationEntry in the current table selection, with the same
 * skip-invalid and record-compile-failure handling as ValidateAll. The selection arrives through
 * selectionChanged and is kept for run.
 */
package ncsa.analysis.validation.ui.actions;

import java.util.Iterator;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.validation.ValidationEntry;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ValidateSingle implements IObjectActionDelegate {
  /**
   * Last non-empty selection; an empty selection leaves the previous one in place.
   */
  private IStructuredSelection s;

  public void setActivePart(IAction action, IWorkbenchPart part) {
  }

  public void run(IAction action) {
    if(s.isEmpty()){
      return;
    }
    
    for (Iterator iterator = s.iterator(); iterator.hasNext();) {
      // Every selected element must be a ValidationEntry, or the cast throws.
      ValidationEntry entry = (ValidationEntry)iterator.next();
      if (!entry.isValid()) {
        continue;
      }

      try {
        AnalysisManager.getInstance().executeUseCase(entry.getUseCase());
      } catch (CompilationException e) {
        entry.setValidated(false);
        entry.setMessage("Failed to generate script: " + e.getMessage());
      }
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
    if(selection.isEmpty()){
      return;
    }
    
    s = (IStructuredSelection)selection;
  }

}
