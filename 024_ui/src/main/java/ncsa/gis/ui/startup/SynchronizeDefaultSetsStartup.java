/*
 * Synchronizes default sets at workbench startup, handing the manager a new overwrite-confirmation
 * handler.
 */
package ncsa.gis.ui.startup;

import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.ui.wizards.overwrite.DefaultSetOverwriteConfirmation;

import org.eclipse.ui.IStartup;

public class SynchronizeDefaultSetsStartup implements IStartup {

	/**
	 * Constructor
	 */
	public SynchronizeDefaultSetsStartup() {
		
	}
	
	
	/**
	 * SyncRepositoriesTask also calls this after it adds or removes repositories.
	 */
	@Override
	public void earlyStartup() {
		DefaultSetOverwriteConfirmation handler = new DefaultSetOverwriteConfirmation();
		
		DefaultSetManager.getInstance().synchronizeDefaultSets(handler);
	}

}
