package ncsa.analysis.ui.views;

import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.builders.ButtonBarBuilder;
import ncsa.analysis.ui.builders.GraphNodeDetailsBuilder;
import ncsa.analysis.ui.builders.UseCaseGraphBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.IAnalysisPlaceholderView;
import ncsa.gis.ui.views.ScenarioBasedView;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IMemento;

/**
 * The analysis view coordinates a number of different dedicated builders to manage analysis views. 
 */
public class PrototypeAnalysisView extends ScenarioBasedView implements IAnalysisPlaceholderView {
	//TODO add some sort of use case controller to handle uses cases, scenarios, etc.. then have this call
	//	   that instead of directly calling Use Case objects.

	//TODO create a prototype-specific Toolbar builder to handle actions.
	//TODO BM actions don't really seem to originate in this class, other than maybe delegating to
	//          use case. Forwarding these down as methods is ugly, among other things. 
	//TODO cut these next two onto the use case instead. create events, have stuff listen for them.
	//TODO BM Think about refactoring this so that we have three Views: analysis views, prototype view, and a 
	//          concrete prototype view.

	public static final String SETTING_SHOW_PARAMETERS = "show-parameters";

	public static final String SETTING_ADVANCED_VIEW = "advanced-view";

	public static final String ID = PrototypeAnalysisView.class.getName();

	/** Core use case for the view. Wraps analysis description, scenario, and settings */
	private UseCase useCase;

	private UseCaseGraphBuilder graphBuilder;

	private ButtonBarBuilder buttonBarBuilder;

	private GraphNodeDetailsBuilder detailsBuilder;

	private Observer observer = new MyObserver();

	/** Constructor. Does nothing */
	public PrototypeAnalysisView() {
	}

	/** Dispose of all of the components added. */
	@Override
	public void dispose() {
		// Requires createPartControl to have run.
		graphBuilder.dispose();
		buttonBarBuilder.dispose();
		detailsBuilder.dispose();
		if (useCase != null) {
			useCase.deleteObserver(observer);
		}
		super.dispose();
	}

	/**
	 * Builds communication framework to connect user input to execution details.
	 * 
	 * @see ncsa.gis.ui.views.ScenarioBasedView#createPartControl(Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {

		//TODO BM not sure if background really belongs here.
		final Composite mainContainer = EclipseUtils.createFormishContainer(parent, 1);
		mainContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		//TODO BM find some way to encapsulate all of this layout junk out of this class.
		mainContainer.setLayout(new FormLayout());

		final Sash sash = new Sash(mainContainer, SWT.HORIZONTAL | SWT.BORDER);
		sash.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		final FormData sashData = new FormData();
		sashData.left = new FormAttachment(0, 0);
		sashData.right = new FormAttachment(100, 0);
		// Graph pane starts with the top 30% of the height; details take the rest.
		sashData.top = new FormAttachment(30, 0);
		sash.setLayoutData(sashData);
		// Dragging pins the sash to an absolute pixel offset from the top and relays out both
		// panes.
		sash.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				((FormData) sash.getLayoutData()).top = new FormAttachment(0, e.y);
				sash.getParent().layout();
			}
		});

		// Create a composite to contain graph.
		final FormData graphData = new FormData();
		graphData.left = new FormAttachment(0, 0);
		graphData.right = new FormAttachment(100, 0);
		graphData.top = new FormAttachment(0, 0);
		graphData.bottom = new FormAttachment(sash, 0);
		final Composite graphHolder = EclipseUtils.createFormishContainer(mainContainer, 1, true, SWT.BORDER);
		graphHolder.setLayoutData(graphData);
		graphHolder.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		// Create a composite to contain analysis details.
		final FormData detailData = new FormData();
		detailData.left = new FormAttachment(0, 0);
		detailData.right = new FormAttachment(100, 0);
		detailData.top = new FormAttachment(sash, 0);
		detailData.bottom = new FormAttachment(100, 0);
		final Composite analysisDetailHolder = EclipseUtils.createFormishContainer(mainContainer, 1);
		analysisDetailHolder.setLayoutData(detailData);
		analysisDetailHolder.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		// Create and compose graph using the various builders.
		graphBuilder = new UseCaseGraphBuilder(this, useCase);
		detailsBuilder = new GraphNodeDetailsBuilder(this);
		buttonBarBuilder = new ButtonBarBuilder();

		graphBuilder.build(graphHolder);
		buttonBarBuilder.build(graphHolder);
		detailsBuilder.build(analysisDetailHolder);

		// Moving or resizing the graph pane refreshes the use case so the graph follows the new
		// bounds.
		graphHolder.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
				refreshGraph();
			}
			public void controlResized(ControlEvent e) {
				refreshGraph();
			}
		});
	}
	
	/**
	 * Set the use case for the view and refresh it.
	 * 
	 * @param uc
	 *            the underlying use case
	 */
	public void setUseCase(UseCase uc) {
		// A use case without a scenario is named with the imported label.
		Scenario s = uc.getScenario();
		String name;
		if (s == null) {
			name = Messages.getString("PrototypeAnalysisView.imported");
		} else {
			name = s.getName();
		}
		initUseCase(uc, name, null);
		refreshAll();
		graphBuilder.refresh();
	}

