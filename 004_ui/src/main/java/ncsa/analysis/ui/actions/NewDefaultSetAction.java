/*
 * Asks for a name in a text dialog and creates a default set with that name through the shared
 * manager, then refreshes the default set editor view. From any other view it does nothing.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.DefaultSetEditorView;
import ncsa.eclipse.core.dialogs.CustomTextEntryDialog;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class NewDefaultSetAction extends MultiTypeAction {

  public void run(IAction action) {
    if (this.getView() instanceof DefaultSetEditorView) {
      DefaultSetEditorView view = (DefaultSetEditorView) this.getView();
      CustomTextEntryDialog ctfd = new CustomTextEntryDialog(view.getSite()
          .getShell(), Messages.getString("NewDefaultSetAction.newDefaultSet"), Messages.getString("NewDefaultSetAction.newDefaultSetName"), "") { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Only the empty string is rejected; any other text, including blanks, is accepted.
        protected boolean validateValue(String s) {
          if ("".equals(s)) { //$NON-NLS-1$
            return false;
          }
          return true;
        }
      };
      String dsName = ctfd.run();
      // A null name ends the action without creating a set.
      if (dsName == null) {
        return;
      }
      DefaultSetManager.getInstance().createNewDefaultSet(dsName);
      view.refresh();
    }
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
  }
}
