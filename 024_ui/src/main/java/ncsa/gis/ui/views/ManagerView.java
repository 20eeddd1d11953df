/*
 * Base class for views built around one JFace viewer. The subclass creates and assigns the viewer;
 * this class registers it as the site's selection provider, adds a context menu, and routes
 * selection changes and refreshes to the subclass hooks. The subclass must set the viewer field
 * inside internalCreatePartControl, since everything after that call uses it.
 */
package ncsa.gis.ui.views;

import ncsa.eclipse.core.interfaces.Refreshable;
import ncsa.eclipse.core.utils.HelpHandler;
import ncsa.gis.Member;
import ncsa.gis.managers.Manager;
import ncsa.gis.types.AbstractMember;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;

public abstract class ManagerView extends ViewPart implements Refreshable
{
	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = ManagerView.class.getName();

	protected Viewer viewer;
	protected Member selectedMember;
	protected Manager manager;

	public ManagerView()
	{
	}

	public Member getSelectedMember()
	{
		return selectedMember;
	}

	/**
	 * Clearing sets an empty selection and calls handleSelectionChanged directly, because the
	 * selection listener only resets the member on an empty selection. A non-null member reaches
	 * the subclass through that listener when the viewer reports the change.
	 */
	public void setSelectedMember(AbstractMember m)
	{
		if (m == null)
		{
			StructuredSelection selection = new StructuredSelection(new Object[0]);
			selectedMember = null;
			viewer.setSelection(selection);
			handleSelectionChanged(selection);
		}
		else
		{
			StructuredSelection selection = new StructuredSelection(m);
			viewer.setSelection(selection);
		}
	}

	public void setSelection(ISelection selection)
	{
		viewer.setSelection(selection);
	}

	/**
	 * Parent part of this view gets created and then delegates the actual creation to
	 * the subclass.
	 */
	public void createPartControl(Composite parent)
	{
		internalCreatePartControl(parent);
		getSite().setSelectionProvider(viewer);
		hookContextMenu();
		getSite().getSelectionProvider().addSelectionChangedListener(
				new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						// An empty selection only resets selectedMember; any other selection is
						// passed to the subclass.
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						if (selection.isEmpty())
						{
							selectedMember = null;
						}
						else
						{
							handleSelectionChanged(selection);
						}
					}
				});
	}

	protected abstract void internalCreatePartControl(Composite parent);

	protected abstract void handleSelectionChanged(IStructuredSelection selection);

	protected abstract void handleRefresh();

	public void setFocus()
	{
	}

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time it opens, so the listener adds the additions marker again;
		// contributions registered below are placed at that marker.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				manager.add(new GroupMarker("additions")); //$NON-NLS-1$
			}
		});
		menuMgr.add(new GroupMarker("additions")); //$NON-NLS-1$
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	//
	// Refreshable
	//

	public void refresh()
	{
		// Runs on the UI thread, so refresh may be called from any thread. The viewer is skipped
		// once its control is disposed, but handleRefresh still runs.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (viewer != null && !viewer.getControl().isDisposed())
					viewer.refresh();

				handleRefresh();
			}
		});
	}

	/**
	 * Assigns the given help id to the viewer.
	 */
	public void assignHelp(String helpId)
	{
		HelpHandler.assignHelp(viewer, helpId);
	}
}
