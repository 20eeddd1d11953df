/*
 * Adds a downstream analysis to the use case of the selected analysis node. run picks one of the
 * types that the node's analysis produces, asking only when there are several. It checks that some
 * analyses follow that type, lets the user pick one, adds its node, and wires the matching
 * parameter back to the selected node. Each step returns early on cancel or on an empty result, so
 * the use case is changed only after every choice is made.
 */
package ncsa.analysis.ui.actions;

import java.util.Arrays;
import java.util.List;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.utils.AnalysisUIUtils;
import ncsa.eclipse.core.providers.StringArrayContentProvider;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.ui.providers.SchemaLabelProvider;
import ncsa.tools.common.exceptions.DeserializationException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListDialog;

public class GetPossibleAnalyses extends MultiTypeAction {
  private final Logger logger = Logger.getLogger(this.getClass());

  /**
   * Set by selectionChanged. run uses it without a null check and relies on the action being
   * disabled while no node is selected.
   */
  private AnalysisNode node;

  public void run(IAction action) {
    List<String> types = getTypes();
    // getTypes already shows its own message before returning null, so none is shown here.
    if ((types == null) || types.isEmpty()) {
      return;
    }
    String type = selectOutputType(types);
    if (type == null) {
      return;
    }
    // Shows the same message keys as getTypes when the chosen type has no following analyses.
    if (!hasNextNodes(type)) {
      MessageDialog.openInformation(getShell(), Messages
                                                    .getString("GetPossibleAnalyses.noOutputs"), //$NON-NLS-1$
                                                Messages
                                                    .getString("GetPossibleAnalyses.hasNoOutputs")); //$NON-NLS-1$
      return;
    }
    AnalysisDescription ad = selectAnalysis(type);
    if (ad == null) {
      return;
    }
    // The new node joins the same use case. op is its parameter of the chosen type: it gets the
    // selected node's description as source and the node itself as value, and the connection is
    // recorded last.
    AnalysisNode an = this.node.getUseCase().addAnalysisNode(ad);
    ParameterNode op = an.getParameterByType(type);
    op.setSourceAnalysisOption(this.node.getAnalysisDescription());
    op.smartSetValue(this.node);
    this.node.getUseCase().addAnalysisNodeConnection(this.node, op);
  }

  private boolean hasNextNodes(String type) {
    AnalysisManager am = AnalysisManager.getInstance();
    // The cache is keyed by the type string. A missing entry counts as no following analyses, and
    // so does an empty list.
    AnalysisDescription ad = am.getCachedAnalysisDescriptions().get(type);
    if (ad == null) {
      return false;
    }
    if (ad.getPossibleOutputAnalyses().size() > 0) {
      return true;
    }
    return false;
  }

  public void selectionChanged(IAction action, ISelection selection) {
    if (selection.isEmpty()) {
      this.node = null;
      action.setEnabled(false);
      return;
    }
    Object o = ((IStructuredSelection) selection).getFirstElement();
    // Enabled only when the first selected element is an AnalysisNode. An empty selection clears
    // node and disables the action.
    if (o instanceof AnalysisNode) {
      this.node = (AnalysisNode) o;
      action.setEnabled(true);
    }
    else {
      action.setEnabled(false);
    }
  }

  private String selectOutputType(List<String> types) {
    // A single type is returned without a dialog. For example, ["a"] gives "a", while ["a", "b"]
    // opens a list with "a" preselected.
    if (types.size() == 1) {
      return types.get(0);
    }
    ListDialog ld = new ListDialog(getShell());
    ld.setTitle(Messages.getString("GetPossibleAnalyses.selectOutput")); //$NON-NLS-1$
    ld.setInitialSelections(new Object[]{types.get(0)});
    ld.setContentProvider(new StringArrayContentProvider());
    ld.setLabelProvider(new SchemaLabelProvider());
    ld.setInput(types);
    if (ld.open() == Window.CANCEL) {
      return null;
    }
    else {
      // Only the first chosen element is used.
      return (String) ld.getResult()[0];
    }
  }

  private List<String> getTypes() {
    AnalysisDescription ad = this.node.getAnalysisDescription();
    List<String> types = ad.getProducedTypes();
    this.logger.debug("Types: " + Arrays.asList(types)); //$NON-NLS-1$
    if (types.isEmpty()) {
      MessageDialog.openInformation(getShell(), Messages
                                                    .getString("GetPossibleAnalyses.noOutputs"), //$NON-NLS-1$
                                                Messages
                                                    .getString("GetPossibleAnalyses.hasNoOutputs")); //$NON-NLS-1$
      return null;
    }
    else {
      return types;
    }
  }

  private AnalysisDescription selectAnalysis(String type) {
    AnalysisManager am = AnalysisManager.getInstance();
    AnalysisDescription ad = am.getCachedAnalysisDescriptions().get(type);
    // This repeats the lookup in hasNextNodes; run calls this only after hasNextNodes returned
    // true for the same type.
    List<AnalysisDescription> possibleAnalyses = ad.getPossibleOutputAnalyses();
    this.logger.debug("TypeMap: " + possibleAnalyses); //$NON-NLS-1$
    try {
      ad = AnalysisUIUtils.selectAnalysisDescription(possibleAnalyses,
          getShell(), true);
      if (ad != null) {
        return ad;
      }
      else {
        return null;
      }
    }
    catch (DeserializationException de) {
      // A deserialization failure is only logged, and the null return makes run stop without
      // touching the use case.
      this.logger.error("Failed", de); //$NON-NLS-1$
    }
    return null;
  }
}
