/*
 * Base for action delegates that can be contributed to a workbench window, an object menu or a
 * view, with subclasses supplying run and selectionChanged. The window and view fields are filled
 * by whichever init or setActivePart callback the workbench makes. The helpers fall back from the
 * view to the active workbench window when those callbacks gave nothing.
 */
package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Actions which can be contributed to workbench windows, objects and views.
 */
public abstract class MultiTypeAction
implements IWorkbenchWindowActionDelegate,
	IObjectActionDelegate,
	IViewActionDelegate {
	private final Logger logger = Logger.getLogger(getClass());
	
	protected IWorkbenchWindow window = null;
	protected IViewPart view = null;

	public MultiTypeAction() {
		super();
	}

	public void dispose() {}

	public void init(IWorkbenchWindow win) {
		window = win;
	}

	/**
	 * Assumes the part given for object contributions is a view; any other part type fails the
	 * cast.
	 */
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.view = (IViewPart) part;
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	protected Shell getShell() {
		if (view != null)
			return view.getSite().getShell();

		return getWindow().getShell();
	}

	protected IWorkbenchWindow getWindow() {
		if (window == null)
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		return window;
	}

	protected IViewPart getView() {
		return view;
	}

	/**
	 * Returns the held view when its id matches, else looks the id up on the active page; a view
	 * must have been set first.
	 */
	protected IViewPart getView(String viewID) {
		if (view == null) {
			logger.error("Need a view, but don't have one");
			return null;
		}

		if (view.getSite().getId().equals(viewID))
			return view;

		return (getWindow().getActivePage().findView(viewID));
	}
	
	protected Object getStructuredFirstSelection(ISelection sel) {
		if (sel instanceof IStructuredSelection)
			return ((IStructuredSelection) sel).getFirstElement();
		
		return null;
	}
}
