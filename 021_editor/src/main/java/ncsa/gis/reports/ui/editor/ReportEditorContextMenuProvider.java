package ncsa.gis.reports.ui.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Dynamically takes in the action id list and pre-loads them to the context menu display.
 */
public class ReportEditorContextMenuProvider extends ContextMenuProvider {

	/** Action registry containing all action IDs */
	private ActionRegistry actionRegistry;
	private final String[] groups;
	/**
	 * This initial map is always replaced by the constructor argument.
	 */
	private Map<String,List<String>> actionMap = new HashMap<String,List<String>>();

	/**
	 * Creates a new ReportEditorContextMenuProvider associated with the
	 * given viewer and action registry.
	 * 
	 * @param viewer
	 *            The EditPartViewer
	 * @throws IllegalArgumentException
	 *             if the specified registry is null
	 */
	public ReportEditorContextMenuProvider(EditPartViewer viewer, String[] groups,
			Map<String,List<String>> actionMap, ActionRegistry registry) {
		super(viewer);
		
		// groups must be non-null, because buildContextMenu iterates over it.
		this.groups = groups;
		this.actionMap = actionMap;

		if (registry == null) {
			throw new IllegalArgumentException();
		}
		actionRegistry = registry;
	}

	/**
	 * Adds the context menu items to the menu.
	 * 
	 * @param menu
	 *            The menu to contribute to
	 */
	public void buildContextMenu(IMenuManager menu) {
		// Add standard action groups to the menu
		GEFActionConstants.addStandardActionGroups(menu);

		// Add Actions to the menu. notice that we append to named
		// group IDs.
		
		// ALWAYS DO THESE
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO,
				getAction(ActionFactory.UNDO.getId()));
		// Undo, redo and delete are added to every menu, whatever groups were supplied.
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO,
				getAction(ActionFactory.REDO.getId()));
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT,
				getAction(ActionFactory.DELETE.getId()));

	
		for(String group: groups)
		{
			// The marker must exist before appendToGroup targets it. Actions are inserted after
			// the marker and before the separator that follows.
			menu.add(new GroupMarker(group)); // add group
			menu.add(new Separator()); // add separator
			
			// A group with no entry in the map still gets its marker and separator.
			if(actionMap.get(group) == null)
				continue;
			
			for(String action: actionMap.get(group))
			{
				menu
				.appendToGroup(group, actionRegistry.getAction(action));
			}
			
		}

	}

	
	private IAction getAction(String actionId) {
		return actionRegistry.getAction(actionId);
	}
}
