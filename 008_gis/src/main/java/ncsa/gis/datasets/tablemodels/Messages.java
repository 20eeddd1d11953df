/*
 * Looks up this package's strings in a resource bundle loaded once at class initialization.
 */
package ncsa.gis.datasets.tablemodels;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "ncsa.gis.datasets.tablemodels.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key comes back as e.g. "!title!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
