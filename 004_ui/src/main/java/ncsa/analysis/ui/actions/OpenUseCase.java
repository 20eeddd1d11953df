/*
 * Opens the selected analysis placeholder in an analysis view. A full UseCase is shown as is. A
 * stub is first rebuilt into a UseCase from the stub's element form, and that UseCase takes the
 * stub's place in its scenario. Each use case opens in a view instance keyed by its name.
 */
package ncsa.analysis.ui.actions;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.IAnalysisPlaceholderStub;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.util.ErrorMessage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenUseCase extends MultiTypeAction {

  private IAnalysisPlaceholder iap;

  public void run(IAction action) {
    if (this.iap == null) {
      return;
    }
    UseCase uc = null;
    // Any placeholder that is neither a UseCase nor a stub ends run without opening anything.
    if (this.iap instanceof UseCase) {
      uc = (UseCase) this.iap;
    }
    else if (this.iap instanceof IAnalysisPlaceholderStub) {
      IAnalysisPlaceholderStub stub = (IAnalysisPlaceholderStub) this.iap;
      UseCase fromStub = new UseCase();
      fromStub.initializeFromElement(stub.asElement());
      // The stub leaves its scenario and the rebuilt use case takes that scenario before the view
      // opens, so the stub is gone even if showView fails below.
      stub.getScenario().removeUseCase(stub);
      fromStub.setScenario(stub.getScenario());
      uc = fromStub;
    }
    else {
      // Unsupported placeholder type
      return;
    }
    IWorkbenchPage page = this.getWindow().getActivePage();
    try {
      // The use case name is the secondary id. Differently named use cases therefore open separate
      // views, and the same name activates the existing view.
      PrototypeAnalysisView pav = (PrototypeAnalysisView) page.showView(
          PrototypeAnalysisView.ID, uc.getName(),
          IWorkbenchPage.VIEW_ACTIVATE);
      pav.setUseCase(uc);
    }
    catch (PartInitException pie) {
      ErrorMessage.showSimpleErrorDlg(getShell(),
          "Failed to Open Analysis View", pie.getMessage());
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
    if (selection.isEmpty()) {
      action.setEnabled(false);
      return;
    }
    action.setEnabled(true);
    IStructuredSelection ss = (IStructuredSelection) selection;
    // Only the first selected element is kept, and it must be an IAnalysisPlaceholder.
    this.iap = (IAnalysisPlaceholder) ss.getFirstElement();
  }
}