	/**
	 * Requires createPartControl to have run, since initUseCase uses the builders. Defaults are
	 * loaded last, once the analysis node exists.
	 */
	public void setInitialAnalysisDescription(AnalysisDescription analysis, Scenario scenario) {
		if (useCase != null) {
			useCase.deleteObserver(observer);
		}
		useCase = new UseCase();
		initUseCase(useCase, analysis.getFriendlyName(), scenario);
		useCase.setScenario(scenario);
		useCase.addAnalysisNode(analysis); //TODO BM remove this later
		useCase.loadDefaults();
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Has different views available.
	 */
	public void setAdvanced(boolean advanced) {
		// graphBuilder must exist. The setting is kept on the use case so refreshActions can
		// restore it.
		graphBuilder.setAdvanced(advanced);
		if (useCase != null) {
			useCase.setSetting(SETTING_ADVANCED_VIEW, Boolean.toString(advanced));
		}
	}

	/**
	 * Has different views available.
	 */
	public void setShowParameters(boolean show) {
		graphBuilder.setShowParameters(show);
		if (useCase != null) {
			useCase.setSetting(SETTING_SHOW_PARAMETERS, Boolean.toString(show));
		}
	}

	public void setScenario(Scenario scenario) {
		useCase.setScenario(scenario);
	}

	public UseCase getUseCase() {
		return useCase;
	}

	/**
	 * Part of IAnalysisPlaceholderView implementation.
	 * 
	 * @see ncsa.gis.ui.types.IAnalysisPlaceholderView#getAnalysisPlaceholder()
	 */
	public IAnalysisPlaceholder getAnalysisPlaceholder() {
		return useCase;
	}

	@Override
	public void saveState(IMemento mem) {
		super.saveState(mem);
		// The view is hidden when its state is saved as the workbench closes, not when the
		// workbench saves its state from time to time while the user works in it.
		if (getViewSite().getWorkbenchWindow().getWorkbench().isClosing()) {
			getViewSite().getWorkbenchWindow().getActivePage().hideView(this);
		}
	}

	/**
	 * Refresh the diagram and analysis details view. This is useful when the use case and/or parameter view needs to
	 * be reloaded.
	 */
	public void refreshAll() { //TODO BM can't call this refresh, since that confuses the scenario refresh.
		refreshGraph();
		refreshDetails();
	}

	public void refreshGraph() {
		if (useCase != null) {
			useCase.refresh();
		}
	}

	/**
	 * Reapplies stored settings to the toolbar toggles, matched by action id; a missing setting
	 * leaves the toggle unchanged. Boolean.parseBoolean treats any value other than "true",
	 * ignoring case, as false.
	 */
	private void refreshActions() {
		// Refresh actions based on stored settings.
		final String advanced = useCase.getSetting(SETTING_ADVANCED_VIEW);
		final String showParameters = useCase.getSetting(SETTING_SHOW_PARAMETERS); //TODO cycle this through the stored actions. ugly as the rest of the specialized action init.
		final IContributionItem[] items = getViewSite().getActionBars().getToolBarManager().getItems();
		for (IContributionItem item : items) {
			if (item.isSeparator()) {
				continue;
			}
			if (item instanceof ActionContributionItem) {
				final ActionContributionItem act = (ActionContributionItem) item;
				if (act.getId().equals("ncsa.analysis.ui.actions.ToggleAdvancedAction") && advanced != null) {
					try {
						boolean value = Boolean.parseBoolean(advanced);
						act.getAction().setChecked(value);
						// setAdvanced also writes the value back into the use case settings.
						setAdvanced(value);
					} catch (NumberFormatException e) {
						// Ignore and just don't reload setting.
					}
				}
				if (act.getId().equals("ncsa.analysis.ui.actions.ToggleViewParametersAction") && showParameters != null) {
					try {
						boolean value = Boolean.parseBoolean(showParameters);
						act.getAction().setChecked(value);
						setShowParameters(value);
					} catch (NumberFormatException e) {
						// Ignore and just don't reload setting.
					}
				}

			}
		}

	}

	public void refreshDetails() { //TODO BM do we have to fire the event + listener structure all the way down? seems ugly.
		detailsBuilder.refresh();
	}

	private void initUseCase(UseCase useCase, String baseName, Scenario scenario) {
		// Set up view and actions based on stored user preferences.
		if (this.useCase != null) {
			this.useCase.deleteObserver(observer);
		}
		this.useCase = useCase;

		// The same observer instance is used for every use case; java.util.Observable ignores
		// adding one observer twice.
		useCase.addObserver(observer);
		graphBuilder.setUseCase(useCase);
		graphBuilder.setInput(useCase);
		buttonBarBuilder.setUseCase(useCase); //TODO BM would generalize this out into an abstract class of builders that take a use case.
		String name = baseName;
		// Part name is the given name followed by the scenario name in parentheses, e.g. "Flood"
		// and "Base" give "Flood (Base)"; without a scenario name the first part stands alone.
		if (scenario != null && scenario.getName() != null) {
			name += " (" + scenario.getName() + ")";
		}
		setPartName(name);
		// Runs after this.useCase is assigned, since it reads settings from it.
		refreshActions();
	}

	private class MyObserver implements Observer {

		/**
		 * Receive an event to update the graph.
		 * 
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		public void update(Observable o, Object arg) {
			// Only graph-change events redraw the graph; other notifications are ignored here.
			if ("GRAPH_CHANGED".equals(arg)) {
				graphBuilder.refresh();
			}
		}
	}
}
