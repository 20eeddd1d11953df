package ncsa.gis.ui.actions;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.views.RendererView;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action that allows a scenario or map
 * visualization to be created.
 */
public abstract class AbstractRenderAction implements IViewActionDelegate {

  /** Used for logging facilities. */
  protected final Logger logger = Logger.getLogger(getClass());

  /**
   * Subclasses set this. It is the first part of each renderer view's secondary id.
   */
  protected String rendererName;

  /** Selected scenario to render. */
  protected Scenario scenario;

  /**
   * In the case that the user right clicks on a Map Context object in the tree to
   * cause rendering, the context will be non-null. In this case, only that map context
   * should be rendered.
   */
  protected RendererContext context;

  public AbstractRenderAction() {
    this.rendererName = "notset";
  }

  @Override
  public void init(IViewPart view) {
    // Not used
  }

  /**
   * Opens a new renderer view whose ID is based upon this class's rendererName,
   * the scenario that was selected and the map context.
   * 
   * A job that renders the currently selected scenario is then launched.
   * 
   * @param action Unused
   */
  @Override
  public void run(IAction action) {
    // Nothing can be rendered until selectionChanged or setScenario supplies a scenario.
    if (scenario == null) {
      return;
    }

    List<RendererContext> contexts = new LinkedList<RendererContext>();
    // A selected map context is rendered alone. Otherwise every context of the scenario gets its
    // own view and job.
    if (context != null) {
      contexts.add(context);
    } else {
      contexts.addAll(scenario.getRendererContexts());
    }

    for (RendererContext context : contexts) {
      // A final copy for the anonymous job. The loop variable shadows the context field.
      final RendererContext finalContext = context;
      final Scenario finalScenario = scenario;
      logger.debug("Running Render Project Action...");

      final RendererView view = createView(context);
      // If one view cannot be opened, the remaining contexts are not rendered either.
      if (view == null) {
        return;
      }

      Job renderJob = new Job(Messages.getString("AbstractRenderAction.rendering")) {

        protected IStatus run(IProgressMonitor monitor) {

          // Two units of work: realizing the scenario and handing the builder to the view. An
          // already realized scenario reports only the second unit.
          monitor.beginTask(Messages.getString("AbstractRenderAction.renderingProject"), 2);

          try {

            if (!finalScenario.isRealized()) {
              finalScenario.realize();

              monitor.worked(1);
            }

            // Cancellation returns OK, so a cancelled render is not reported as an error.
            if (monitor.isCanceled()) {
              return Status.OK_STATUS;
            }

            final RendererBuilder builder = createBuilder();
            builder.setScenario(finalScenario);
            builder.setRendererContext(finalContext);

            // The view is touched only on the UI thread, because this job runs in the background.
            Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                try {
                  view.setRendererBuilder(builder);
                } catch (Throwable t) {
                  logger.error("Failed to set renderer", t);
                }
              }
            });

            monitor.worked(1);
          } catch (Throwable t) {
            // Failures are only logged, and the job still returns OK.
            logger.error("Rendering failed", t);
          } finally {
            monitor.done();
          }

          return Status.OK_STATUS;
        }
      };

      // One job is scheduled per context.
      TaskManager.getInstance().scheduleJob(renderJob);
    }
  }

  public void renderWith(IViewPart view, Scenario scenario) {
  }

  /**
   * Sets the scenario instance to which this operation applies. This method should be
   * used to force rendering of a scenario by another object. If build from the GUI,
   * then this scenario instance will be set in the selectionChanged method.
   * 
   * @param scenario
   */
  public void setScenario(Scenario scenario) {
    this.scenario = scenario;
  } // end of setScenario()

  protected abstract RendererBuilder createBuilder();

  /**
   * Looks for an existing renderer view. If one is found, it is returned.
   * Otherwise, one is created and returned.
   * 
   * @param rc
   * @return live renderer view
   */
  private RendererView createView(RendererContext rc) {

    final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

    // Only logs the ids of open views, for debugging.
    final IViewReference[] views = window.getActivePage().getViewReferences();
    for (IViewReference viewReference : views) {
      logger.debug(viewReference.getId() + "-" + viewReference.getSecondaryId());
    }

    try {
      String viewId = getViewId(rc);
      IViewPart viewPart = getExistingView(rc);
      // An existing view with the same id is reused, so rendering the same context again does not
      // open a second view.
      if (viewPart == null) {
        logger.debug("Creating view...");
        viewPart = window.getActivePage().showView(RendererView.ID, viewId,
            IWorkbenchPage.VIEW_ACTIVATE);
      } else {
        logger.debug("Using existing view...");
      }

      if (viewPart instanceof RendererView) {
        return (RendererView)viewPart;
      } else {
        // A view of another type under this id gives null, which stops the render loop.
        return null;
      }

    } catch (Throwable t) {
      logger.error("Failed", t);
      return null;
    }
  }

  public boolean doesViewExist(RendererContext rc) {
    IViewPart lView = getExistingView(rc);
    if (lView != null) {
      return true;
    }
    return false;
  }

  private IViewPart getExistingView(RendererContext rc) {
    IViewReference viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getActivePage().findViewReference(RendererView.ID, getViewId(rc));
    if (viewPart == null) {
      return null;
    }

    // getView(true) restores the view part if it has not been instantiated yet.
    return viewPart.getView(true);
  }

  private String getViewId(RendererContext rc) {
    // Needs a non-null scenario. For example, renderer "map", scenario "Flood" and context "Map 1"
    // give "map-Flood-Map 1".
    return new StringBuilder().append(rendererName).append("-").append(scenario.getName())
        .append("-").append(rc.getName()).toString();
  }

  /**
   * An action to render a project can apply to either a Project or a Map. The
   * <code>selection</code> method
   * parameter will already have been force cast to an IStructuredSelection at time of
   * call.
   */
  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    IStructuredSelection structuredSelection = (IStructuredSelection)selection;
    Object selected = structuredSelection.getFirstElement();
    if (selected instanceof Scenario) {
      action.setEnabled(true);
      this.context = null;
      this.scenario = (Scenario)selected;
    } else if (selected instanceof RendererContext) {
      action.setEnabled(true);
      this.context = (RendererContext)selected;
      // The scenario is taken from the context, so view ids and realization use the context's
      // owner.
      this.scenario = this.context.getScenario();
    } else {
      action.setEnabled(false);
      // Any other selection disables the action and clears both fields, so run() does nothing.
      this.scenario = null;
      this.context = null;
    }
  }

}
