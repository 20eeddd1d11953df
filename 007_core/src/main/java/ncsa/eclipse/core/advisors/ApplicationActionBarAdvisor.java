package ncsa.eclipse.core.advisors;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the
 * actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - allocated only in makeActions, and then used
	// in the fill methods.
	private IWorkbenchAction exitAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction newWindowAction;
	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction perspectiveAction;
	private IWorkbenchAction resetAction;
	private IWorkbenchAction saveAction;
	private IWorkbenchAction saveAsAction;
	private IWorkbenchAction showHideEditor;

	private IWorkbenchAction importWizards;
	private IWorkbenchAction newWizards;

	private MenuManager showViewMenuMgr;
	
	private IContributionItem showViewItem;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Runs before the fill methods and assigns every action and item they add, so fillMenuBar
	 * depends on this having run first.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		
		// Creates the actions and registers them.
        // Registering is needed to ensure that key bindings work.
        exitAction = ActionFactory.QUIT.create(window);
        register(exitAction);
        
        aboutAction = ActionFactory.ABOUT.create(window);
        register(aboutAction);
        
        newWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
        register(newWindowAction);
         
        preferencesAction = ActionFactory.PREFERENCES.create(window);
        register(preferencesAction);
        
        perspectiveAction = ActionFactory.OPEN_PERSPECTIVE_DIALOG.create(window);
        register(perspectiveAction);
        
        resetAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        register(resetAction);
        
        saveAction = ActionFactory.SAVE.create(window);
        register(saveAction);
        
        saveAsAction = ActionFactory.SAVE_AS.create(window);
        register(saveAsAction);
        
        showHideEditor = ActionFactory.SHOW_EDITOR.create(window);
        register(showHideEditor);
        
        // The edit actions that the views' global action handlers answer (Ctrl+C, Ctrl+V, Delete, F2).
        register(ActionFactory.COPY.create(window));
        register(ActionFactory.PASTE.create(window));
        register(ActionFactory.DELETE.create(window));
        register(ActionFactory.RENAME.create(window));
        
        // define the import / new wizards
        importWizards = ActionFactory.IMPORT.create(window);
        register(importWizards);
        
        newWizards = ActionFactory.NEW.create(window);
        // The label of the standard New action is replaced with the localized text.
        newWizards.setText(Messages.getString("ApplicationActionBarAdvisor.new")); //$NON-NLS-1$
        register(newWizards);
       
        // The first argument is the shown label and the second the menu id.
        showViewMenuMgr = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.showView.friendly"),  //$NON-NLS-1$
        								  Messages.getString("ApplicationActionBarAdvisor.showView")); //$NON-NLS-1$
        
        // The shortlist shows the views offered by the active perspective when the menu opens.
        showViewItem = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The ids "file", "window" and "help" let other contributions place items by menu path.
		MenuManager fileMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.file"), "file");  //$NON-NLS-1$
		
		MenuManager windowMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.window"), "window");    //$NON-NLS-1$
		MenuManager helpMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.help"), "help");  //$NON-NLS-1$
		
		// File is added first and the additions marker next, so action-set menus appear between
		// File and Window.
		menuBar.add(fileMenu);

		// Add a group marker indicating where action set menus will appear.
		menuBar.add(new GroupMarker("additions")); //$NON-NLS-1$

		menuBar.add(windowMenu);
		menuBar.add(helpMenu);

		// File menu
		fileMenu.add(newWindowAction);
		fileMenu.add(new Separator());
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		
		// define import/new file
		fileMenu.add(new Separator());
		fileMenu.add(importWizards);
		fileMenu.add(newWizards);
		
		// add exit to File menu
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		
		// add 'help menu'
		helpMenu.add(aboutAction);
		
		// add 'window menu'
		windowMenu.add(perspectiveAction);
		windowMenu.add(resetAction);
		
		// Show View becomes a submenu of Window, placed after Reset and before the editor toggle.
		this.showViewMenuMgr.add(showViewItem);
		windowMenu.add(this.showViewMenuMgr);
		windowMenu.add(showHideEditor);
		
		// add preferences to File menu
		fileMenu.add(new Separator());
		// Menus keep insertion order, so Preferences lands at the end of File, below Exit, even
		// though it is added last.
		fileMenu.add(preferencesAction);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		// The cool bar gets one empty toolbar whose id is the localized text.
		coolBar.add(new ToolBarContributionItem(toolbar, Messages.getString("ApplicationActionBarAdvisor.main"))); //$NON-NLS-1$
	}
}
