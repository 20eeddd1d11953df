package ncsa.maeviz.metadata;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.maeviz.metadata.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			// The bundle is loaded once, when the class is initialized. A missing bundle makes
			// class initialization fail.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' rather than throwing, for example
			// "!FragilityMetadata.xAxisLabel!".
			return '!' + key + '!';
		}
	}
}
