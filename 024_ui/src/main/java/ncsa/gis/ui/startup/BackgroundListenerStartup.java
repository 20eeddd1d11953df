package ncsa.gis.ui.startup;

import org.eclipse.ui.IStartup;

/**
 * Startup hook for background listening; currently does nothing.
 */
public class BackgroundListenerStartup implements IStartup {

	/**
	 * The workbench creates startup hooks through a public no-argument constructor.
	 */
	public BackgroundListenerStartup() {
		
	}
	
	@Override
	public void earlyStartup() {
	}
	
}
