/*
 * Deletes whatever is selected in the scenarios tree: scenarios, map layers, datasets, renderer
 * contexts and analysis placeholders. Eclipse hands over the view through init or setActivePart.
 * It then calls selectionChanged on each selection change, which enables the action and remembers
 * the selection. Finally run asks for one confirmation and removes each selected element according
 * to its type. The view and the remembered selection are the only state shared between these
 * calls, so run only acts after selectionChanged has stored a non-empty selection of a supported
 * type.
 */
package ncsa.gis.ui.actions;

import java.util.ConcurrentModificationException;

import ncsa.gis.Dataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.IAnalysisPlaceholderView;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Supports deleting {@link Scenario}s, {@link Dataset}s and {@link RendererContext}s
 * 
 */
public class ScenarioManagerDelete implements IViewActionDelegate,
        IObjectActionDelegate {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Both entry points cast the part to ScenariosView, so attaching this action to any other part
     * throws ClassCastException.
     */
    private ScenariosView view;
    /**
     * Holds the selection only when its first element is a supported type, and null otherwise; run
     * returns at once when it is null.
     */
    private IStructuredSelection selection;

    @Override
    public void init(IViewPart view) {
        this.view = (ScenariosView) view;

    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.view = (ScenariosView) targetPart;
        
    }

    @Override
    public void run(IAction action) {
        if (selection == null) {
            return;
        }
        // One confirmation covers the whole selection, and declining returns before anything is
        // removed.
        if (!UIUtils.confirmDelete(selection, view.getSite().getShell())) {
            return;
        }
        // Each element is handled by its own type, although selectionChanged checked only the
        // first one. Elements of unsupported types fall through every branch and are skipped.
        for (Object obj : selection) {
            if (obj instanceof Scenario) {
                Scenario scenario = (Scenario)obj;
                Scenario selectedScenario = ScenarioManager.getScenarioManager()
                        .getSelectedScenario();
                // The view's selected scenario is cleared before removal, so the view does not
                // keep pointing at a scenario the manager no longer holds.
                if (selectedScenario != null && selectedScenario.equals(scenario)) {
                    view.setSelectedScenario(null);
                }
                ScenarioManager.getScenarioManager().removeScenario(scenario);
                view.refresh();
            } else if (obj instanceof GISMapLayer) {
                GISMapLayer layer = (GISMapLayer) obj;
                // The layer is removed from the scenario currently selected in the view. With no
                // selected scenario, only the listeners are cleared and the view refreshed.
                Scenario scenario = view.getSelectedScenario();
                if (scenario != null) {
                    scenario.removeDataset(layer.getDataset());
                }

                // This sometimes throws ConcurrentModificationException,
                // which isn't a big deal with this method.
                try {
                    layer.clearListeners();
                } catch(ConcurrentModificationException e) {
                } finally {
                    // refresh the tree and reselect the scenario
                    view.refresh();
                    // Because this runs in finally, the tree is refreshed and the scenario
                    // reselected even if clearing the listeners throws.
                    view.setSelectedScenario(scenario);
                }
            } else if (obj instanceof Dataset) {
                Dataset dataset = (Dataset) obj;
                Scenario scenario = view.getSelectedScenario();
                if (scenario != null) {
                    scenario.removeDataset(dataset);
                }
                // refresh the tree and reselect the scenario
                view.refresh();
                view.setSelectedScenario(scenario);
            } else if (obj instanceof RendererContext) {
                RendererContext context = (RendererContext) obj;
                // A renderer context is removed through the scenario it belongs to, so no view
                // selection is needed here.
                context.getScenario().removeRendererContext(context);
                view.refresh();
            } else if(obj instanceof IAnalysisPlaceholder) {
                IAnalysisPlaceholder aph = (IAnalysisPlaceholder) obj;
                // Placeholders also close any open views that show them, which needs the workbench
                // window of this view's site.
                deleteAnalysisPlaceholder(aph, view.getSite().getWorkbenchWindow());
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection.isEmpty()) {
            action.setEnabled(false);
            this.selection = null;
        } else {
        	Object selObj = ((IStructuredSelection) selection)
            .getFirstElement();
            // Only the first element decides whether the action is enabled, but the whole
            // selection is kept for run.
            if (selObj instanceof Scenario) {
                action.setEnabled(true);
                this.selection = (IStructuredSelection) selection;
            } else if(selObj instanceof GISMapLayer) {
                action.setEnabled(true);
                this.selection = (IStructuredSelection) selection;
            } else if (selObj instanceof Dataset) {
                action.setEnabled(true);
                this.selection = (IStructuredSelection) selection;
            } else if (selObj instanceof IAnalysisPlaceholder) {
            	action.setEnabled(true);
            	this.selection = (IStructuredSelection) selection;
            }else if (selObj instanceof RendererContext) {
                RendererContext context = (RendererContext) selObj;
                // The first renderer context of a scenario can't be deleted. If the selected
                // context is the same object as index 0 of its scenario, the action is disabled
                // and the selection dropped.
                if (context.getScenario().getRendererContext(0) == context) {
                    action.setEnabled(false);
                    this.selection = null;
                } else {
                    this.selection = (IStructuredSelection) selection;
                    action.setEnabled(true);
                }
            } else {
                action.setEnabled(false);
                this.selection = null;
            }
        }
    }

	/**
	 * Remove an analysis placeholder view
	 * @param aph AnalysisPlaceholder
	 * @param window IWorkbenchWindow
	 */
	private void deleteAnalysisPlaceholder(IAnalysisPlaceholder aph,
			IWorkbenchWindow window) {
		// The placeholder is removed from its scenario first, and then every view reference on the
		// active page is checked. getView(false) does not create views that aren't instantiated
		// yet; it returns null for them, which fails the instanceof test, so those views are
		// skipped.
		aph.getScenario().removeUseCase(aph);
		// hide views showing this placeholder
		IViewReference[] views = window.getActivePage()
				.getViewReferences();

		for (IViewReference v : views) {
			IViewPart wpart = v.getView(false);
			if (wpart instanceof IAnalysisPlaceholderView) {
				IAnalysisPlaceholderView view = (IAnalysisPlaceholderView) wpart;
				// Views are matched with equals against the placeholder, and a view with no
				// placeholder is left open.
				if (view.getAnalysisPlaceholder() != null
						&& view.getAnalysisPlaceholder().equals(
								aph)) {
					System.err.println("Hiding view...");
					window.getActivePage().hideView(wpart);
				}
			}
		}
	}

}
