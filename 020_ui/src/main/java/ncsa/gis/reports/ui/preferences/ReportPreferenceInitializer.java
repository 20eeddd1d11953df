/*
 * Sets defaults for the detail and summary report preferences in the shared UI plugin's preference
 * store, so each starts out naming a fixed template until the user picks another.
 */
package ncsa.gis.reports.ui.preferences;

import ncsa.gis.ui.UIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The preference initializer.
 */
public class ReportPreferenceInitializer extends AbstractPreferenceInitializer {
    /** {@inheritDoc} */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        store.setDefault(ReportPreferenceConstants.PREF_DEFAULT_DETAIL_REPORT, "Default Detail Report");
        store.setDefault(ReportPreferenceConstants.PREF_DEFAULT_SUMMARY_REPORT, "Default Summary Report");
    }
}
