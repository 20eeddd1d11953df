package ncsa.gis.ui.tasks;

import ncsa.gis.Member;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.RendererState;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.Task;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.builders.RendererBuilder;
import ncsa.gis.ui.types.ViewRecycler;
import ncsa.gis.ui.views.RendererView;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Renders the passed in scenario. Can be run directly
 * as a task, or may need to wait for the scenario to load.
 * 
 * In the case of the latter situation, we wait until
 * the Scenario becomes realized through using a 
 * {@link MemberChangedListener}, and then we render it.
 * 
 *
 */
public class RenderScenarioTask implements Task {
	private final Logger logger = Logger.getLogger(getClass());

	/*
	 * This class does the rendering, so it can be a 
	 * MemberChangedListener.
	 */
	private class ScenarioRenderer implements MemberChangedListener {
		/**
		 * Guards against rendering twice when several change events arrive after the scenario is
		 * realized.
		 */
		private boolean done = false;
		
		@Override
		public void changed(Member m) {
			// make sure it's realized before we proceed
			// and we don't want to close the listener until it's done
			if (scenario.isRealized() && !done) {
				done = true;
				render();
			}
		}
		
		/**
		 * Uses the monitor stored by execute. monitor.done runs on every path, including
		 * cancellation and failure.
		 */
		public void render() {
			try {
				if (monitor.isCanceled())
					return;
				

				// set the scenario
				builder.setScenario(scenario);
				builder.setRendererContext(context);

				// View creation has to run on the UI thread. asyncExec returns before it runs, so
				// view can still be null after render returns.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							view = createView(win);
							view.setRendererBuilder(builder);
						} catch (Throwable t) {
							logger.error("Failed to set renderer", t);
						}

					}
				});
				// One of the two units begun in execute; done in the finally block closes the
				// rest.
				monitor.worked(1);
			} catch (Throwable t) {
				logger.error("Rendering failed", t);
			} finally {
				monitor.done();
			}
		}

	};

	// the renderer
	private ScenarioRenderer renderer = new ScenarioRenderer();
	
	// the scenario
	private Scenario scenario;
	
	private RendererBuilder builder;
	
	// this is the view that gets rendered
	private RendererView view;
	
	// keep a reference to this handy
	private IProgressMonitor monitor;
	
	private RendererContext context;
	
	// the workbench window to display the new view in
	private IWorkbenchWindow win;
	
	/**
	 * initBuilder reads scenario, so scenario must be assigned before it is called.
	 */
	public RenderScenarioTask(Scenario s, IWorkbenchWindow win) {
		this.scenario = s;
		this.context = s.getRendererContext();
		this.builder = null;
		this.initBuilder();
		this.win = win;
	}
	
	public RenderScenarioTask(Scenario s, IWorkbenchWindow win, RendererContext context) {
		this.scenario = s;
		this.context = context;
		this.builder = null;
		this.initBuilder();
		this.win = win;
	}
	
	/**
	 * Returns the listener that handles actually rendering the scenario
	 * If it's already done, your listener should throw it.
	 * 
	 * @return the rendering listener
	 */
	public MemberChangedListener getRendererListener() {
		return this.renderer;
	}

	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {
		if (scenario == null)
			return;
		
		monitor.beginTask(Messages.getString("RenderScenarioTask.renderingScenario"), 2);
		this.monitor = monitor;
		
		renderer.render();
	}
	
	/**
	 * Returns the found RendererView, if it exists
	 * @return the found RendererView
	 */
	public RendererView findView() {
		if (view == null)
			return null;
		
		// only return it if the builder exists
		if (view.getRendererBuilder() == null) {
			// A view without a builder means rendering did not finish, so this task is relaunched
			// as a job. The caller gets null and has to look again later.
			TaskManager.getInstance().launchJobFrom(this,
						Messages.getString("RenderScenarioTask.renderingScenario"));
			
			return null;
		}
		
		return view;
	}
	
	/** Show view in current page */
	private RendererView createView(IWorkbenchWindow window) {
		// get the name
		String rendererName = builder.getRendererName();
		
		try {			
			// see if this is the sort of beast we're supposed to recycle
			String secondaryID = rendererName + "-" + scenario.getName() +
				"-" + context.getName();
			
			IViewPart vp = ViewRecycler.getInstance().showView(window, RendererView.ID, secondaryID);
			
			if (vp instanceof RendererView) {
				return (RendererView)vp;
			}
			return null;
		}
		catch (Throwable t) {
			logger.error("Failed in createView", t);
			return null;
		}
	}
	
	/**
	 * Initializes the builder variable
	 */
	private void initBuilder() {
		// get the defaultRenderer
		String defaultRender = UIPlugin.getDefault().getPreferenceStore().getString("defaultRendererPreference");

		// see if this exists
		BaseDescriptor[] renderers = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.ui.gisRenderers");

		BaseDescriptor chosenRenderer = null;

		// look through for a match
		// this should always happen
		for (BaseDescriptor bd : renderers) {
			// No break, so if several renderers share the preferred name, the last one wins.
			if (bd.getName().equals(defaultRender)) {
				chosenRenderer = bd;
			}
		}

		// see if there's an override scenarioState
		String rendererId = null;

		// grab the renderer id
		if (chosenRenderer != null)
			rendererId = chosenRenderer.getId();

		// rendererId is null when the preferred renderer is not registered.
		ncsa.gis.types.RendererState returnState = scenario.getRendererState(rendererId);
		
		// set the selected chosen renderer manually
		if (returnState != null) {
			// A renderer recorded in the scenario state takes precedence over the preference
			// default.
			try {
				BaseDescriptor scenarioRenderer
					= BaseDescriptorHelper.getDescriptorById(returnState.getRendererId(), "ncsa.gis.ui.gisRenderers", BaseDescriptor.class);

				builder = (RendererBuilder) BaseDescriptorHelper.createNew(scenarioRenderer.getTag(), "ncsa.gis.ui.gisRenderers");
			} catch (UnknownExtensionException e2) {
				// simply fall through
				logger.warn("can't find specified renderer: " + returnState.getRendererId(), e2);
			} 
		}
		
		// if the builder isn't set, create a new one from the default
		if (this.builder == null) {
			// Falls back to the preferred renderer. If neither is found, builder stays null.
			try {
				if (chosenRenderer != null)
					builder = (RendererBuilder) BaseDescriptorHelper.createNew(chosenRenderer.getTag(), "ncsa.gis.ui.gisRenderers");

				// this should never happen
				else
					logger.error("could not find a renderer -- default is not found...");
			} catch (UnknownExtensionException e1) {
				// well no I guess this is a bust
				logger.error("could not find a renderer", e1);
			}
		}
	}

}
