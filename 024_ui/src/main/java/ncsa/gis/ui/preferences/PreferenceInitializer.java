/*
 * Registers default values for the UI preferences, then starts a PreferencesListener. That
 * listener's constructor copies the current values into the runtime managers, and it is then
 * registered to follow later changes. The always-run-in-background default goes to the core
 * plug-in's preferences from Activator, not to the UI store. Computing the cache default also
 * creates that directory as a side effect.
 */
package ncsa.gis.ui.preferences;

import java.io.File;

import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.osgi.Activator;
import ncsa.gis.types.PreferenceManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
	private String defaultRepositoryServiceURL = "http://127.0.0.1:8088/dav/repositories.xml"; //$NON-NLS-1$

	public void initializeDefaultPreferences() 
	{
		IPreferenceStore pStore = UIPlugin.getDefault().getPreferenceStore();
		pStore.setDefault(PreferenceConstants.P_MANAGER_STATE_PATH, PreferenceManager.getDefaultManagerStatePath());
		pStore.setDefault(PreferenceConstants.P_CACHE_REPOSITORY_PATH, getDefaultCachedRepositoryPath());		
		pStore.setDefault(PreferenceConstants.P_DEFAULT_RENDERER, this.getDefaultDefaultRenderer());
		pStore.setDefault(PreferenceConstants.P_DEFAULT_SIGFIGS, 2);
		pStore.setDefault(PreferenceConstants.P_SMART_LAYERING, true);		
		pStore.setDefault(PreferenceConstants.P_DEFAULT_DEFAULTSET, DefaultSetManager.EMPTY_DEFAULTS);
		pStore.setDefault(PreferenceConstants.P_PREPEND_RESULT, false);
		pStore.setDefault(PreferenceConstants.P_RENDER_ON_OPEN, true);
		pStore.setDefault(PreferenceConstants.P_HIDE_GUID, true);
		pStore.setDefault(PreferenceConstants.P_REPOSITORY_SERVICE_URL, this.defaultRepositoryServiceURL);
		org.eclipse.core.runtime.Preferences pref = Activator.getDefault().getPluginPreferences();
		pref.setDefault(PreferenceConstants.P_ALWAYS_RUN_BACKGROUND, false);
		PreferencesListener pl = new PreferencesListener();
		UIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(pl);
	}

	
	private String getDefaultDefaultRenderer() {
		// Uses the first renderer descriptor's name as the default, or a placeholder text when
		// none are registered, so the preference always has a value.
		BaseDescriptor[] values = BaseDescriptorHelper.getDescriptorsForId("ncsa.gis.ui.gisRenderers"); //$NON-NLS-1$
		if (values == null || values.length == 0)
			return "NO RENDERERS AVAILABLE"; //$NON-NLS-1$
		
		return values[0].getName();
	}

	/**
	 * Creates the cache repository directory, with any missing parents, at whatever path the store
	 * currently holds; that path may differ from the default.
	 */
	public void createPaths()
	{
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();		
		createPath(store, PreferenceConstants.P_CACHE_REPOSITORY_PATH);
	}
	
	private void createPath(
			IPreferenceStore store,
			String key)
	{
 		String path = store.getString(key);
 		File f = new File(path);
 		f.mkdirs();
	}
	

	private String getDefaultCachedRepositoryPath()
	{
		// The cache default is a "cache" folder under the base path from PreferenceManager,
		// created now so the default points at an existing directory.
		File d = PreferenceManager.createBasePath();
		File rp = new File(d, "cache");
		rp.mkdirs();
		return rp.getAbsolutePath();
	}

}
