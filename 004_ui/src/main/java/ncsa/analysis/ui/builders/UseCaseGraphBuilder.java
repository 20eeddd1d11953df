/*
 * Builds and drives a Zest graph viewer in a workbench view that shows a use case's analysis nodes
 * and, optionally, their dataset parameter nodes. The content provider decides which nodes and
 * edges appear from the showParameters and advanced flags, and changing either flag schedules a
 * refresh and relayout on the UI thread. The label provider caches one figure per analysis node
 * and one per parameter node, and registers each figure as an observer of its node. build must run
 * before setInput, setUseCase or refresh, because they use the viewer and the drop listener that
 * build creates.
 */
package ncsa.analysis.ui.builders;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.dnd.UseCaseGraphDropListener;
import ncsa.analysis.ui.gef.figures.AnalysisNodeFigure;
import ncsa.analysis.ui.gef.figures.ParameterNodeFigure;
import ncsa.analysis.ui.gef.layouts.HorizontalLeafDepthTreeLayoutAlgorithm;
import ncsa.analysis.ui.gef.providers.EntityStyleProviderAdapter;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.utils.HelpHandler;
import ncsa.gis.ui.dnd.DatasetPropertiesTransfer;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.mylyn.zest.core.viewers.GraphViewer;
import org.eclipse.mylyn.zest.core.viewers.IGraphEntityRelationshipContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;

/**
 * Draws a GraphViewer in the View specified. 
 */
public class UseCaseGraphBuilder extends AbstractControlBuilder
{
	private final IViewPart view;
	/**
	 * setUseCase also passes the new value to the drop listener, which is created only in build,
	 * so it must be called after build.
	 */
	private UseCase useCase;
	private GraphViewer viewer;
	
	/**
	 * With this off, parameters marked advanced are left out of the graph even when parameters are
	 * shown.
	 */
	private boolean advanced = false;
	private boolean showParameters;
	
	private DropTarget dropTarget;
	private Composite parent;
	private UseCaseGraphDropListener dropListener;
	
	public UseCaseGraphBuilder(IViewPart view, UseCase useCase)
	{
		super();

		this.view = view;
		this.useCase = useCase;
	}

	public UseCase getUseCase()
	{
		return useCase;
	}

	public void setUseCase(UseCase useCase)
	{
		this.useCase = useCase;
		dropListener.setUseCase(useCase);
	}
	
	public Composite build(Composite parent)
	{
		this.parent = parent;
		viewer = new GraphViewer(parent, SWT.NONE);
		viewer.setNodeStyle(2);
		viewer.setContentProvider(new MyContentProvider());
		viewer.setLabelProvider(new MyLabelProvider());
		viewer.setLayoutAlgorithm(new HorizontalLeafDepthTreeLayoutAlgorithm(1));
		
		viewer.setConnectionStyle(32);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		viewer.getControl().setLayoutData(gd);
		// Registering the viewer as the site's selection provider makes the selected graph nodes
		// visible to other workbench parts.
		view.getSite().setSelectionProvider(viewer);
		
		hookHelp();
		hookDragAndDrop();
		hookContextMenu();
		
		return null;
	}		

	
	
	public void setInput(Object object)
	{
		viewer.setInput(object);
	}
	
		
	/**
	 * Refreshes the graph and reapplies the layout asynchronously.
	 */
	public void refresh()
	{
		Runnable r = new Runnable()
		{

			@Override
			public void run()
			{
				viewer.refresh();
				viewer.applyLayout();
			}
			
		};
		
		// asyncExec runs the refresh later on the UI thread, so refresh may be called from any
		// thread. It returns before the graph has been updated.
		Display.getDefault().asyncExec(r);
	}

	public boolean needsToRedraw()
	{
		return true;
	}

	public boolean isAdvanced()
	{
		return advanced;
	}

	public void setAdvanced(boolean advanced)
	{
		this.advanced = advanced;
		// Before build the viewer is null, so only the flag is stored; the content provider reads
		// it when the graph is first filled.
		if (viewer != null)
		{
			refresh();
		}
	}

	public void setShowParameters(boolean showParameters)
	{
		this.showParameters = showParameters;
		if (viewer != null)
		{
			refresh();
		}
		
	}

	public boolean shouldShowParameters()
	{
		return showParameters;
	}
	
