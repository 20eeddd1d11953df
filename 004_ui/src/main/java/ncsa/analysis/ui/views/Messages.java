package ncsa.analysis.ui.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.analysis.ui.views.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try { //TODO BM maybe replace with I18N package and checkstyle constraints to ensure i18n.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as !key! instead of throwing, so untranslated text stands out on
			// screen.
			return '!' + key + '!';
		}
	}
}
