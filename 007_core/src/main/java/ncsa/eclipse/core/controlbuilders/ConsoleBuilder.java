package ncsa.eclipse.core.controlbuilders;

import java.util.ArrayList;
import java.util.List;

import ncsa.eclipse.core.interfaces.ScrollLockable;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Provides a console. Someone calls addMessage and the consoles displays it
 * in the console.
 */
public class ConsoleBuilder
	extends AbstractControlBuilder implements ScrollLockable
{
	//shows a debug
	private final Logger logger=Logger.getLogger(getClass());
	
	//the data
	protected List<Object> messages=new ArrayList<Object>();
	
	//the viewer.
	protected TableViewer viewer;
	
	//scroll lock
	protected boolean scrollLock=true;
	
	/**
	 * @return true if the console should scroll with each addMessage.
	 */
	public boolean isScrollLocked()
	{
		return scrollLock;
	}

	/**
	 * Toggles the scroll lock flag.
	 * @param scrollLock true to lock it.
	 */
	public void setScrollLock(boolean scrollLock)
	{
		this.scrollLock=scrollLock;
	}

	/**
	 * Initialize the tab controls.
	 * @param control the main control.
	 * @return the content.
	 */
	public Composite build(Composite control)
	{
		// The base build records the parent as mainBody before control is replaced by the form
		// container.
		super.build(control);
		this.control=EclipseUtils.createFormishContainer(control);
		// buildTable reads this.control rather than its argument, so control must be assigned on
		// the line above first.
		viewer=buildTable(this.control);
		viewer.setContentProvider(buildContentProvider());
		viewer.setLabelProvider(buildLabelProvider());
		// The empty-input marker only starts the content provider, and elements always come from
		// messages.
		viewer.setInput(new ControlBuilderEmptyInput());
		return this.control;
	}
	
	public synchronized void setViewerFilters(ViewerFilter[] filters)
	{
		for(ViewerFilter old:viewer.getFilters())
			viewer.removeFilter(old);
		for(int i=0;i<filters.length;i++)
			viewer.addFilter(filters[i]);
	}
	
	/**
	 * Builds a table with one column.
	 * @return the table.
	 */
	protected TableViewer buildTable(Composite control)
	{
		return new TableViewer(EclipseUtils.createFillingTable(
				this.control,1,500,SWT.NONE));
	}
	
	/**
	 * @return a content provider.
	 */
	protected IContentProvider buildContentProvider()
	{
		return new MyContentProvider();
	}
	
	/**
	 * @return a label provider.
	 */
	protected ITableLabelProvider buildLabelProvider()
	{
		return new MyLabelProvider();
	}
	
	/**
	 * Clears the console.
	 */
	public void clearEntries()
	{
		// messages is cleared at once on the calling thread, but the viewer redraws later on the
		// UI thread.
		messages.clear();
		refresh();
	}
	
	/**
	 * Adds a message.
	 * @param message the message.
	 */
	public void addMessage(final Object message)
	{
		/**
		 * this can be called from an arbitrary thread.
		 */
		Display.getDefault().asyncExec(new Runnable()
		{
			// This runs later on the UI thread. The message goes into both the list and the viewer
			// so a later refresh still shows it.
			public void run()
			{
				messages.add(message);
				viewer.add(message);
				// When scrollLock is true, which is the default, the last row is revealed after
				// each add.
				if(scrollLock)
					viewer.getTable().showItem(
						viewer.getTable().getItem(viewer.getTable().getItemCount()-1));
			}
		});
	}
	
	/**
	 * Refreshes the viewer.
	 */
	private void refresh()
	{
		// viewer.refresh must run on the UI thread, so it is posted rather than called directly.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				viewer.refresh();				
			}
		});
	}
	
	/**
	 * A content provider for the console.
	 */
	private class MyContentProvider extends StructuredContentAdapter
	{
		/**
		 * Returns an array of the messages.
		 * @param parent a source object from Eclipse.
		 */
		public Object[] getElements(Object parent)
		{
			return messages.toArray(new Object[messages.size()]);
		}
	}
	
	/**
	 * Simply returns the message.
	 */
	private class MyLabelProvider extends TableLabelAdapter
	{
		public String getColumnText(Object element, int columnIndex)
		{
			return element.toString();
		}
	}
}
