package ncsa.gis.ui.views;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.actions.RepositoryManagerDelete;
import ncsa.gis.ui.dnd.DatasetPropertiesTransfer;
import ncsa.gis.ui.providers.CatalogContentProvider;
import ncsa.gis.ui.providers.LocationNode;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.util.SchemaUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Catalog view showing a tree listing of the catalog and container structure.
 */
public class CatalogTreeView extends ManagerView implements DragSourceListener
{
	/**
	 * The id is the class name, so renaming or moving the class changes the view id.
	 */
	public static final String ID = CatalogTreeView.class.getName();

	/**
	 * Resetting the input to the manager makes the content provider rebuild the whole tree from
	 * the current repositories.
	 */
	protected void handleRefresh()
	{
		viewer.setInput(RepositoryManager.getInstance());
	}

	/**
	 * Selections need no handling here; the base class still clears the selected member when the
	 * selection becomes empty.
	 */
	protected void handleSelectionChanged(IStructuredSelection selection)
	{
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	protected void internalCreatePartControl(Composite parent)
	{
		// Create view and setup grid.
		TreeViewer treeViewer = new TreeViewer(parent);
		treeViewer.getTree().setHeaderVisible(true);

		// Create providers.
		treeViewer.setContentProvider(new CatalogContentProvider(true));
		treeViewer.setLabelProvider(new MyLabelProvider());

		// Create columns.
		TreeColumn nameCol = new TreeColumn(treeViewer.getTree(), SWT.LEFT);
		// Columns are indexed in creation order: 0 is the name and 1 the type, matching
		// MyLabelProvider.getColumnText.
		nameCol.setText(Messages.getString("CatalogTreeView.name")); //$NON-NLS-1$
		nameCol.setWidth(300);

		TreeColumn typeCol = new TreeColumn(treeViewer.getTree(), SWT.LEFT);
		typeCol.setText(Messages.getString("CatalogTreeView.type")); //$NON-NLS-1$
		typeCol.setWidth(200);

		// Set input.
		treeViewer.setInput(RepositoryManager.getInstance());
		getSite().setSelectionProvider(treeViewer);

		// Setup actions.
		getViewSite()
				.getActionBars()
				.setGlobalActionHandler(
						ActionFactory.DELETE.getId(),
						ActionUtils.newDelegateAction(new RepositoryManagerDelete(),
								this));

		// The viewer must be assigned before hookDragAndDrop, which attaches the drag source to
		// viewer.getControl(), and before the base class registers it as selection provider.
		this.viewer = treeViewer;

		// Add support for drag and drop.
		hookDragAndDrop();
	}

	/**
	 * Adds drag and drop support to the tree viewer.
	 */
	private void hookDragAndDrop()
	{
		// Both copy and move are offered. After a move this view removes nothing, since
		// dragFinished is empty.
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
		DragSource source = new DragSource(viewer.getControl(), ops);
		source.setTransfer(new Transfer[] { DatasetPropertiesTransfer.getInstance() });
		source.addDragListener(this);
	}

	/**
	 * Retrieves the selection object for this provider.
	 * 
	 * @return ISelection The selection object for the provider.
	 */
	public ISelection getSelected()
	{
		return viewer.getSelection();
	}

	/**
	 * Provides an implementation of the {@link DragSourceListener} interface.
	 * 
	 * @param event
	 *            The DragSourceEvent.
	 */
	public void dragStart(DragSourceEvent event)
	{
		// Cancels the drag when nothing is selected.
		event.doit = !viewer.getSelection().isEmpty();
	}

	/**
	 * Provides an implementation of the {@link DragSourceListener} interface.
	 * 
	 * @param event
	 *            The DragSourceEvent.
	 */
	public void dragSetData(DragSourceEvent event)
	{
		// Data is filled only when the drop target asks for the dataset transfer type.
		if (DatasetPropertiesTransfer.getInstance().isSupportedType(event.dataType))
		{
			List<DatasetProperties> selection = new LinkedList<DatasetProperties>();
			for (Iterator iterator = ((IStructuredSelection) viewer.getSelection()).iterator(); iterator
					.hasNext();)
			{
				Object selectedObj = iterator.next();
				// Folders and repositories in the tree carry no dataset to transfer.
				if (!(selectedObj instanceof DatasetProperties))
					continue;
				DatasetProperties data = (DatasetProperties) selectedObj;
				selection.add(data);
			}

			// Set the array of datasets as DatasetPropertiesTransfer list as the
			// transfer data object for this event. This is the data for retrieval by
			// drop targets to make decisions.
			DatasetProperties[] transferProps = new DatasetProperties[selection.size()];
			// A selection holding only folders or repositories still starts a drag, but it yields
			// an empty array.
			event.data = selection.toArray(transferProps);
		}
	}

	/**
	 * Called when a drag has finished; nothing to clean up.
	 * 
	 * @param event
	 *            The <code>DragSourceEvent</code> dealing with a drag finished callback.
	 */
	public void dragFinished(DragSourceEvent event)
	{
	}

	/**
	 * Label provider for the catalog. Gives a visual representation of repositories,
	 * folders and datasets.
	 */
	private class MyLabelProvider extends TableLabelAdapter
	{
		/**
		 * Retrieves the image for each column of the row.
		 * 
		 * @param element
		 *            The element being rendered in this row.
		 * @param columnIndex
		 *            The current column being renderer.
		 * @return The image for the element in the current column.
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			// Only the name column shows an icon.
			if (columnIndex == 0)
			{
				return getImage(element);
			}

			return null;
		}

		/**
		 * Retrieves the column text for the table.
		 * 
		 * @param element
		 *            The element being rendered in this row.
		 * @param columnIndex
		 *            The current column being renderer.
		 * @return The text for the element in the current column.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			// Column 1 shows the schema name for datasets only; folders and repositories leave it
			// blank.
			if (columnIndex == 0)
			{
				return getText(element);
			}
			else if (element instanceof DatasetProperties)
			{
				DatasetProperties dataset = (DatasetProperties) element;
				switch (columnIndex)
				{
					case 1:
					{
						return SchemaUtils.getDescriptorForId(dataset.getTypeId()).getName();
					}
				}
			}

			return null;
		}

		/**
		 * Tree and table item text.
		 * 
		 * @param element
		 *            The element representing the tree item.
		 * @return The text to display for the element.
		 */
		public String getText(Object element)
		{
			// Location nodes show their short name.
			if (element instanceof LocationNode)
			{
				return ((LocationNode) element).getShortName();
			}
			else if (element instanceof DatasetProperties)
			{
				return ((DatasetProperties) element).getName();
			}

			return element.toString();
		}

		/**
		 * Tree and table item image.
		 * 
		 * @param element
		 *            The element representing the tree item.
		 * @return The image representing the element.
		 */
		public Image getImage(Object element)
		{
			// Anything that is neither a repository nor a dataset, such as a location node, gets
			// the folder icon.
			if (element instanceof Repository)
			{
				Repository rep = (Repository) element;

				// A disabled repository shows the offline icon even when it is writable. An
				// enabled read-only one shows the locked icon.
				if (rep.isDisabled())
					return UIPlugin.getDefault().getImageRegistry().get(
							"repository-offline.gif"); //$NON-NLS-1$
				else if (rep.isWritable())
					return UIPlugin.getDefault().getImageRegistry().get("repository.gif"); //$NON-NLS-1$
				else
					return UIPlugin.getDefault().getImageRegistry().get(
							"repository-locked.gif"); //$NON-NLS-1$
			}
			else if (element instanceof DatasetProperties)
				return UIPlugin.getDefault().getImageRegistry().get("document.png"); //$NON-NLS-1$
			else
				return UIPlugin.getDefault().getImageRegistry().get("folder.gif"); //$NON-NLS-1$
		}
	}
}
