package ncsa.gis.ui.preferences;

/**
 * Keys into the UI plugin's preference store. The string values are what gets saved, so changing
 * one loses users' stored settings.
 */
public class PreferenceConstants 
{
	/**
	 * directory where caches are stored
	 */
	public static final String P_CACHE_REPOSITORY_PATH = "repositoryPathPreference";  //$NON-NLS-1$
	
	/**
	 * Default renderer selected in preferences
	 */
	public static final String P_DEFAULT_RENDERER = "defaultRendererPreference"; //$NON-NLS-1$

	/**
	 * Hide control help in render manager window
	 */
	public static final String P_HIDE_RENDER_CONTROL_HELP = "hideRenderControlHelp"; //$NON-NLS-1$
	
	
	/**
	 * preference for smart layering
	 */
	public static final String P_SMART_LAYERING = "smartdatasetlayering";  //$NON-NLS-1$	

	/**
	 * which default is considered the default...
	 */		
	public static final String P_DEFAULT_DEFAULTSET = "defaultDefault";  //$NON-NLS-1$
	
	
	/**
	 * always render on open/import?? 
	 */
	public static final String P_RENDER_ON_OPEN = "renderOnOpen"; //$NON-NLS-1$
	
	/**
	 * Default true. Controlled by a checkbox on the general page.
	 */
	public static final String P_HIDE_GUID = "hideGuid"; //$NON-NLS-1$
	
	/**
	 * Copied into PreferenceManager by PreferencesListener at startup and on every change.
	 */
	public static final String P_MANAGER_STATE_PATH = "managerStatePathPreference"; //$NON-NLS-1$
	
	public static final String P_ALWAYS_RUN_BACKGROUND = "alwaysRunInBackground"; //$NON-NLS-1$
	
	public static final String P_PREPEND_RESULT = "prependResult"; //$NON-NLS-1$
	
	/**
	 * Number of significant figures. Default 2, passed to MiscUtils by PreferencesListener.
	 */
	public static final String P_DEFAULT_SIGFIGS = "defaultSigfigsPreference"; //$NON-NLS-1$
	
	public static final String P_REPOSITORY_SERVICE_URL = "repositoryServiceUrl"; //$NON-NLS-1$
}
