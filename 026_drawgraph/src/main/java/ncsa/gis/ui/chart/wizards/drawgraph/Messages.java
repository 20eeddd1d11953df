package ncsa.gis.ui.chart.wizards.drawgraph;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ncsa.gis.ui.chart.wizards.drawgraph.messages"; //$NON-NLS-1$
	/**
	 * The bundle is loaded once, when the class is initialised. If it is absent, that
	 * initialisation fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		super();
	}
	
	/**
	 * Get the string in the resource bundle for the given key.  If one isn't found
	 * the key is returned wrapped in exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!" instead of an exception, so the gap shows in the UI.
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
		}
	}
}
