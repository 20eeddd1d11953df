package ncsa.gis.ui.actions;

import ncsa.gis.Repository;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.Task;
import ncsa.gis.util.MiscUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A menu option allowing the user to delete the contents of the cache.
 */
public class ClearCache implements IViewActionDelegate {

  private IViewPart view;

  @Override
  public void init(IViewPart view) {
    this.view = view;
  }

  /**
   * Prompts the user for confirmation, then clears the cache.
   */
  @Override
  public void run(IAction action) {
    // Nothing is deleted unless the user confirms.
    if (!MessageDialog.openConfirm(view.getSite().getShell(), Messages.getString("ClearCache.confirm"), Messages.getString("ClearCache.delete"))) {
      return;
    }

    // Delete the entire contents of the cache.
    final Repository cacheRepository = RepositoryManager.getInstance().getCacheRepository();
    Task task = new Task() {
      public void execute(IProgressMonitor monitor) throws TaskException {
        // Only a local cache repository is cleared this way. The temporary directory is emptied
        // either way.
        if (cacheRepository instanceof LocalRepository) {
          ((LocalRepository)cacheRepository).clearRepository();
        }
        MiscUtils.deleteDirContents(RepositoryManager.getInstance().getCacheTempDir());
      }
    };

    // Runs as a background job so deletion does not block the UI.
    TaskManager.getInstance().launchJobFrom(task, "Clearing cache");
  } // end of run()

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
  }
}
