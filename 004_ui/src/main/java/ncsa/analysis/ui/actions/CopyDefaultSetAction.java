package ncsa.analysis.ui.actions;

import ncsa.analysis.ui.views.DefaultSetEditorView;
import ncsa.gis.defaults.DefaultSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Copies a default set through the hosting DefaultSetEditorView. It is enabled only while the
 * first selected element is a DefaultSet.
 */
public class CopyDefaultSetAction implements IViewActionDelegate,
   IObjectActionDelegate {

  private IViewPart view;
  private DefaultSet ds;

  /**
   * The constructor.
   */
  public CopyDefaultSetAction() {
  }

  /**
   * @see IViewActionDelegate#init
   */
  public void init(IViewPart view) {
    this.view = view;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
   *      org.eclipse.ui.IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // The target part must be a view. wrappedRun later casts it to DefaultSetEditorView.
    view = (IViewPart) targetPart;
  }

  /**
   * @see IActionDelegate#run
   */
  public void run(IAction action) {
    // Nothing to copy unless a default set is selected
    if (this.ds == null) {
      return;
    }

    this.wrappedRun(action);
  }

  /**
   * This method performs all the real work for
   * <code>run(IAction action)</code>. It is extracted so that subclasses can
   * "wrap" this to perform additional actions as needed.
   * 
   * @param action
   */
  protected void wrappedRun(IAction action) {
    // The copy works on the editor's own selection. ds only decides whether run goes ahead.
    DefaultSetEditorView editor = (DefaultSetEditorView) this.view;
    editor.copySelectedDefaultSet();
  }

  /*
   * (non-Javadoc)
   * 
   * @see IActionDelegate#selectionChanged
   */
  public void selectionChanged(IAction action, ISelection selection) {
    // Disabled first, so any selection whose first element is not a DefaultSet leaves the action
    // off.
    action.setEnabled(false);
    try {
      // Brings the view forward. A null view, site or page is ignored, so a selection change
      // before init still updates the state below.
      this.view.getSite().getPage().activate(view);
    } catch (NullPointerException npe) {
    }
    if (selection.isEmpty()) {
      this.ds = null;
      return;
    }
    IStructuredSelection s = (IStructuredSelection) selection;
    Object first = s.getFirstElement();
    // For any other element type, ds keeps its previous value and only the enablement changes.
    if (first instanceof DefaultSet) {
      this.ds = (DefaultSet) first;
      action.setEnabled(true);
    }
  }

  /**
   * Hook for subclasses to react to selection changes; does nothing here.
   */
  protected void wrappedSelectionChanged(IAction action,
      IStructuredSelection selection) {
  }
}
