/*
 * Copies the selected dataset through the scenarios view; the cast assumes the inherited view is a
 * ScenariosView, and selection changes do nothing.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CopyDatasetAction extends DatasetAction {

  protected void wrappedRun(IAction action)
  {
    ((ScenariosView)view).copySelectedDataset();
  }

  protected void wrappedSelectionChanged(IAction action, IStructuredSelection sel)
  {

  }
} // end of CopyDatasetAction.java
