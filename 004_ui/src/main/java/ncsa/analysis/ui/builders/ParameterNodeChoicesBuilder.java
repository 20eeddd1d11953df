/*
 * Builds a container inside a fixed parent that shows the editor for one selected parameter node
 * and accepts datasets dropped onto it. setSelectedNode chooses a multi-dataset or single-dataset
 * builder from the node's cardinality and rebuilds the container with that builder. It also moves
 * the builder's observer registration from the old node to the new one, so only the builder on
 * screen hears node changes. Each rebuild disposes the old container and attaches a new drop
 * target, which hands dropped datasets to the current node.
 */
package ncsa.analysis.ui.builders;

import java.util.List;

import ncsa.analysis.types.ParameterNode;
import ncsa.gis.Dataset;
import ncsa.gis.ui.dnd.DatasetPropertiesTransfer;
import ncsa.gis.ui.util.DNDUtils;
import ncsa.gis.ui.util.ErrorMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ParameterNodeChoicesBuilder
{

	/**
	 * The node now on screen. It stays null until setSelectedNode is first called, and the drop
	 * listener refuses every drop while it is null.
	 */
	private ParameterNode node;
	private Composite parent;
	/**
	 * Replaced on every build call. The old one is disposed first, so repeated selections do not
	 * stack composites in the parent.
	 */
	private Composite container;
	private GraphNodeDetailsBuilder parentBuilder;
	/**
	 * The builder registered as an observer of node, kept so it can be deregistered when another
	 * node is selected.
	 */
	private IParameterNodeBuilder paramBuilder;
	
	public ParameterNodeChoicesBuilder(GraphNodeDetailsBuilder parentBuilder, Composite parent)
	{
		this.parentBuilder = parentBuilder;
		this.parent = parent;
	}
	
	public Composite build()
	{
		// Builds an empty container that has only the drop target and no parameter widgets.
		return build(null, null);
	}

	public Composite build(IParameterNodeBuilder builder, ParameterNode parameterNode)
	{
		if (container != null)
			container.dispose();
		
		// The container fills and grabs the free space in both directions, and its margins are
		// zero, so the builder's form lines up with the parent's edges.
		container = new Composite(parent, SWT.NONE);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = GridData.FILL;
		gd2.grabExcessHorizontalSpace = true;
		gd2.grabExcessVerticalSpace = true;
		container.setLayoutData(gd2);
		GridLayout gl2 = new GridLayout();
		gl2.marginWidth = 0;
		gl2.marginHeight = 0;
		container.setLayout(gl2);
		
		if (builder != null)
			builder.build(container, parameterNode, parentBuilder);
		
		// The drop target belongs to the new container and is disposed with it, so it must be
		// created again on every build.
		hookDragAndDrop();
		
		return container;
	}
	
    private void hookDragAndDrop()
    {	
    	Transfer[] transfers = new Transfer[] {
    			DatasetPropertiesTransfer.getInstance()};
    	
    	DropTarget target = new DropTarget(container, DND.DROP_COPY | DND.DROP_MOVE);
		target.setTransfer(transfers);
		target.addDropListener(new MyDropTargetListener());
    }

	private class MyDropTargetListener implements DropTargetListener
    {

		@Override
		public void dragEnter(DropTargetEvent event)
		{}

		@Override
		public void dragLeave(DropTargetEvent event)
		{}

		@Override
		public void dragOperationChanged(DropTargetEvent event)
		{}

		@Override
		public void dragOver(DropTargetEvent event)
		{
			// Only copy is offered. If the drag source does not allow copy, the cursor shows
			// no-drop, even though the target also registered DROP_MOVE.
			if ((event.operations & DND.DROP_COPY) != 0)
			{
	             event.detail = DND.DROP_COPY;
	        }
			else
				event.detail = DND.DROP_NONE;
		}

		@Override
		public void drop(DropTargetEvent event)
		{
			if (node == null)
			{
				event.detail = DND.DROP_NONE;
				return;
			}
			// Each dataset that fails the node's validator brings up an error dialog that lists
			// the accepted types. After these checks, the whole dropped list is passed to the
			// node.
			List<Dataset> droppedDatasets = DNDUtils.getDatasetsFromProperties(parent.getShell(), event);
			if (droppedDatasets.size() > 0)
			{

				// Test each dataset against the node's validator
				for (Dataset droppedDataset : droppedDatasets)
				{
					if (!node.getValidator().isValid(droppedDataset))
					{
						ErrorMessage.showWrongDatasetTypeError(Display.getDefault().getActiveShell(), node.getAcceptedTypes(), Messages.getString("ParameterNodeChoicesBuilder.input")); //$NON-NLS-1$
					}
				}				
				
			}
			node.acceptDatasets(droppedDatasets.toArray(new Dataset[droppedDatasets.size()]));
		}

		@Override
		public void dropAccept(DropTargetEvent event)
		{}
    }
	
	public Composite setSelectedNode(ParameterNode node)
	{
		// Deregister the old builder before replacing the node, because the rebuild below disposes
		// its widgets.
		if (this.node != null)
		{
			this.node.deleteObserver(paramBuilder);
		}
		
		this.node = node;
		
		// Find the right param builder for the node
		if ("multiple".equals(node.getDescription().getCardinality()))
		{
			paramBuilder = new MultiDatasetParamNodeBuilder();
		}
		else
		{
			paramBuilder = new SingleDatasetParamNodeBuilder();
		}
		// Build first. The builder's update path writes into widgets that build creates, so a
		// notification that arrives before build would find them unset.
		Composite composite = build(paramBuilder, node);
		
		// The observer is added after the composite is built
		node.addObserver(paramBuilder);
		return composite;
	}
	
}