	private void hookContextMenu()
	{
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time it opens, so the listener adds the "additions" group back.
		// This keeps a slot where contributions registered through registerContextMenu can be
		// inserted.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(
			new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager)
				{
					manager.add(new GroupMarker("additions"));
				}
			});

		menuManager.add(new GroupMarker("additions"));
		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		view.getSite().registerContextMenu(menuManager, viewer);
	}
	
	private void hookHelp()
	{
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
		        // A selected parameter node is mapped to its owning analysis node, so both show
		        // the same help. Any other selection leaves the help as it was.
		        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		        Object el = selection.getFirstElement();
		        // Show parameter help based on parent
		        if (el instanceof ParameterNode)
		          el = ((ParameterNode)el).getAnalysisNode();
		        
		        if (el instanceof AnalysisNode)
		        {
					String helpContext = ((AnalysisNode)el).getAnalysisDescription().getHelpContext();
					HelpHandler.assignHelp(viewer, helpContext);
				}
	
			}
			
		});
	}
	
	/**
	 * Sets up the drop target on the parent control.
	 */
	protected void hookDragAndDrop()
	{	
		// The old target is disposed before a new one is made, so repeated calls do not leave two
		// drop targets on the parent.
		if (dropTarget != null)
			dropTarget.dispose();
		
		dropTarget = new DropTarget(parent, DND.DROP_COPY | DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] {DatasetPropertiesTransfer.getInstance()});
		dropListener = new UseCaseGraphDropListener(viewer, useCase);
		dropTarget.addDropListener(dropListener);
	}

	private class MyContentProvider implements IGraphEntityRelationshipContentProvider
	{

		@Override
		public Object[] getElements(Object input)
		{	
			// Any input that is not a UseCase gives an empty graph.
			if (input instanceof UseCase)
			{
				UseCase useCase = (UseCase)input;
				return getAllBoxes(useCase.getAnalysisNodes()); 
			}
			return new Object[0];
		}

		/**
		 * Every analysis node is added. An input parameter node is added only if it is showing,
		 * its phylum is "dataset", showParameterNode accepts it, and it either has no source
		 * analysis nodes or has multiple cardinality. For example, a single-cardinality input fed
		 * by an upstream analysis gets no box of its own, and its edge is drawn between the two
		 * analysis nodes.
		 */
		private Object[] getAllBoxes(Collection<AnalysisNode> list)
		{
			List<Object> allBoxes = new LinkedList<Object>();
			for (AnalysisNode analysisNode : list)
			{
				allBoxes.add(analysisNode);
				List<ParameterNode> inputNodes = analysisNode.getAllInputs();
				for (ParameterNode pNode : inputNodes)
				{
					if( pNode.isShowing() )
					{
						if( pNode.getSourceAnalysisNodes().size() == 0 )
						{
							if( pNode.getDescription().getPhylum().equals( "dataset" ) && showParameterNode(pNode) )
							{
								allBoxes.add(pNode);
							}
						}
						else
						{
							if( pNode.isCardinalityMultiple() && pNode.getDescription().getPhylum().equals( "dataset" ) && showParameterNode(pNode) )
							{
								allBoxes.add(pNode);
							}
						}
					}
				}

			}
			return allBoxes.toArray();

		}
		
		/**
		 * Returns false when parameters are hidden or the format is "sub-analysis-result".
		 * Advanced parameters appear only in advanced mode, and all other parameters appear.
		 */
		private boolean showParameterNode(ParameterNode pNode)
		{
			if (shouldShowParameters())
			{
				ParameterDescription description = pNode.getDescription();
				if (description.getFormat().equals("sub-analysis-result"))
					return false;
				else if( description.isAdvanced() )
					return isAdvanced();
				else
					return true;
			}
			else
				return false;
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{}

		/**
		 * Returns at most one connection. An empty array means no edge between the pair.
		 */
		public Object[] getRelationships(Object source, Object dest)
		{
			// No relationship from a node to itself
			if (source == dest)
			{
				return new Object[0];
			}
			
			// Scans the source's output connections and returns on the first match. A parameter
			// that has its own box (parameters shown, multiple cardinality, accepted by
			// showParameterNode) matches only when it is dest itself. Every other parameter
			// matches when dest is the parameter's owning analysis node.
			if (source instanceof AnalysisNode)
			{
				ParameterNode[] children = ((AnalysisNode)source).getOutputConnections();
				for (ParameterNode parameterNode : children)
				{
					
					// An AnalysisNode in the output may need to link to a ParameterNode for 
					// multi datasets or connect directly to an AnalysisNode if the multi dataset flag is off
					// The dest in the case of a non-multi dataset will be the Analysis Node. 
					// What we need to do is draw the line to the parameterNode but make its destination end the analysis node
					if( shouldShowParameters() && parameterNode.isCardinalityMultiple() && showParameterNode(parameterNode) )
					{
						if( parameterNode.equals(dest))
						{
							return connectionTo(parameterNode);
						}
					}
					// Ouput of non-multi
					else
					{
						if( parameterNode.getAnalysisNode().equals(dest))
						{
							return connectionTo(parameterNode);
						}
					}
				}
			}

			// Also reached when an analysis source found no match. A parameter box connects to its
			// owning analysis node, and the edge is labelled with the parameter's friendly name.
			if( source instanceof ParameterNode )
			{
				ParameterNode parameterNode = ((ParameterNode)source);
				if( parameterNode.getAnalysisNode().equals(dest))
				{
					return new Object[] {new NodeConnection(parameterNode.getDescription().getFriendlyName())};
				}
			}

			return new Object[0];
		}

		/**
		 * With parameters shown, the connection wraps the parameter itself and takes its text from
		 * it. Otherwise the connection wraps the owning analysis node but takes its label from the
		 * parameter, so the edge still names the parameter.
		 */
		private Object[] connectionTo(ParameterNode parameterNode)
		{

			if( shouldShowParameters() )
				return new Object[] {new NodeConnection(parameterNode)};
			else
			{
				NodeConnection connection = new NodeConnection(parameterNode.getAnalysisNode());
				connection.setLabel(parameterNode.toString());
				return new Object[] {connection};
			}
		}

		/**
		 * Every entity has weight 0.
		 */
		public int getWeight(Object entity)
		{
			return 0;
		}

	}

	/**
	 * The relationship object given to the viewer. Its edge text is the label if one was set,
	 * otherwise the wrapped object's toString.
	 */
	private class NodeConnection
	{
		private Object underlyingObj;
		private String label = null;
			
		public NodeConnection(Object underlyingObj)
		{
			super();
			this.underlyingObj = underlyingObj;
		}

		public String toString()
		{
			if (label == null)
			{
				return underlyingObj.toString();
			}
			else
			{
				return label;
			}
		}
		
		public void setLabel(String aLabel)
		{
			label = aLabel;
		}
	}
	
	private class MyLabelProvider extends EntityStyleProviderAdapter
	{
		/**
		 * Keyed by the analysis unique id, or by unique id + ":" + parameter key for parameter
		 * nodes; an analysis "a1" with parameter key "hazard" gives "a1:hazard". A figure is
		 * therefore reused across refreshes, and its observer is added only once.
		 */
		public Map<String, Figure> figureCache = new HashMap<String, Figure>();
		
		/**
		 * Label text
		 */
		@Override
		public String getText(Object element)
		{
			// An analysis node's label is derived from its description id. A parameter node uses
			// its friendly name, and anything else uses its toString.
			if (element instanceof AnalysisNode)
			{
				AnalysisNode node = (AnalysisNode)element;
				String id = node.getAnalysisDescription().getId();
				return AnalysisUtils.getNameFromId(id);
			}
			else if (element instanceof ParameterNode)
			{
				ParameterNode node = (ParameterNode)element;
				return node.getDescription().getFriendlyName();
			}
			return element.toString();
		}
		
		@Override
		public boolean highlightAdjacentEntities(Object entity)
		{
			return true;
		}

		@Override
		public IFigure getNodeFigure(Object element)
		{
			Figure figure = null;
			
			if (element instanceof AnalysisNode)
			{
				AnalysisNode node = ((AnalysisNode)element);
				AnalysisNodeFigure analysisFigure = (AnalysisNodeFigure)figureCache.get(node.getUniqueId());
				
				if (analysisFigure == null)
				{
					analysisFigure = new AnalysisNodeFigure(node);
					figureCache.put(node.getUniqueId(), analysisFigure);
					node.addObserver(analysisFigure);
				}

				figure = analysisFigure;
				// The title and image are updated on every call, cache hits included, so a reused
				// figure reflects the node's current state.
				analysisFigure.setTitle(getText(element));

				analysisFigure.updateImage();
			}
			else if (element instanceof ParameterNode)
			{
				ParameterNode node = ((ParameterNode)element);
				String cacheKey = node.getAnalysisNode().getUniqueId()+":"+node.getDescription().getKey();
				ParameterNodeFigure parameterFigure = (ParameterNodeFigure)figureCache.get(cacheKey);
				
				if (parameterFigure == null)
				{
					parameterFigure = new ParameterNodeFigure(node);

					figureCache.put(cacheKey, parameterFigure);
					
					node.addObserver(parameterFigure);
				}

				figure = parameterFigure;
				parameterFigure.setTitle(getText(element));
				
				parameterFigure.updateImage();
			}
			// Null for any element that is neither an analysis node nor a parameter node.
			return figure;
		}
	}

}
