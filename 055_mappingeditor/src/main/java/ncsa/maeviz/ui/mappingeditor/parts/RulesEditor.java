/*
 * Edits a list of rule chains as a tree. `build` puts a `TreeViewer` in a bordered container, adds
 * a context menu and registers global action handlers. Each menu or keyboard action changes the
 * shared `ruleChains` list in place by adding, cloning, editing or deleting rules. `updateAndShow`
 * then rebuilds the tree input from that list and selects a node. Selecting a leaf sends its chain
 * to the `MappingEditorView` and enables copying and pasting of keys; any other node clears the
 * editor. `build` must run before every other method, because it sets `tree`, `view` and the menu
 * items.
 */
package ncsa.maeviz.ui.mappingeditor.parts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.ui.util.ActionUtils;
import ncsa.gis.ui.wizards.SimpleWizard;
import ncsa.maeviz.ui.mappingeditor.providers.FilterTreeContentProvider;
import ncsa.maeviz.ui.mappingeditor.types.MappingTreeNode;
import ncsa.maeviz.ui.mappingeditor.types.MappingTreeRoot;
import ncsa.maeviz.ui.mappingeditor.types.Rule;
import ncsa.maeviz.ui.mappingeditor.types.RuleChain;
import ncsa.maeviz.ui.mappingeditor.views.MappingEditorView;
import ncsa.maeviz.ui.mappingeditor.wizard.simpleeditor.AddRulePage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class RulesEditor {
	
	/**
	 * Container created by `build`; `getControl` returns it.
	 */
	Control control;
	private TreeViewer tree;
	private MappingEditorView view;
	
	private List<RuleChain> ruleChains;
	private MenuItem copyKeysMenu;
	private MenuItem pasteKeysMenu;
	/**
	 * Null until `copyKeys` finds a chain; it then holds the map returned by that chain's
	 * `getKeys`. It stays set between copy and paste, and also across later selections.
	 */
	private Map<String, String> copiedKeys;

	/**
	 * Keeps the caller's list itself, not a copy, so every edit made here is seen by whoever holds
	 * that list. Registering the tree as the site's selection provider lets the global actions act
	 * on the tree's selection.
	 */
	public Control build(Composite parent, List<RuleChain> ruleChains, MappingEditorView view) {
		this.view = view;
		// containing widget:
		Composite cmp = EclipseUtils.createFormishContainer(parent, 1, true, SWT.BORDER);
		cmp.setLayout(new FormLayout());
		
		// main table
		tree = new TreeViewer(cmp, SWT.BORDER);
		tree.setContentProvider(new FilterTreeContentProvider());
		tree.addSelectionChangedListener(new MyRuleNodeSelectedListener());
		tree.getControl().setLayoutData(FormLayoutUtils.newFillingFormData());
		
		this.ruleChains = ruleChains;
		createMenus(tree.getControl());
		
		// handle keyboard shortcuts
		view.getSite().setSelectionProvider(tree);		
		IActionBars bars = view.getViewSite().getActionBars();
		//rename
		IAction renameAction = ActionUtils.newMethodCallAction(this, "editRule");
		bars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
		
		
		// Must come after `tree` and `ruleChains` are both set, since it wraps `ruleChains` in a
		// new root and passes it to the tree.
		updateUI();
		
		control = cmp;
		return control;
	}

	private void createMenus(Control c) {
		Menu menu = new Menu(c);

		addMenuItem(Messages.getString("SimpleFilterEditor.newChildRule"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
				newSubRule(1); // create a new child rule below the currently selected node
			}
		});
		addMenuItem(Messages.getString("SimpleFilterEditor.newSiblingRule"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
				newSubRule(0); // create a new sibling rule next to the currently selected node
			}
		});

		addMenuItem(Messages.getString("SimpleFilterEditor.editRule"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
					editRule();
			}
		});
		
		addMenuItem(Messages.getString("SimpleFilterEditor.delete"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedChains();
			}
		});
		
		copyKeysMenu = addMenuItem(Messages.getString("SimpleFilterEditor.copyKeys"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
				copyKeys();
			}
		});
		// The accelerator on the copy item is Ctrl+C.
		copyKeysMenu.setAccelerator(SWT.CTRL + 'C');
		
		pasteKeysMenu = addMenuItem(Messages.getString("SimpleFilterEditor.pasteKeys"), menu, new SimpleSelectionListener() { //$NON-NLS-1$
			public void widgetSelected(SelectionEvent e) {
				pasteKeys();
			}
		});
		tree.getControl().setMenu(menu);
	}
	
	private MenuItem addMenuItem(String label, Menu menu, SimpleSelectionListener listener) {
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(label);
		item.addSelectionListener(listener);
		return item;
	}

	/**
	 * Does nothing when nothing is selected or when the node gives no leaf chain.
	 */
	public void copyKeys() {
		MappingTreeNode node = getSelectedTreeItem();
		if (node != null) {
			RuleChain ruleSet = node.getLeafRuleChain();
			if (ruleSet != null) {
				copiedKeys = ruleSet.getKeys();
			}
		}
	}

	public void pasteKeys() {
		MappingTreeNode node = getSelectedTreeItem();
		if (node != null) {
			RuleChain ruleSet = node.getLeafRuleChain();
			// nothing to paste until keys have been copied
			if (ruleSet != null && copiedKeys != null) {
				// Each paste puts the copied entries into a new `HashMap`. The target chain
				// therefore gets its own map instance rather than the one held in `copiedKeys`.
				Map<String, String> keysClone = new HashMap<String, String>();
				keysClone.putAll(copiedKeys);
				ruleSet.setKeys(keysClone);
				// Hands the chain to the view again so it shows the pasted keys.
				view.setRulesetToEdit(ruleSet, ruleChains);
			}
		}
	}

	/**
	 * On a leaf, only the chain's last rule is removed. For example, `[A,B,C]` becomes `[A,B]`,
	 * and `[A]` becomes empty and is dropped from the list. On an inner node, every chain under it
	 * is removed. Afterwards the tree is rebuilt and the parent is selected.
	 */
	public void deleteSelectedChains() {
		MappingTreeNode node = getSelectedTreeItem();
		if (node != null) {
			
			MappingTreeNode parent = node.getParent();
			
			if (node.isLeaf()) {
				RuleChain ruleSetToRemove = node.getLeafRuleChain();
				// chop off the last leaf
				ruleSetToRemove.remove(ruleSetToRemove.size() - 1);
				// a chain left with no rules is dropped from the list (by identity, as chains
				// compare by their rules)
				if (ruleSetToRemove.size() == 0)
					for (Iterator<RuleChain> it = ruleChains.iterator(); it.hasNext();)
						if (it.next() == ruleSetToRemove)
							it.remove();
			} else {
				// remove the whole branch!
				List<RuleChain> ruleSets = node.getRuleChains();
				// `removeAll` matches by `equals`, not by identity as the leaf case does.
				ruleChains.removeAll(ruleSets);
			}
			updateAndShow(parent);
		}
	}

	/**
	 * `rulesToGoUp` is 1 for a new child and 0 for a new sibling. The wizard runs first, and
	 * cancelling it changes nothing. With no selection, a new one-rule chain is added. A child
	 * added under a leaf is appended to that leaf's chain. In every other case the chains under
	 * the target node are cloned, and the new rule is placed at index `depth + rulesToGoUp`.
	 */
	private void newSubRule(int rulesToGoUp) {
		MappingTreeNode node = getSelectedTreeItem();
		
		AddRulePage newRulePage = new AddRulePage();
		newRulePage.setInventoryDataset(view.getInventoryDataset());
		Object retval = SimpleWizard.runWith(newRulePage);
		
		if (SimpleWizard.wasCanceled(retval))
			return;
		
		// The rule is built from the wizard result's string form, whereas `editRule` casts the
		// result to `Rule`.
		Rule newRule = new Rule(retval.toString());
		
		if (node != null) {
			if (rulesToGoUp > 0 && node.isLeaf()) {
				// add to this RuleChain unless it is already its last rule
				RuleChain ruleSet = node.getLeafRuleChain();
				// Appending the same rule that is already last would add a duplicate level, so
				// that case is skipped.
				if (!newRule.equals(ruleSet.getLast()))
					ruleSet.add(newRule);
			} else {
				// create a new sibling branch
				int indexOfNewNode = node.getDepth() + rulesToGoUp;
				
				// Steps down through first children only. For a child, the clones come from the
				// first child's chains. For example, a node at depth 1 with first child chain
				// `[A,B,C]` and new rule X gives index 2 and the clone `[A,B,X]`.
				for (int i = 0; i < rulesToGoUp; i++)
					node = node.getChildren()[0];
				
				List<RuleChain> existingSubRules = node.getRuleChains();
				List<RuleChain> siblingRules = new LinkedList<RuleChain>();
				
				// All chains are checked before any clone is added. The result is either all
				// siblings or none.
				for (RuleChain existingSubRule : existingSubRules) 
					if (existingSubRule.get(indexOfNewNode).equals(newRule))
						return; //rule is already here
						
				// now it is safe to add the siblings
				for (RuleChain existingSubRule : existingSubRules) {
					// Each clone keeps every other position. For a sibling at depth 1, the chains
					// `[A,B,C]` and `[A,B,D]` with new rule X give `[A,X,C]` and `[A,X,D]`.
					RuleChain newSibling = existingSubRule.clone();
					newSibling.set(indexOfNewNode, newRule);
					siblingRules.add(newSibling);
				}

				ruleChains.addAll(siblingRules);
				// This branch selects the node reached by descending, and returns so the final
				// `updateAndShow` is not run twice.
				updateAndShow(node);
				return;
			}
		} else {
			//create a new root branch
			RuleChain newRuleChain = new RuleChain();
			newRuleChain.add(newRule);
			ruleChains.add(newRuleChain);
		}
		
		// update the ruleSets and tell the viewer about it; select the last item that was modified
		updateAndShow(node);
	}

	/**
	 * The node's depth is used as its rule's index in each chain. The wizard starts from the first
	 * chain's rule at that index.
	 */
	private void editRule() {
		MappingTreeNode node = getSelectedTreeItem();
		if (node != null) {
			int nodeIndex = node.getDepth();
			
			List<RuleChain> ruleSets = node.getRuleChains();
			
			Rule oldRule = ruleSets.get(0).get(nodeIndex);
			AddRulePage rulePage = new AddRulePage(oldRule);
			rulePage.setInventoryDataset(view.getInventoryDataset());
			Object retval = SimpleWizard.runWith(rulePage);
			
			if (SimpleWizard.wasCanceled(retval))
				return;
			
			Rule newRule = (Rule) retval;
			// Each chain gets its own clone, so no two chains share one `Rule` object.
			for (RuleChain ruleSet : ruleSets)
					ruleSet.set(nodeIndex, newRule.clone());
		}
		// Runs even with no selection, in which case it only rebuilds the tree.
		updateAndShow(node);
	}
	
	/**
	 * The new selection fires `MyRuleNodeSelectedListener`, which updates the view and the
	 * shortcut state.
	 */
	private void updateAndShow(MappingTreeNode itemToSelect) {
		updateUI();
		if (itemToSelect != null) {
			// show children expanded by default
			tree.expandToLevel(itemToSelect, TreeViewer.ALL_LEVELS);
			tree.setSelection(new StructuredSelection(itemToSelect));
		}
	}

	/**
	 * Only the first selected element is used, so with several nodes selected every action applies
	 * to the first.
	 */
	private MappingTreeNode getSelectedTreeItem() {
		IStructuredSelection selection = (IStructuredSelection) tree.getSelection();
		if (selection != null) {
			Object selected = selection.getFirstElement();
			if (selected != null && selected instanceof MappingTreeNode) {
				return (MappingTreeNode) selected;
			}
		}
		return null;
	}	

	/**
	 * Builds a new root model from the current list on every call; no tree nodes are kept between
	 * rebuilds.
	 */
	private void updateUI() {
		// update the view with a model generated from our current ruleSets
		tree.setInput(new MappingTreeRoot(ruleChains));
	}

	public Control getControl() {
		return control;
	}
	
	/**
	 * Forwards default selection to `widgetSelected`, so both kinds of event run the same action.
	 */
	private abstract class SimpleSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
		
		public abstract void widgetSelected(SelectionEvent e);
	}
	
	private class MyRuleNodeSelectedListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			// put the ruleset associated with this selected node in the editor
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				Object selNode = ((IStructuredSelection) selection).getFirstElement();
				if (selNode instanceof MappingTreeNode) {
					if (((MappingTreeNode) selNode).isLeaf()) {
						final RuleChain ruleSetToEdit = ((MappingTreeNode) selNode).getLeafRuleChain();
						view.setRulesetToEdit(ruleSetToEdit, ruleChains);
						// Delete is enabled for every node; copy and paste are enabled only for
						// leaves.
						setKeyboardShortcutsEnabled(true, true);
					} else {
						view.setRulesetToEdit(null, ruleChains);
						setKeyboardShortcutsEnabled(false, true);
					}
				}
			}
		}
	}
	
	public void setKeyboardShortcutsEnabled(boolean copyPasteEnabled, boolean deleteEnabled) {
		IActionBars bars = view.getViewSite().getActionBars();
		if (deleteEnabled) {
			// handle keyboard shortcuts
			bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), ActionUtils.newMethodCallAction(this, "deleteSelectedChains"));
		} else {
			// Here Delete is bound to `getControl`, which only returns the control and changes
			// nothing.
			bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), ActionUtils.newMethodCallAction(this, "getControl"));
		}
		if (copyPasteEnabled) {
			//copy
			bars.setGlobalActionHandler(ActionFactory.COPY.getId(), ActionUtils.newMethodCallAction(this, "copyKeys"));
			bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), ActionUtils.newMethodCallAction(this, "pasteKeys"));
			
			copyKeysMenu.setEnabled(true);
			// Paste stays disabled until something has been copied.
			pasteKeysMenu.setEnabled(copiedKeys != null);
		} else {
			bars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
			bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
			
			copyKeysMenu.setEnabled(false);
			pasteKeysMenu.setEnabled(false);
		}
		// Makes the handler changes above take effect.
		bars.updateActionBars();
	}
	
	/**
	 * Returns the same list that the editor changes.
	 */
	public List<RuleChain> getRuleChains() {
		return ruleChains;
	}
}
