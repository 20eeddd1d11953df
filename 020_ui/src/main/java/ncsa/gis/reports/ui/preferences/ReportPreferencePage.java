/*
 * Preference page where the user chooses, from the templates known to the template manager, which
 * template is the default detail report and which is the default summary report. Each choice is a
 * combo field editor bound to its preference key, and each gets its own new provider instance,
 * passed twice as both of its providers.
 */
package ncsa.gis.reports.ui.preferences;

import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.ui.preferences.HelpPreferencePage;
import ncsa.gis.ui.providers.BaseManagerProvider;

/**
 * This is a preference page for Report Utilities
 * plugin.
 */
public class ReportPreferencePage extends HelpPreferencePage {
    /** Constructor */
    public ReportPreferencePage() {
        setDescription("Reporting preferences");
    }

    /** {@inheritDoc} */
    public void createFieldEditors() {
        BaseManagerProvider prv = new BaseManagerProvider();
        MyComboFieldEditor fld = new MyComboFieldEditor(
                ReportPreferenceConstants.PREF_DEFAULT_DETAIL_REPORT, //
                "Default Detail report", //$NON-NLS-1$
                getFieldEditorParent(), //
                ReportTemplateManager.getInstance(), // 
                prv, // 
                prv);
        addMyField(fld);

        prv = new BaseManagerProvider();
        fld = new MyComboFieldEditor(
                ReportPreferenceConstants.PREF_DEFAULT_SUMMARY_REPORT, //
                "Default Summary report", //$NON-NLS-1$
                getFieldEditorParent(), //
                ReportTemplateManager.getInstance(), // 
                prv, // 
                prv);
        addMyField(fld);
    }
}
