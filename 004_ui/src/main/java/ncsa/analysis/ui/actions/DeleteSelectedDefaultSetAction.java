/*
 * Deletes the default set selected in the default set editor view after a yes/no confirmation,
 * then refreshes the view. The workbench selection is ignored and the view's own selection is used
 * instead.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.DefaultSetEditorView;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class DeleteSelectedDefaultSetAction extends MultiTypeAction {

  public void run(IAction action) {
    // From any other part, run does nothing.
    if (this.getView() instanceof DefaultSetEditorView) {
      DefaultSetEditorView view = (DefaultSetEditorView) this.getView();
      DefaultSet toDelete = view.getSelectedDefaultSet();
      if (toDelete == null) {
        return;
      }
      // Confirm delete with user
      if (!UIUtils.confirm(Messages.getString("DeleteSelectedDefaultSetAction.reallyDelete") + toDelete.getName() + Messages.getString("DeleteSelectedDefaultSetAction.questionMark"), Messages.getString("DeleteSelectedDefaultSetAction.deleteDefaultSet"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return;
      }

      // Removal goes through the shared manager singleton, and refresh then redraws the view.
      DefaultSetManager.getInstance().removeDefaultSet(toDelete);
      view.refresh();
    }
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
  }
}
