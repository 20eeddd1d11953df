package ncsa.eclipse.core.controlbuilders;

import java.util.Iterator;
import java.util.LinkedList;

import ncsa.eclipse.core.fields.INewObjectCreator;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;

/**
 * Basic GUI for managing a list.
 */
public class ListEditorBuilder implements ControlBuilder
{
	//viewer
	protected TableViewer viewer;
	
	//buttons.
	protected Button addButton;
	
	//remove
	protected Button removeButton;
	
	//col span
	protected final int colSpan;
	
	//label if any.
	protected final String label;
	
	//used to create new objects.
	protected INewObjectCreator creator;
	
	//content provider for viewer
	protected IContentProvider contentProvider=new ArrayContentProvider();
	
	//label provider for viewer
	protected IBaseLabelProvider labelProvider=new LabelProvider();
	
	//viewer filter
	protected ViewerFilter filter=null;
	
	//viewer sorter
	protected ViewerSorter sorter=null;
	
	//the data model.
	protected Object input=new LinkedList<Object>();
	
	//listeners.
	protected SelectionListener addListener=new AddListener();
	
	//allows removed.
	protected SelectionListener removeListener=new RemoveListener();
	
	//stack of buttons.
	protected Composite buttonStack;
	
	/**
	 * Creates with the input array.
	 * 
	 * @param colSpan the col span.
	 * @param label the label.
	 */
	public ListEditorBuilder(int colSpan, String label)
	{
		// A null label makes build use a plain container, and otherwise a titled group.
		this.colSpan=colSpan;
		this.label=label;
	}
	
	/**
	 * Builds the control.
	 * 
	 * @param control the control to build against.
	 * @param layout the layout to use.
	 * 
	 * @return the composite.
	 */
	public Composite build(Composite control, Layout layout)
	{
		return null;
	}
	
	/**
	 * Builds the control.
	 * 
	 * @param control the control to build against.
	 * @return the composite.
	 */
	public Composite build(Composite control)
	{
		Composite container;
		
		// With no label the container spans colSpan. With a label a two-column group is used, for
		// the table and the button stack.
		if(label==null)
			container=EclipseUtils.createFormishContainer(control,colSpan, 0);
		else
			container=EclipseUtils.createFillingGroup(control, label, 2, colSpan);
		
		// MULTI with FULL_SELECTION lets several whole rows be selected at once for removal.
		Table table=EclipseUtils.createFillingTable(
				container,1,SWT.MULTI|SWT.FULL_SELECTION);
		
		table.setHeaderVisible(false);
		viewer=new TableViewer(table);
		// Providers, filter, sorter and input are read only here, so their setters take effect
		// only if called before build.
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);
		if(filter!=null)
			viewer.addFilter(filter);
		if(sorter!=null)
			viewer.setSorter(sorter);
		// The default input is an empty LinkedList, which the default ArrayContentProvider can
		// show.
		viewer.setInput(input);
		// buttonStack is kept so addCustomButton can add buttons after build.
		buttonStack=EclipseUtils.createButtonStack(container);
		createButtons(buttonStack);
		return container;
	}
	
	/**
	 * Disposes the controle.
	 */
	public void dispose()
	{
		
	}
	
	/**
	 * Only usable after build, because buttonStack is created there. The button goes after the add
	 * and remove buttons.
	 */
	public Button addCustomButton(String label, SelectionListener listener)
	{
		return EclipseUtils.createFillingButton(
				buttonStack,label, SWT.PUSH, listener);
	}
	
	/**
	 * Creates the buttons for the control - override if desired.
	 * 
	 * @param control the parent control for the buttons.
	 */
	protected void createButtons(Composite control)
	{
		addButton=EclipseUtils.createFillingButton(
				control,Messages.getString("ListEditorBuilder.add"),
				SWT.PUSH,addListener);
		removeButton=EclipseUtils.createFillingButton(
				control,Messages.getString("ListEditorBuilder.remove"),
				SWT.PUSH,removeListener);
	}
	
	/**
	 * Changes the creator.
	 * @param creator the creator.
	 */
	public void setCreator(INewObjectCreator creator)
	{
		this.creator=creator;
	}

	/**
	 * Sets the content provider to associate with the viewer
	 * @param provider the provider.
	 */
	public void setContentProvider(IContentProvider provider)
	{
		contentProvider=provider;
	}
	
	/**
	 * Changes the add listener.
	 * @param add the listener.
	 */
	public void setAddListener(SelectionListener add)
	{
		// Only usable after build, because addButton is null until createButtons runs. The old
		// listener is removed so only the new one fires.
		this.addButton.removeSelectionListener(this.addListener);
		this.addListener=add;
		this.addButton.addSelectionListener(add);
	}
	
	/**
	 * Changes the remove listener.
	 * @param removeListener the listener.
	 */
	public void setRemoveListener(SelectionListener removeListener)
	{
		// Only usable after build, because removeButton is null until createButtons runs. The old
		// listener is removed so only the new one fires.
		this.removeButton.removeSelectionListener(this.removeListener);
		this.removeListener=removeListener;
		this.removeButton.addSelectionListener(removeListener);
	}
	
	/**
	 * Sets the viewer filter.
	 * 
	 * @param filter the filter.
	 */
	public void setFilter(ViewerFilter filter)
	{
		this.filter=filter;
	}
	
	/**
	 * Sets the viewer input.
	 * 
	 * @param input the input.
	 */
	public void setInput(Object input)
	{
		this.input=input;
	}
	
	/**
	 * Sets the viewer label provider.
	 * 
	 * @param labelProvider the label provider.
	 */
	public void setLabelProvider(IBaseLabelProvider labelProvider)
	{
		this.labelProvider=labelProvider;
	}
	
	/**
	 * Sets the viewer sorter.
	 *
	 * @param sorter the sorter.
	 */
	public void setSorter(ViewerSorter sorter)
	{
		this.sorter=sorter;
	}
	
	/**
	 * Adds an object to the viewer.
	 * @param object the object to add.
	 */
	public void add(Object object)
	{
		// Only the viewer changes here, and the input object is not updated.
		viewer.add(object);
	}
	
	/**
	 * @return all the items in the list.
	 */
	public Object[] getItems()
	{
		// Elements are read from the table rows, so they come after filtering and sorting, not
		// straight from input.
		int max=viewer.getTable().getItemCount();
		Object ret[]=new Object[max];
		for(int i=0;i<max;i++)
			ret[i]=viewer.getElementAt(i);
		return ret;
	}
	
	/**
	 * Adds a new object to the viewer.
	 */
	protected class AddListener extends SelectionAdapter
	{
		/**
		 * Creates a new object from the factory and adds it to the viewer.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// creator must be set with setCreator before the add button is pressed.
			Object object=creator.createNewObject();
			add(object);
		}
	}
	
	/**
	 * Removes all selected objects from the viewer.
	 */
	protected class RemoveListener extends SelectionAdapter
	{
		/**
		 * Removes all selected objects.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// An empty selection returns early. Otherwise each selected element leaves the viewer,
			// and input is not changed.
			IStructuredSelection sel=
				(IStructuredSelection) viewer.getSelection();
			if(sel.isEmpty())
				return;
			Iterator itr=sel.iterator();
			while(itr.hasNext())
				viewer.remove(itr.next());
		}
	}
}
