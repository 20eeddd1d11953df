package ncsa.gis.reports.ui.preferences;

/**
 * Report Utilities specific preference constants
 */
public class ReportPreferenceConstants {
    /** The default DetailReport preference constant. */
    public static final String PREF_DEFAULT_DETAIL_REPORT = "defaultDetailReport";
    /** The default SummaryReport preference constant. */
    public static final String PREF_DEFAULT_SUMMARY_REPORT = "defaultSummaryReport";
}
