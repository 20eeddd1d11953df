/*
 * Writes the use case of the analysis view this delegate belongs to into an XML file chosen in a
 * save dialog, pretty-printing the use case's element form. I/O failures are logged and shown in
 * an error dialog.
 */
package ncsa.analysis.ui.actions;

import java.io.FileWriter;
import java.io.IOException;

import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ExportUseCase implements IViewActionDelegate {

  private PrototypeAnalysisView view;

  private final Logger logger = Logger.getLogger(this.getClass());

  public void init(IViewPart view) {
    // The cast ties the delegate to PrototypeAnalysisView, and init must run before run.
    this.view = (PrototypeAnalysisView) view;
  }

  public void run(IAction action) {
    FileDialog fd = new FileDialog(this.view.getSite().getShell(), SWT.SAVE);
    String loc = fd.open();
    // A null path means no file was chosen, so nothing is written.
    if (loc == null) {
      return;
    }

    try {
      // A name such as "flood" becomes "flood.xml", while a name already ending in .xml is kept as
      // is.
      if (!loc.endsWith(".xml")) {
        loc += ".xml";
      }
      XmlUtils.prettyPrint(this.view.getUseCase().asElement(), new FileWriter(
          loc));
    }
    catch (IOException ioe) {
      this.logger.error("Failed to export analysis workflow", ioe);
      ErrorMessage.showSimpleErrorDlg(this.view,
          "Failed to Export analysis workflow", ioe.getMessage());
    }
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }
}
