/*
 * Opens or brings forward the style editor view and hands it the layer this layer action holds, so
 * the editor shows that layer's style. Any failure while showing the view or setting the layer is
 * logged and the action ends quietly.
 */
package ncsa.gis.ui.style.actions;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.actions.LayerAction;
import ncsa.gis.ui.style.views.StyleEditorView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EditStyle extends LayerAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	public EditStyle() {

	}

	protected void wrappedRun(IAction action) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		GISMapLayer l = layer;
		StyleEditorView view = null;

		try {
			// showView with VIEW_ACTIVATE creates the view if needed and activates it; if the
			// returned part is not a StyleEditorView the cast throws, and the catch below logs it.
			view = (StyleEditorView) window.getActivePage().showView(
					"ncsa.gis.ui.style.views.StyleEditorView", null, IWorkbenchPage.VIEW_ACTIVATE);

			if (view == null) {
				IViewPart viewPart = window.getActivePage().showView(
						"ncsa.gis.ui.style.views.StyleEditorView", null, IWorkbenchPage.VIEW_ACTIVATE);
				if (viewPart instanceof StyleEditorView)
					view = (StyleEditorView) viewPart;
			}

			view.setLayer(l);
			
			
		} catch (Exception e) {
			logger.error("Failed", e);
		}

	}

	protected void wrappedSelectionChanged(IAction action,
			IStructuredSelection selection) {

	}

}
