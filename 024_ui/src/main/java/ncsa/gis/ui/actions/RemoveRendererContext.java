/*
 * Removes the selected renderer context from its scenario and refreshes the Scenarios view, which
 * init and setActivePart both store by casting the part.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.types.RendererContext;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveRendererContext
implements IViewActionDelegate, IObjectActionDelegate {
	ScenariosView view;
	RendererContext context;

	public RemoveRendererContext() {
		super();
	}

	/**
	 * @see IViewActionDelegate#init
	 */
	public void init(IViewPart view) {
		this.view = (ScenariosView) view;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		init((IViewPart) targetPart);
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		if (context == null)
			return;

		// The context holds its owning scenario, so removal needs no other lookup.
		context.getScenario().removeRendererContext(context);

		view.refresh();
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		if (sel.isEmpty()) {
			context = null;
			action.setEnabled(false);
			return;
		}

		// Disabled first, so a selection that is not a RendererContext, or is the scenario's first
		// context, leaves the action off.
		action.setEnabled(false);

		Object o = ((IStructuredSelection) sel).getFirstElement();

		if (o instanceof RendererContext) {
			RendererContext rc = (RendererContext) o;

			// Don't allow delete of first context

			if (rc.getScenario().getRendererContext(0) == rc)
				return;

			// Context index 0 returned above, so only later contexts reach this point and can be
			// removed.
			this.context = rc;
			action.setEnabled(true);
		}
	}
}
