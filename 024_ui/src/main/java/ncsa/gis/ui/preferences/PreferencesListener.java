/*
 * Keeps runtime settings in step with the UI preference store. The constructor pushes four current
 * values once, and propertyChange repeats the matching push whenever one of those keys changes.
 * Each update rereads the store instead of using the event's new value, then hands the value to
 * TaskManager, MiscUtils or PreferenceManager.
 */
package ncsa.gis.ui.preferences;

import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.PreferenceManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.util.MiscUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PreferencesListener implements IPropertyChangeListener 
{
	public PreferencesListener()
	{
		super();
		this.updateRunInBackground();
		this.updateSigFigs();
		this.updatePrependAnalysisName();
		this.updateManagerPath();
	}
	
	public void propertyChange(PropertyChangeEvent event) 
	{
		// Each key is checked with its own if against the property name; keys other than these
		// four fall through with no effect.
		if (event.getProperty().equals(PreferenceConstants.P_ALWAYS_RUN_BACKGROUND))
		{
			this.updateRunInBackground();
		}
		
		if (event.getProperty().equals(PreferenceConstants.P_DEFAULT_SIGFIGS))
		{
			this.updateSigFigs();
		}
		
		if (event.getProperty().equals(PreferenceConstants.P_PREPEND_RESULT))
		{
			this.updatePrependAnalysisName();
		}
		
		if (event.getProperty().equals(PreferenceConstants.P_MANAGER_STATE_PATH))
		{
			this.updateManagerPath();
		}
	}

	private void updateManagerPath()
	{
		IPreferenceStore store =
			UIPlugin.getDefault().getPreferenceStore();
		String managerStatePath = store.getString(PreferenceConstants.P_MANAGER_STATE_PATH);
		PreferenceManager.getInstance().setPreference(
				PreferenceConstants.P_MANAGER_STATE_PATH, managerStatePath);
	}

	private void updateSigFigs() 
	{
		IPreferenceStore store =
			UIPlugin.getDefault().getPreferenceStore();
		// With the initializer's default of 2 still in place, MiscUtils receives 2.
		int sigFigs = store.getInt(PreferenceConstants.P_DEFAULT_SIGFIGS);
		MiscUtils.updateSigFigsPreferences(sigFigs);
	}

	public void updateRunInBackground()
	{
		IPreferenceStore store =
			UIPlugin.getDefault().getPreferenceStore();
		boolean alwaysRunInBackground = store.getBoolean(PreferenceConstants.P_ALWAYS_RUN_BACKGROUND);
		// The flag is inverted: always running in the background turns progress display off, and
		// false turns it on.
		TaskManager.getInstance().setShowProgress(!alwaysRunInBackground);
	}

	
	public void updatePrependAnalysisName()
	{
		IPreferenceStore store =
			UIPlugin.getDefault().getPreferenceStore();
		boolean prependResult = store.getBoolean(PreferenceConstants.P_PREPEND_RESULT);
		PreferenceManager.getInstance().setPreference(PreferenceConstants.P_PREPEND_RESULT, prependResult);
	}


		
}
