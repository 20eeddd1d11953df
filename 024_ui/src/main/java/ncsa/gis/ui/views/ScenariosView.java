package ncsa.gis.ui.views;

import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.Member;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.actions.PasteDatasetAction;
import ncsa.gis.ui.actions.RenameScenarioObjectAction;
import ncsa.gis.ui.actions.ScenarioManagerDelete;
import ncsa.gis.ui.dnd.DatasetPropertiesTransfer;
import ncsa.gis.ui.preferences.PreferenceConstants;
import ncsa.gis.ui.providers.ScenarioManagerContentProvider;
import ncsa.gis.ui.providers.ScenarioManagerLabelProvider;
import ncsa.gis.ui.tasks.RenderScenarioTask;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.ui.util.DNDUtils;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Shows the scenarios of the scenario manager as a tree: each scenario holds its region of
 * interest, its maps and their layers (with legends), its datasets by type and its analyses.
 * Expanding a scenario that is not loaded yet loads it. Datasets dropped or pasted on the tree are
 * added to the scenario they are dropped on (or the selected one).
 */
public class ScenariosView extends ManagerView {

	public static final String ID = ScenariosView.class.getName();

	private static final Logger log = Logger.getLogger(ScenariosView.class);

	/** The scenario of the current selection: the selected scenario or the one holding the item. */
	private Scenario selectedScenario;

	private Clipboard clipboard;

	private final MemberChangedListener managerListener = new MemberChangedListener() {
		public void changed(Member m) {
			refresh();
		}
	};

	public ScenariosView() {
		manager = ScenarioManager.getScenarioManager();
		manager.addChangedListener(managerListener);
	}

