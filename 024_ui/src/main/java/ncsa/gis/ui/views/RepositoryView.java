/*
 * Shows the repository manager's contents in a tree and keeps the tree current. The constructor
 * takes the repository manager singleton and registers a listener that refreshes the view on each
 * change; dispose removes that same listener. internalCreatePartControl builds the tree over that
 * manager and wires dragging, double-click handling and the Delete action.
 */
package ncsa.gis.ui.views;

import ncsa.gis.Member;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.actions.RepositoryManagerDelete;
import ncsa.gis.ui.dnd.DatasetPropertiesDragSource;
import ncsa.gis.ui.listeners.PopupMenuActionOnDoubleClickListener;
import ncsa.gis.ui.listeners.TreeOpenDoubleClickListener;
import ncsa.gis.ui.providers.RepositoryLabelProvider;
import ncsa.gis.ui.providers.RepositoryManagerContentProvider;
import ncsa.gis.ui.util.ActionUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Shows the repositories of the repository manager, their dataset categories and types, and the
 * datasets of each type. Datasets can be dragged onto a scenario; double-clicking one adds it to
 * the selected scenario.
 */
public class RepositoryView extends ManagerView {

	public static final String ID = RepositoryView.class.getName();

	/** Id of the popup action that adds a repository dataset to the selected scenario. */
	public static final String LOAD_DATASET_ACTION_ID = "ncsa.gis.ui.actions.LoadDataset"; //$NON-NLS-1$

	/**
	 * Held in a field so that dispose can remove the very instance the constructor added.
	 */
	private final MemberChangedListener managerListener = new MemberChangedListener() {
		public void changed(Member m) {
			refresh();
		}
	};

	/**
	 * The manager field is inherited, so the base view works on the repository manager.
	 */
	public RepositoryView() {
		manager = RepositoryManager.getInstance();
		manager.addChangedListener(managerListener);
	}

	protected void internalCreatePartControl(Composite parent) {
		TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		RepositoryManagerContentProvider contentProvider = new RepositoryManagerContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new RepositoryLabelProvider());
		treeViewer.setInput(RepositoryManager.getInstance());
		this.viewer = treeViewer;

		// Created only for its effect on the viewer; the reference is not kept.
		new DatasetPropertiesDragSource(this, treeViewer);
		// Both listeners get every double-click; the second passes DatasetProperties.class along
		// with the action id.
		treeViewer.addDoubleClickListener(new TreeOpenDoubleClickListener(contentProvider, treeViewer));
		treeViewer.addDoubleClickListener(new PopupMenuActionOnDoubleClickListener(LOAD_DATASET_ACTION_ID,
				DatasetProperties.class));

		// The workbench Delete command on this view runs RepositoryManagerDelete on the current
		// selection.
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(),
				ActionUtils.newDelegateAction(new RepositoryManagerDelete(), this));
	}

	/**
	 * Viewer is assigned only in internalCreatePartControl, so this needs the part control built
	 * first.
	 */
	public ISelection getSelected() {
		return viewer.getSelection();
	}

	protected void handleSelectionChanged(IStructuredSelection selection) {
	}

	protected void handleRefresh() {
	}

	public void dispose() {
		manager.removeChangedListener(managerListener);
		super.dispose();
	}
}
