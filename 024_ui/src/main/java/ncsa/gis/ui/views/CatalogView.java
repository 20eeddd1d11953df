package ncsa.gis.ui.views;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.gis.Member;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.dnd.DatasetPropertiesTransfer;
import ncsa.gis.ui.providers.CatalogContentProvider;
import ncsa.gis.util.LocationUtils;
import ncsa.gis.util.SchemaUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Eclipse view that shows the GIS repository catalog. Content provider used is the
 * {@link CatalogContentProvider}.
 */
public class CatalogView extends ManagerView implements DragSourceListener
{
	/**
	 * The id is the class name, so renaming or moving the class changes the view id.
	 */
	public static final String ID = CatalogView.class.getName();

	/**
	 * Every member change reported by the repository manager reloads the whole table through
	 * refresh, on the UI thread, while the view is open.
	 */
	private final MemberChangedListener managerListener = new MemberChangedListener()
	{
		public void changed(Member m)
		{
			refresh();
		}
	};

	public CatalogView()
	{
		RepositoryManager.getInstance().addChangedListener(managerListener);
	}

	@Override
	public void dispose()
	{
		RepositoryManager.getInstance().removeChangedListener(managerListener);
		super.dispose();
	}

	@Override
	protected void handleRefresh()
	{
		// Resetting the input makes the content provider rebuild all rows from the current
		// repositories.
		viewer.setInput(RepositoryManager.getInstance());
	}

	@Override
	protected void handleSelectionChanged(IStructuredSelection selection)
	{
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	protected void internalCreatePartControl(Composite parent)
	{
		// Create and build table.
		TableViewer tableViewer = new TableViewer(parent);
		tableViewer.getTable().setHeaderVisible(true);

		// Create providers.
		tableViewer.setContentProvider(new CatalogContentProvider(false));
		tableViewer.setLabelProvider(new MyLabelProvider());

		// Create columns.
		TableColumn nameCol = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		// Columns are indexed in creation order: 0 is the name, 1 the type and 2 the location,
		// matching MyLabelProvider.getColumnText.
		nameCol.setText(Messages.getString("CatalogView.name")); //$NON-NLS-1$
		nameCol.setWidth(50);

		TableColumn typeCol = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		typeCol.setText(Messages.getString("CatalogView.type")); //$NON-NLS-1$
		typeCol.setWidth(200);

		TableColumn locationCol = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		locationCol.setText(Messages.getString("CatalogView.location")); //$NON-NLS-1$
		locationCol.setWidth(300);

		// Set input.
		tableViewer.setInput(RepositoryManager.getInstance());
		getSite().setSelectionProvider(tableViewer);

		// The viewer must be assigned before hookDragAndDrop, which attaches the drag source to
		// viewer.getControl().
		this.viewer = tableViewer;

		// Add support for drag and drop.
		hookDragAndDrop();
	}

	/**
	 * Adds drag and drop support to the table viewer.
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
				// Every selected row is cast to DatasetProperties, so the table must list only
				// datasets when a drag starts.
				DatasetProperties data = (DatasetProperties) iterator.next();
				selection.add(data);
			}

			// Set the array of datasets as DatasetPropertiesTransfer list as the
			// transfer data object for this event. This is the data for retrieval by
			// drop targets to make decisions.
			DatasetProperties[] transferProps = new DatasetProperties[selection.size()];
			// The array holds exactly one entry per selected row.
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
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			if (columnIndex == 0)
			{
				return getText(element);
			}

			// Columns 1 and 2 treat every row as a dataset. Column 2 shows the location string
			// built from the dataset.
			DatasetProperties dataset = (DatasetProperties) element;
			switch (columnIndex)
			{
				case 1:
				{
					return SchemaUtils.getDescriptorForId(dataset.getTypeId()).getName();
				}
				case 2:
				{
					return LocationUtils.getLocationStringFromDataset(dataset);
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
			// Non-dataset elements fall back to toString.
			if (element instanceof DatasetProperties)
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