	/**
	 * Loads the scenario in the background; when the "render on open" preference is set, its map
	 * is shown once it is loaded.
	 */
	public static void openScenario(Scenario scenario) {
		boolean render = UIPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.P_RENDER_ON_OPEN);
		openScenario(scenario, render);
	}

	/**
	 * Loads the scenario in the background unless it is loaded or loading; with render, its map
	 * is then opened in a map view through the default renderer.
	 */
	public static void openScenario(final Scenario scenario, boolean render) {
		if (render) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			final RenderScenarioTask task = new RenderScenarioTask(scenario, window);
			if (scenario.isRealized()) {
				TaskManager.getInstance().launchJobFrom(task, Messages.getString("ScenariosView.rendering")); //$NON-NLS-1$
			} else {
				scenario.addChangedListener(new MemberChangedListener() {
					private boolean done = false;

					public void changed(Member m) {
						if (done || !scenario.isRealized())
							return;
						done = true;
						TaskManager.getInstance().launchJobFrom(task, Messages.getString("ScenariosView.rendering")); //$NON-NLS-1$
						// Removed later: the scenario is still notifying its listeners.
						final MemberChangedListener self = this;
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								scenario.removeChangedListener(self);
							}
						});
					}
				});
			}
		}
		if (!scenario.isRealized() && !scenario.isRealizing())
			scenario.realize();
	}

	protected void internalCreatePartControl(Composite parent) {
		TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.setContentProvider(createContentProvider(parent));
		treeViewer.setLabelProvider(new DecoratingLabelProvider(createLabelProvider(), PlatformUI.getWorkbench()
				.getDecoratorManager().getLabelDecorator()));
		treeViewer.setInput(ScenarioManager.getScenarioManager());
		this.viewer = treeViewer;

		clipboard = new Clipboard(parent.getDisplay());
		hookDrop(treeViewer);

		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), ActionUtils.newDelegateAction(new ScenarioManagerDelete(),
				this));
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), ActionUtils.newDelegateAction(new PasteDatasetAction(), this));
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), ActionUtils.newMethodCallAction(this, "copySelectedDataset")); //$NON-NLS-1$
		bars.setGlobalActionHandler(ActionFactory.RENAME.getId(), new RenameScenarioObjectAction(this, treeViewer, Messages
				.getString("ScenariosView.rename"))); //$NON-NLS-1$
	}

	/**
	 * The tree's content; subclasses may show scenarios their own way.
	 */
	protected ITreeContentProvider createContentProvider(Composite parent) {
		return new ScenarioManagerContentProvider(parent);
	}

	protected ILabelProvider createLabelProvider() {
		return new ScenarioManagerLabelProvider();
	}

	private void hookDrop(final TreeViewer treeViewer) {
		DropTarget target = new DropTarget(treeViewer.getControl(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { DatasetPropertiesTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE)
					event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				Scenario scenario = null;
				if (event.item instanceof TreeItem)
					scenario = findScenario((TreeItem) event.item);
				if (scenario == null)
					scenario = getSelectedScenario();
				if (scenario == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				Shell shell = getSite().getShell();
				List<Dataset> datasets = DNDUtils.getDatasetsFromProperties(shell, event);
				for (Dataset dataset : datasets) {
					try {
						UIUtils.addDatasetToScenario(shell, scenario, dataset);
					} catch (DatasetAdditionException e) {
						log.error("Could not add dropped dataset", e); //$NON-NLS-1$
					}
				}
				refresh();
			}
		});
	}

	/**
	 * The scenario at the root of the tree item's branch.
	 */
	private Scenario findScenario(TreeItem item) {
		while (item.getParentItem() != null)
			item = item.getParentItem();
		Object data = item.getData();
		return data instanceof Scenario ? (Scenario) data : null;
	}

	protected void handleSelectionChanged(IStructuredSelection selection) {
		Scenario scenario = null;
		if (selection instanceof ITreeSelection && ((ITreeSelection) selection).getPaths().length > 0) {
			TreePath path = ((ITreeSelection) selection).getPaths()[0];
			if (path.getFirstSegment() instanceof Scenario)
				scenario = (Scenario) path.getFirstSegment();
		}
		if (scenario == null && selection.getFirstElement() instanceof Scenario)
			scenario = (Scenario) selection.getFirstElement();
		if (scenario == null && selection.getFirstElement() instanceof GISMapLayer)
			scenario = ((GISMapLayer) selection.getFirstElement()).getScenario();
		if (scenario != null) {
			selectedScenario = scenario;
			ScenarioManager.getScenarioManager().setSelectedScenario(scenario);
			if (selection.getFirstElement() instanceof Dataset)
				scenario.setSelectedDataset((Dataset) selection.getFirstElement());
		}
	}

	protected void handleRefresh() {
	}

	public TreeViewer getViewer() {
		return (TreeViewer) viewer;
	}

	public Scenario getSelectedScenario() {
		return selectedScenario;
	}

	/**
	 * Selects the scenario in the tree and makes it the manager's selected scenario; null clears
	 * both.
	 */
	public void setSelectedScenario(Scenario scenario) {
		selectedScenario = scenario;
		ScenarioManager.getScenarioManager().setSelectedScenario(scenario);
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		if (scenario == null)
			viewer.setSelection(StructuredSelection.EMPTY);
		else
			viewer.setSelection(new StructuredSelection(scenario), true);
	}

	/**
	 * Selects the map layer in the tree, for example after it was moved.
	 */
	public void setSelectedLayer(GISMapLayer layer) {
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		viewer.setSelection(new StructuredSelection(layer), true);
	}

	public void collapseSelectedScenario() {
		if (selectedScenario != null)
			getViewer().collapseToLevel(selectedScenario, TreeViewer.ALL_LEVELS);
	}

	/**
	 * Puts the selected dataset (or the dataset of the selected layer) on the clipboard, to be
	 * pasted into another scenario.
	 */
	public void copySelectedDataset() {
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (selected instanceof GISMapLayer)
			selected = ((GISMapLayer) selected).getDataset();
		if (!(selected instanceof Dataset))
			return;
		try {
			DatasetProperties props = DatasetUtils.createPropertiesFromDataset((Dataset) selected);
			clipboard.setContents(new Object[] { new DatasetProperties[] { props } }, new Transfer[] { DatasetPropertiesTransfer
					.getInstance() });
		} catch (DatasetCreationException e) {
			log.error("Could not copy dataset", e); //$NON-NLS-1$
		}
	}

	/**
	 * Adds the datasets on the clipboard to the selected scenario.
	 */
	public void pasteDataset() {
		Scenario scenario = getSelectedScenario();
		if (scenario == null)
			return;
		DatasetProperties[] pasted = DNDUtils.getProperties(clipboard.getContents(DatasetPropertiesTransfer.getInstance()));
		Shell shell = getSite().getShell();
		for (DatasetProperties props : pasted) {
			try {
				Dataset dataset = UIUtils.loadDataset(shell, scenario, props.getDatasetUniqueId());
				UIUtils.addDatasetToScenario(shell, scenario, dataset);
			} catch (DatasetCreationException e) {
				log.error("Could not load pasted dataset", e); //$NON-NLS-1$
			} catch (DatasetAdditionException e) {
				log.error("Could not add pasted dataset", e); //$NON-NLS-1$
			}
		}
		refresh();
	}

	public void dispose() {
		manager.removeChangedListener(managerListener);
		if (clipboard != null)
			clipboard.dispose();
		super.dispose();
	}
}
