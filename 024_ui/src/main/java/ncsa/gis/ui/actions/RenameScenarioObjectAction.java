/*
 * Renames the selected dataset or analysis placeholder in place, inside the scenarios tree.
 * selectionChanged records the target, unwrapping a map layer to its dataset. run takes the cut,
 * copy, paste, select-all and delete handlers away from the view so those keys reach the text
 * field, then shows a framed Text over the selected tree item. Return or focus loss saves a
 * changed name and refreshes the view, while Escape discards it. Both paths dispose the editor and
 * restore the handlers. A view can build the action around its TreeViewer, or the workbench can
 * bind it through setActivePart.
 */
package ncsa.gis.ui.actions;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class RenameScenarioObjectAction extends Action implements IObjectActionDelegate {

	private ScenariosView	  view;
	private Tree tree;
	private TreeEditor treeEditor;
	private Composite editorParent;
	private Text editor;
	/**
	 * Captured when editing starts and compared on save, so an unchanged name is not written back.
	 */
	private String originalText;
	private Dataset selectedDataset;
	private IAnalysisPlaceholder selectedAnalysis;

	/**
	 * With this constructor, view and tree stay unset until setActivePart supplies them.
	 */
	public RenameScenarioObjectAction() {
		super();
	}

	public RenameScenarioObjectAction(ScenariosView view, TreeViewer viewer,
			String actionName) {
		super(actionName);
		this.view = view;
		this.tree = viewer.getTree();

		initEditor();

		// Passes this action as the IAction, so the enabled state of this same action follows the
		// viewer selection.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				IStructuredSelection selection = (IStructuredSelection)event.getSelection();

				RenameScenarioObjectAction.this.selectionChanged(
						RenameScenarioObjectAction.this, selection);

			}
		});
	}

	private void initEditor()
	{
		//Connects a new tree editor to the current tree.
		treeEditor = new TreeEditor(tree);
	}

	@Override
	public void run() {

		stealActionHandlers();
		
		originalText = getTextToEdit();

		if(originalText==null)
		{
			//Operation not supported for current tree selection
			return;
		}

		// disposeEditor nulls the editor, so a fresh editor is built for each edit session.
		if (editor==null) createEditor();

		showEditor(originalText);
	}

	private void createEditor() 
	{
		// Requires at least one selected tree item, because the editor attaches to the first one.
		editorParent = new Composite(tree, SWT.NONE);

		TreeItem[] selection = tree.getSelection();

		treeEditor.horizontalAlignment = SWT.LEFT;
		treeEditor.grabHorizontal = true;

		treeEditor.setEditor(editorParent, selection[0]);		
		editorParent.setVisible(false);

		// Draws a one-pixel frame just past the text: with text 80 wide and a parent 200 wide, the
		// frame is 84 wide; with a parent 50 wide, it is 49 wide.
		editorParent.addListener(SWT.Paint, new Listener () {
			public void handleEvent (Event e) {
				Point textSize = editor.getSize ();   
				Point parentSize = editorParent.getSize ();

				int border = Math.min (textSize.x + 4, parentSize.x - 1);
				int y2 = parentSize.y - 1;

				e.gc.drawRectangle (0, 0, border, y2);
			} 
		});

		editor = new Text(editorParent, SWT.NONE);

		Color parentBackground = editor.getBackground ();
		editorParent.setBackground (parentBackground);

		// Widens the field as the user types, padding by the row height and capping at the parent
		// width minus 4: text 60 by 16 gives a width of 76, or 66 in a parent 70 wide.
		editor.addListener (SWT.Modify, new Listener () {
			public void handleEvent (Event e) {
				Point textSize = editor.computeSize (SWT.DEFAULT, SWT.DEFAULT);
				textSize.x += textSize.y; 
				Point parentSize = editorParent.getSize (); 

				int width = Math.min (textSize.x, parentSize.x - 4);
				int height = parentSize.y - 2;
				editor.setBounds (2, 1, width, height);
				editorParent.redraw ();
			}
		});

		editor.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				//Cancel editing on ESC, save on Return
				switch (event.detail) 
				{
				case SWT.TRAVERSE_ESCAPE:                
					disposeEditor();
					// The key is marked handled but the traversal detail is cleared, so no focus
					// move or dialog default follows.
					event.doit = true;
					event.detail = SWT.TRAVERSE_NONE;
					break;

				case SWT.TRAVERSE_RETURN:           
					saveChangesAndDisposeEditor();
					event.doit = true;
					event.detail = SWT.TRAVERSE_NONE;
					break;
				}
			}
		});
		// Clicking elsewhere commits the edit instead of discarding it.
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) 
			{
				saveChangesAndDisposeEditor();
			}
		});				
	}

	private void showEditor(String textToEdit)
	{		
		editor.setText(textToEdit);
		editorParent.setVisible(true);

		Point textSize = editor.computeSize (SWT.DEFAULT, SWT.DEFAULT);
		textSize.x += textSize.y; //textSize.y is the row height; pad the width by it
		Point parentSize = editorParent.getSize (); 
		
		int width = Math.min (textSize.x, parentSize.x - 4);
		int height = parentSize.y - 2;
		editor.setBounds (2, 1, width, height);
		editorParent.redraw ();

		// Selecting all the text makes the first keystroke replace the whole name.
		editor.selectAll();
		editor.setFocus(); 		
	}


	protected void saveChangesAndDisposeEditor()
	{		
		String newText = editor.getText();
		if(!originalText.equals(newText))
			saveChanges(newText);
		disposeEditor();
	}

	protected void disposeEditor()
	{
		// The handlers are restored before the null check, so they come back even when the editor
		// is already gone.
		restoreActionHandlers();
		if(editorParent!=null)
		{
			editorParent.dispose();
			editorParent = null;
			editor = null;
			// Detaching the tree editor lets the next createEditor attach a new control to
			// whichever item is then selected.
			treeEditor.setEditor(null, null);
		}		
	}

	/**
	 * A dataset takes priority over an analysis, and an empty string is returned when neither is
	 * selected.
	 */
	protected String getTextToEdit()
	{
		if(selectedDataset!=null)
			return selectedDataset.getFriendlyName();
		if(selectedAnalysis!=null) 
			return selectedAnalysis.getName();
		return "";
	}


	protected void saveChanges(String newText)
	{		

		if(selectedDataset!=null)
			selectedDataset.renameLocally(newText);
		else if(selectedAnalysis!=null)
			selectedAnalysis.setName(newText);

		// Refreshing the view makes the tree label show the new name.
		view.refresh();
	}

	/**
	 * Maps each command id to the handler it had before editing began, which may be null. The
	 * entries persist and are overwritten on each steal.
	 */
	Map<String,IAction> stolenActions = new HashMap<String, IAction>();

	/**  
	 * This method is a bit hacky. It steals the "global" handlers for some 
	 * commands (cut & paste) from the object tree. After the editor exits the 
	 * triggering action needs to restore the object tree action handlers (which 
	 * was stolen here) to keep the tree consistent.
	 */
	private void stealActionHandlers()
	{
		IActionBars actionBars = view.getViewSite().getActionBars();			

		for(String actionID: new String[]{
				ActionFactory.CUT.getId(),
				ActionFactory.PASTE.getId(),
				ActionFactory.COPY.getId(),
				ActionFactory.SELECT_ALL.getId(),
				ActionFactory.DELETE.getId(),
		})
		{
			stealAction(actionID);
		}

		// Without this update, the removed handlers would stay active in the menus and key
		// bindings.
		actionBars.updateActionBars();
	}

	/**
	 * @param actionID
	 * @return The stolen action handler.
	 */
	private IAction stealAction(String actionID)
	{
		IActionBars actionBars = view.getViewSite().getActionBars();

		IAction act = actionBars.getGlobalActionHandler(actionID);
		stolenActions.put(actionID, act);
		actionBars.setGlobalActionHandler(actionID, null);
		return act;		
	}

	private void restoreAction(String actionID)
	{
		view.getViewSite().getActionBars().setGlobalActionHandler(
				actionID, stolenActions.get(actionID));

	}

	private void restoreActionHandlers()
	{
		// Puts back every id recorded so far, then updates the action bars so the handlers take
		// effect again.
		for(String actionID: stolenActions.keySet())
		{
			restoreAction(actionID);
		}
		view.getViewSite().getActionBars().updateActionBars();
	}


	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

		this.view = (ScenariosView) targetPart;
		this.tree = view.getViewer().getTree();

		// The old tree editor is bound to the previous tree, so it is disposed before one is made
		// for the new tree.
		if (treeEditor != null) treeEditor.dispose();
		initEditor();
	}



	@Override
	public void run(IAction action) {
		run();

	}



	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// The action starts disabled and is enabled only for a dataset, a map layer or an analysis
		// placeholder. An empty selection yields a null first element, so it stays disabled.
		action.setEnabled(false);

		Object obj = ((IStructuredSelection)selection).getFirstElement();

		selectedDataset = null;
		selectedAnalysis = null;
		
		if(obj instanceof GISMapLayer)
			obj = ((GISMapLayer) obj).getDataset();

		if(obj instanceof Dataset)
		{
			selectedDataset = (Dataset)obj;
			action.setEnabled(true);
		}
		// An object that is both a dataset and an analysis placeholder is treated as an analysis.
		if(obj instanceof IAnalysisPlaceholder)
		{
			selectedDataset = null;
			selectedAnalysis = (IAnalysisPlaceholder)obj;
			action.setEnabled(true);
		}
	}
}
