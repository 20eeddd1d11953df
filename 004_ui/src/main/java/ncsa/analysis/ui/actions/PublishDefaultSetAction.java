/*
 * Publishes each selected default set to a repository chosen in a wizard, wrapping each set as a
 * dataset and ingesting it. A repository that cannot ingest is rejected with a log entry, and
 * nothing is published to it.
 */
package ncsa.analysis.ui.actions;

import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.DefaultSetDataset;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.chooserepository.ChooseRepositoryWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class PublishDefaultSetAction extends MultiTypeAction {

  private final Logger logger = Logger.getLogger(this.getClass());

  /**
   * Last non-empty structured selection, read by run.
   */
  private IStructuredSelection selection;

  @Override
  public void run(IAction action) {
    if (this.selection == null) {
      return;
    }
    ChooseRepositoryWizard crw = new ChooseRepositoryWizard();
    crw.setPrompt("Select repository to publish defaults to");
    crw.setIngestOnly(true);
    WizardDialog wd = new WizardDialog(getShell(), crw);
    if (wd.open() == Window.CANCEL) {
      return;
    }
    Repository rep = crw.getRepository();
    // Only a DatasetIngestor can receive datasets; any other repository ends run after logging.
    if (!(rep instanceof DatasetIngestor)) {
      this.logger.error("selected repository is read-only, cannot ingest " +
          "datasets");
      return;
    }
    DatasetIngestor di = (DatasetIngestor) rep;
    for (Object o : this.selection.toList()) {
      // Elements that are not default sets are skipped, so a mixed selection publishes only its
      // default sets.
      if (o instanceof DefaultSet) {
        DefaultSet ds = (DefaultSet) o;
        DefaultSetDataset dsd = new DefaultSetDataset(ds);
        try {
          // Each set is ingested on its own. A failure logs the error, shows a dialog and moves on
          // to the next set.
          di.ingest(null, dsd, null);
        }
        catch (DataIngestException die) {
          this.logger.error("Could not ingest dataset", die);
          ErrorMessage.showSimpleErrorDlg(getView(),
              "Could not publish default set to repository",
              "Failed publishing default set.  See error log for more detail");
        }
      }
    }
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // The action stays disabled unless a non-empty structured selection arrives below.
    action.setEnabled(false);
    if (selection.isEmpty()) {
      selection = null;
      return;
    }
    IStructuredSelection ss = (IStructuredSelection) selection;
    if (ss.size() > 0) {
      this.selection = ss;
      action.setEnabled(true);
    }
  }
}
