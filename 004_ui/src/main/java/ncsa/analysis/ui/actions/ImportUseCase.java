package ncsa.analysis.ui.actions;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ImportUseCase implements IViewActionDelegate {

  private final Logger logger = Logger.getLogger(this.getClass());

  private PrototypeAnalysisView view;

  public void init(IViewPart view) {
    this.view = (PrototypeAnalysisView) view;
  }

  public void run(IAction action) {
    this.logger.debug("Import Analysis Workflow");
    // Open dialog limited to xml files. null means the user cancelled.
    FileDialog fd = new FileDialog(this.view.getSite().getShell(), SWT.NONE);
    fd.setFilterExtensions(new String[]{"*.xml"});
    fd.setFilterNames(new String[]{"Analysis Workflow (*.xml)"});
    String loc = fd.open();
    if (loc == null) {
      return;
    }
    // A fresh UseCase is filled from the file and bound to the scenario of the view's use case, or
    // to the selected scenario when the view has none. The view only receives it on success, so a
    // failed import leaves the current use case in place.
    UseCase uc = new UseCase();
    try {
      XmlUtils.deserializeUserFacingBeanFromFile(loc, uc);
    }
    catch (DeserializationException ioe) {
      // Errors are logged and shown, and the view is not changed.
      this.logger.error("Failed to import Analysis workflow", ioe);
      ErrorMessage.showSimpleErrorDlg(this.view,
          "Failed to Import Analysis workflow", ioe.getMessage());
      return;
    }
    UseCase current = this.view.getUseCase();
    uc.setScenario(current == null ? ScenarioManager.getScenarioManager().getSelectedScenario() : current.getScenario());
    this.view.setUseCase(uc);
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }
}
